package com.dalrelio.photohairstyles.stickers;

/**
 * The sticker categories: ONE..FIVE are hair styles, SIX..NINE accessories.
 */
public enum StickerCategoriesType {
    ONE, TWO, THREE, FOUR, FIVE, SIX, SEVEN, EIGHT, NINE
}
