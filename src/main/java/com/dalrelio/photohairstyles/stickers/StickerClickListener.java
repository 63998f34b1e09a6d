package com.dalrelio.photohairstyles.stickers;

import android.graphics.Bitmap;

/**
 * Implemented by the editor: a picked sticker or frame is handed over as a bitmap.
 */
public interface StickerClickListener {

    void onStickerClick(Bitmap bitmap);

    void onFrameClick(Bitmap bitmap);
}
