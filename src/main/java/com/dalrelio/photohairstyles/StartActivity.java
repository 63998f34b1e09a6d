/*
 * Lets the user choose a photo from a gallery app or take one with a camera app, then opens
 * MainActivity on it. A button click starts the matching activity for a result. onActivityResult
 * then passes either the picked content URI as "mCurrentPhotoUri" or the camera's file path as
 * "mCurrentPhotoPath". onCreate also starts loading an interstitial ad into a static field, which
 * other code reads through getmInterstitialAd.
 */
package com.dalrelio.photohairstyles;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.IOException;

/**
 * Start screen: picks a photo from the gallery or takes one with the camera, then opens the
 * editor on it.
 */
public class StartActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Request codes that tell onActivityResult which button started the returning activity.
     */
    private static final int REQUEST_GALLERY = 1;
    private static final int REQUEST_CAMERA = 2;
    /**
     * Static, so it outlives this activity. Each onCreate with ads on replaces it; with ads off it
     * keeps its earlier value or stays null.
     */
    private static InterstitialAd mInterstitialAd;
    private String mCurrentPhotoPath;

    public static InterstitialAd getmInterstitialAd() {
        return mInterstitialAd;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        findViewById(R.id.btnGallery).setOnClickListener(this);
        findViewById(R.id.btnCamera).setOnClickListener(this);
        if (((MyApplication) getApplication()).getShowAds()) {
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.loadAd(((MyApplication) getApplication()).getAdRequest());
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnGallery) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, REQUEST_GALLERY);
        } else {
            try {
                // The camera writes its picture into this empty temp file in the cache. Its path
                // is kept in a field because the camera's result intent carries no location.
                File file = File.createTempFile("photo_", ".jpg", getCacheDir());
                mCurrentPhotoPath = file.getAbsolutePath();
                // The authority must equal the one the FileProvider is declared with, or
                // getUriForFile throws.
                Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                // Lets the camera app write through the content URI, since it cannot reach the
                // cache file directly.
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivityForResult(intent, REQUEST_CAMERA);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or capture opens nothing.
        if (resultCode != RESULT_OK) {
            return;
        }
        Intent intent = new Intent(this, MainActivity.class);
        if (requestCode == REQUEST_GALLERY) {
            intent.putExtra("mCurrentPhotoUri", data.getData().toString());
        } else {
            intent.putExtra("mCurrentPhotoPath", mCurrentPhotoPath);
        }
        startActivity(intent);
    }
}
