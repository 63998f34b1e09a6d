/*
 * Runs the photo editing screen. It loads a photo named by the launching intent, lets the user add
 * hair or accessory stickers, flip or rotate the image, pick a mask frame, and tune brightness or
 * saturation, then save or share the result. The static mainBitmap holds the committed image, and
 * transformBitmap holds the working copy that flips and rotations act on. onClick opens one panel
 * at a time and switches the top bar to Cancel/Ok; Ok replaces mainBitmap with the sticker view's
 * bitmap and counts an unsaved action. onBackPressed closes open panels before it offers to save,
 * and saving passes through a write-permission check that onRequestPermissionsResult can resume.
 */
package com.dalrelio.photohairstyles;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.dalrelio.photohairstyles.frame.FramePGFragment;
import com.dalrelio.photohairstyles.stickerlib.DrawableSticker;
import com.dalrelio.photohairstyles.stickerlib.StickerView;
import com.dalrelio.photohairstyles.stickers.CategoriesModel;
import com.dalrelio.photohairstyles.stickers.StickerCategoriesType;
import com.dalrelio.photohairstyles.stickers.StickerClickListener;
import com.dalrelio.photohairstyles.stickers.StickerPGAdapter;
import com.dalrelio.photohairstyles.touchimage.TouchImageView;
import com.dalrelio.photohairstyles.utils.ColorFilterGenerator;
import com.dalrelio.photohairstyles.utils.Common;
import com.dalrelio.photohairstyles.utils.FileUtil;

import hotchemi.android.rate.AppRate;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity implements View.OnClickListener,
        StickerClickListener {
    /**
     * Passed to AppRate in initRateMe as the install-day and launch-count thresholds that
     * showRateMe checks before showing the rating dialog.
     */
    private static final int RATE_ME_DAYS = 3;
    private static final int RATE_ME_LAUNCHES = 3;
    /**
     * One entry per hair category tab, in the same order as initHairStickersTabs, handed to
     * StickerPGAdapter; five entries match the five tabs.
     */
    private static final int[] CATEGORIES_HAIRS_STICKER_ARRAY = new int[]{19, 15, 18, 9, 15};
    /**
     * One entry per accessory category tab, in the same order as initAccessoriesStickersTabs; four
     * entries match the four tabs.
     */
    private static final int[] CATEGORIES_ACCESSORIES_STICKER_ARRAY = new int[]{10, 10, 11, 15};

    /**
     * Static, so the committed image outlives a single activity instance; takeIntent leaves it
     * unchanged when neither extra yields a bitmap.
     */
    static private Bitmap mainBitmap;
    /**
     * Working image for flips and rotations. Each transform replaces it with its result, and a
     * fresh load or onBackPressed resets it to mainBitmap.
     */
    static private Bitmap transformBitmap;
    private FrameLayout frameLayout;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private FramePGFragment framePGFragment;
    private StickerPGAdapter stickerPGAdapter;
    /**
     * Tab most recently reported by the tab listener; showStickersRV(false) uses it to unselect
     * that tab's custom view.
     */
    private int tabPosition = 0;
    private RelativeLayout mRvTransform, mRvFrameBrightnessControl, rvConstraintTools;
    private ImageView imgTVFlipHorizontal, imgTVFlipVertical, imgTVRotateLeft, imgTVRotateRight;
    /**
     * Visibility flags written by the show methods; onBackPressed reads them to decide how far one
     * back press unwinds.
     */
    private boolean mIsStickersRVVisible, mIsFramesRVVisible, mIsStickersCategoriesVisible;
    private boolean mIsTransformVisible, mIsframeBrightnessControlVisible, mIsrvConstraintToolsVisible;
    private TouchImageView backPhotoView;
    private ImageView tlStickers, tlTransform, tlMask, tlAccessories;
    /**
     * Shows the frame chosen in onFrameClick; onBackPressed clears it.
     */
    private ImageView fotoMask;
    /**
     * Filled from the launching intent by takeIntent, which prefers the URI when both are set.
     */
    String mCurrentPhotoPath;
    String mCurrentPhotoUri;
    private StickerView stickerView;
    //  TOP BAR
    private TextView tbTitle;
    private ImageView tbHome, tbSave, tbShare, tbCancel, tbOk;
    /**
     * Number of Ok actions since launch or since the last successful save; while it is zero, back
     * at the main level leaves without the save dialog.
     */
    private int actionCount;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        actionCount = 0;
        // initViews must run first: takeIntent posts to backPhotoView, initFramePager adds the
        // framePGFragment that initViews creates, and initStickers uses stickerView.
        initViews();
        takeIntent();
        initTopBar();
        initFramePager();
        initStickers();
        initSeekBar();
        initAds();
        initRateMe();
        showRateMe();
        showInterstitial();

    }


    /**
     * Reads the two location extras and loads the bitmap inside a runnable posted to
     * backPhotoView, so decoding and display run on the UI thread after onCreate returns.
     */
    private void takeIntent() {
        Intent intent = getIntent();
        mCurrentPhotoPath = intent.getStringExtra("mCurrentPhotoPath");
        mCurrentPhotoUri = intent.getStringExtra("mCurrentPhotoUri");
        Runnable setImageViewRunnable = new Runnable() {
            @Override
            public void run() {
                // A content URI takes precedence over a file path. A failed URI read is only
                // logged, and mainBitmap keeps its previous value.
                if (mCurrentPhotoUri != null) {
                    try {
                        mainBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.parse(mCurrentPhotoUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else if (mCurrentPhotoPath != null) {
                    mainBitmap = Common.loadBitmapImageFromFile(MainActivity.this, mCurrentPhotoPath);
                }
                if (mainBitmap != null) {
                    backPhotoView.setImageBitmap(mainBitmap);
                    // The working copy starts as the same bitmap object as the committed image.
                    transformBitmap = mainBitmap;
                }
            }
        };
        backPhotoView.post(setImageViewRunnable);
    }

    /**
     * Needs stickerView, which initViews assigns.
     */
    private void initStickers() {
        stickerView.configDefaultIcons();
        stickerView.setBackgroundColor(Color.WHITE);
        stickerView.setLocked(false);
        stickerView.setConstrained(true);
        stickerView.showBorder(true);
        stickerView.showIcons(true);
    }

    private void initSeekBar() {
        SeekBar sbBright = (SeekBar) findViewById(R.id.sbBright_value);
        SeekBar sbSaturation = (SeekBar) findViewById(R.id.sbSaturation_value);

        // brightness range 0..200, the middle (100) means no change
        sbBright.setMax(200);
        sbBright.setProgress(100);

        // saturation range 0..512, the middle (256) means no change
        sbSaturation.setMax(512);
        sbSaturation.setProgress(256);

        sbBright.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {

           /*
            * Progress changed, mapped to the range from -100 to 100
            * */
                if (progress <= 100) {
                    // Worked example: progress 40 gives 100 - 40 = 60, negated to -60; progress
                    // 150 takes the else branch and gives 50. Both branches equal progress - 100,
                    // so progress 100 gives 0.
                    int value = 100 - progress;
                    value *= (-1);
                    backPhotoView.setColorFilter(ColorFilterGenerator.adjustBrightness(value));
                } else {
                    backPhotoView.setColorFilter(ColorFilterGenerator.adjustBrightness(progress - 100));
                }
            }
        });

        sbSaturation.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {

                /*
                 * progress / 256 gives a value in the range 0-2, where 1 is the normal one.
                 * */
                float value = (float) progress / 256;
                // The cast to float keeps the fraction: progress 128 gives 0.5, and progress 512
                // gives 2.0.
                backPhotoView.setColorFilter(ColorFilterGenerator.adjustSaturation(value));
            }
        });


    }

    /**
     * Loads the banner only when the application reports that ads are on, using the request object
     * the application supplies; otherwise the AdView is never loaded.
     */
    private void initAds() {
        if (((MyApplication) getApplication()).getShowAds()) {
            AdView adbanner = (AdView) findViewById(R.id.adView);
            adbanner.loadAd(((MyApplication) getApplication()).getAdRequest());
        }
    }

    /**
     * monitor() records this launch for AppRate's day and launch counters, so it runs before
     * showRateMe checks those conditions.
     */
    private void initRateMe() {
        AppRate.with(this)
                .setInstallDays(RATE_ME_DAYS)
                .setLaunchTimes(RATE_ME_LAUNCHES)
                .monitor();
    }

    private void showRateMe() {
        AppRate.showRateDialogIfMeetsConditions(this);
    }

    /**
     * Shows the interstitial held by StartActivity only when ads are on, one exists and it has
     * finished loading. The null check comes before isLoaded, so an unset ad is skipped.
     */
    private void showInterstitial() {
        if (((MyApplication) getApplication()).getShowAds() &&
                StartActivity.getmInterstitialAd() != null &&
                StartActivity.getmInterstitialAd().isLoaded()) {
            StartActivity.getmInterstitialAd().show();
        }
    }

    private void initFramePager() {
        // frameLayout is assigned here rather than in initViews, so showFrameRV depends on this
        // method having run.
        frameLayout = (FrameLayout) findViewById(R.id.frameLayout);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // After recreation the restored fragment is already there.
        if (fragmentManager.findFragmentById(R.id.frameLayout) == null) {
            fragmentTransaction.add(R.id.frameLayout, framePGFragment);
        }
        // When the fragment was restored, the transaction is empty and the commit changes nothing.
        fragmentTransaction.commit();
    }

    /**
     * Rebuilds the shared pager and tab strip for one sticker family each time the hair or
     * accessories tool opens. The old pages, adapter, listeners, tabs and tab-to-pager link are
     * torn down first, so the previous family's tabs and listener do not stay beside the new ones.
     * The new adapter is then attached, each tab gets the adapter's custom view, a fresh listener
     * is added, and tab 0 gets its selected look.
     */
    private void initStickerPager(final int[] CATEGORIES_STICKER_ARRAY,
                                  List<CategoriesModel> list,
                                  String type) {
        // Reset so that showStickersRV(false) unselects a tab that exists in the new family.
        tabPosition = 0;

        stickerPGAdapter = new StickerPGAdapter(getSupportFragmentManager(), this,
                CATEGORIES_STICKER_ARRAY,
                list,
                type);

        viewPager.removeAllViews();

        viewPager.setAdapter(null);

        tabLayout.clearOnTabSelectedListeners();

        tabLayout.removeAllTabs();

        // Passing null detaches the tab strip from any earlier pager before it is linked again
        // below.
        tabLayout.setupWithViewPager(null);

        viewPager.setAdapter(stickerPGAdapter);

        // Linking creates one tab per adapter page, which is why the custom views are set only
        // after this call.
        tabLayout.setupWithViewPager(viewPager);

        for (int a = 0; a < tabLayout.getTabCount(); a++) {
            tabLayout.getTabAt(a).setCustomView(stickerPGAdapter.getTabView(a));
        }
        // .....................TabLayout Selected Position Listener.................................

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The grid is hidden after a sticker is picked; choosing another tab brings it
                // back.
                if (viewPager.getVisibility() == View.GONE) {
                    showStickersRV(true);
                }
                tabPosition = tab.getPosition();
                stickerPGAdapter.SetOnSelectView(tabLayout, tabPosition);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                tabPosition = tab.getPosition();
                stickerPGAdapter.SetUnSelectView(tabLayout, tabPosition);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Tapping the already-selected tab after the grid has closed reopens the grid and
                // restores the tab's selected view; while the grid is open, a reselect does
                // nothing.
                if (viewPager.getVisibility() == View.GONE) {
                    showStickersRV(true);
                    stickerPGAdapter.SetOnSelectView(tabLayout, tabPosition);
                }
            }
        });

        // Gives tab 0 its selected look so that it matches tabPosition 0.
        stickerPGAdapter.SetOnSelectView(tabLayout, 0);
    }

    /**
     * Builds the five hair category tabs, each with a title, an icon and a category type, in the
     * order CATEGORIES_HAIRS_STICKER_ARRAY follows.
     */
    private List<CategoriesModel> initHairStickersTabs() {
        List<CategoriesModel> list = new ArrayList<>();
        list.add(new CategoriesModel(getString(R.string.sc_1), R.drawable.c_1, StickerCategoriesType.ONE));
        list.add(new CategoriesModel(getString(R.string.sc_2), R.drawable.c_2, StickerCategoriesType.TWO));
        list.add(new CategoriesModel(getString(R.string.sc_3), R.drawable.c_3, StickerCategoriesType.THREE));
        list.add(new CategoriesModel(getString(R.string.sc_4), R.drawable.c_4, StickerCategoriesType.FOUR));
        list.add(new CategoriesModel(getString(R.string.sc_5), R.drawable.c_5, StickerCategoriesType.FIVE));
        return list;
    }

    /**
     * Builds the four accessory category tabs, types SIX to NINE, in the order
     * CATEGORIES_ACCESSORIES_STICKER_ARRAY follows.
     */
    private List<CategoriesModel> initAccessoriesStickersTabs() {
        List<CategoriesModel> list = new ArrayList<>();
        list.add(new CategoriesModel(getString(R.string.sc_6), R.drawable.c_6, StickerCategoriesType.SIX));
        list.add(new CategoriesModel(getString(R.string.sc_7), R.drawable.c_7, StickerCategoriesType.SEVEN));
        list.add(new CategoriesModel(getString(R.string.sc_8), R.drawable.c_8, StickerCategoriesType.EIGHT));
        list.add(new CategoriesModel(getString(R.string.sc_9), R.drawable.c_9, StickerCategoriesType.NINE));
        return list;
    }

    /**
     * Creates the frame fragment, finds the editing views and registers this activity as the click
     * listener for the four tool buttons and the four transform buttons; onClick tells them apart
     * by id.
     */
    private void initViews() {

        framePGFragment = new FramePGFragment();
        // SLIDING TABS INITIALIZE
        tabLayout = (TabLayout) findViewById(R.id.sliding_tabs);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        mRvTransform = (RelativeLayout) findViewById(R.id.rvTransformView);
        mRvFrameBrightnessControl = (RelativeLayout) findViewById(R.id.frameBrightnessControl);
        rvConstraintTools = (RelativeLayout) findViewById(R.id.rvConstraintTools);
        backPhotoView = (TouchImageView) findViewById(R.id.backPhotoView);
        stickerView = (StickerView) findViewById(R.id.sticker_view);
        fotoMask = (ImageView) findViewById(R.id.fotoMask);
        tlStickers = (ImageView) findViewById(R.id.imgTlStickers);
        tlStickers.setOnClickListener(this);
        tlTransform = (ImageView) findViewById(R.id.imgTlTransform);
        tlTransform.setOnClickListener(this);
        tlMask = (ImageView) findViewById(R.id.imgTlMask);
        tlMask.setOnClickListener(this);
        tlAccessories = (ImageView) findViewById(R.id.imgTlAccessories);
        tlAccessories.setOnClickListener(this);
        imgTVFlipHorizontal = (ImageView) findViewById(R.id.imgTVFlipHorizontal);
        imgTVFlipHorizontal.setOnClickListener(this);
        imgTVFlipVertical = (ImageView) findViewById(R.id.imgTVFlipVertical);
        imgTVFlipVertical.setOnClickListener(this);
        imgTVRotateLeft = (ImageView) findViewById(R.id.imgTVRotateLeft);
        imgTVRotateLeft.setOnClickListener(this);
        imgTVRotateRight = (ImageView) findViewById(R.id.imgTVRotateRight);
        imgTVRotateRight.setOnClickListener(this);

    }

    /**
     * Binds the five top-bar buttons to onClick and sets the app title. showMainTopBar and
     * hideMainTopBar later switch between the two button sets.
     */
    private void initTopBar() {
        tbTitle = (TextView) findViewById(R.id.tbTitle);
        tbHome = (ImageView) findViewById(R.id.tbHome);
        tbShare = (ImageView) findViewById(R.id.tbShare);
        tbSave = (ImageView) findViewById(R.id.tbSave);
        tbCancel = (ImageView) findViewById(R.id.tbCancel);
        tbOk = (ImageView) findViewById(R.id.tbOk);
        tbHome.setOnClickListener(this);
        tbShare.setOnClickListener(this);
        tbSave.setOnClickListener(this);
        tbCancel.setOnClickListener(this);
        tbOk.setOnClickListener(this);
        tbTitle.setText(R.string.app_name);
    }

    /**
     * Tool buttons open their panel and switch the top bar to Cancel/Ok. Transform buttons replace
     * transformBitmap and redisplay it. Home and Cancel both go through onBackPressed, Ok commits
     * the sticker view, and Save starts the permission check.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgTlAccessories:
                initStickerPager(CATEGORIES_ACCESSORIES_STICKER_ARRAY,
                        initAccessoriesStickersTabs(),
                        "accessories");
                showStickersCategories(true);
                showStickersRV(true);
                hideMainTopBar();
                break;
            case R.id.imgTlTransform:
                showTransform(true);
                hideMainTopBar();
                break;
            case R.id.imgTlStickers:
                initStickerPager(CATEGORIES_HAIRS_STICKER_ARRAY,
                        initHairStickersTabs(),
                        "stickers");
                showStickersCategories(true);
                showStickersRV(true);
                hideMainTopBar();
                break;
            case R.id.imgTlMask:
                showFrameBrightnessControl(true);
                showFrameRV(true);
                hideMainTopBar();
                break;
            case R.id.imgTVFlipHorizontal:
                // Each transform takes the previous result as its input, so repeated taps add up
                // until onBackPressed resets the working copy to mainBitmap.
                transformBitmap = Common.flipHorizontal(transformBitmap);
                backPhotoView.setImageBitmap(transformBitmap);
                break;
            case R.id.imgTVFlipVertical:
                transformBitmap = Common.flipVertical(transformBitmap);
                backPhotoView.setImageBitmap(transformBitmap);
                break;
            case R.id.imgTVRotateLeft:
                transformBitmap = Common.rotateBitmap(transformBitmap, -90);
                backPhotoView.setImageBitmap(transformBitmap);
                break;
            case R.id.imgTVRotateRight:
                transformBitmap = Common.rotateBitmap(transformBitmap, 90);
                backPhotoView.setImageBitmap(transformBitmap);
                break;
            case R.id.tbHome:
                onBackPressed();
                break;
            case R.id.tbShare:
                // Shares the committed mainBitmap, not the working copy or stickers that have not
                // been committed with Ok.
                share(mainBitmap);
                break;
            case R.id.tbCancel:
                onBackPressed();
                break;
            case R.id.tbOk:
                saveBitmap();
                break;
            case R.id.tbSave:
                initRequestPermission();
                break;
            default:
                break;

        }
    }

    /**
     * Returns without opening a chooser when no image is loaded. The message is the share text, a
     * space, and the store link prefix followed by this package name.
     */
    private void share(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        String text = getString(R.string.share_body) + " "
                + getString(R.string.market_url_details_prefix) + getPackageName();
        shareBitmap(bitmap, getString(R.string.app_name), text);
    }

    /**
     * Writes the bitmap as a full-quality PNG named after fileName into an images folder in the
     * cache directory, so each share overwrites the previous file of that name. FileProvider turns
     * the file into a content URI under the package name plus .fileprovider, and the intent grants
     * read access to whichever app the user picks. An IOException is only logged, and no chooser
     * appears.
     */
    private void shareBitmap(Bitmap bitmap, String fileName, String text) {
        try {
            File file = new File(getCacheDir(), "images");
            // Creates the folder on first use; when the folder already exists, mkdirs returns
            // false, and its result is not checked.
            file.mkdirs();
            FileOutputStream fOut = new FileOutputStream(file + "/" + fileName + ".png");
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.close();
            // Names the same file that was just written, as a File object for FileProvider.
            File newFile = new File(new File(getCacheDir(), "images"), fileName + ".png");
            Uri contentUri = FileProvider.getUriForFile(this, getPackageName() +
                    ".fileprovider", newFile);
            if (contentUri != null) {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.setDataAndType(contentUri, getContentResolver().getType(contentUri));
                shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(Intent.createChooser(shareIntent, getString(R.string.share_via)));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * When FileUtil reports the write permission as held, saving proceeds at once. Otherwise
     * nothing happens here, and saving can resume in onRequestPermissionsResult when a
     * FileUtil.REQUEST_WRITE_EXTERNAL_STORAGE request is answered.
     */
    public void initRequestPermission() {

        if (FileUtil.checkPermissionWRITE_EXTERNAL_STORAGE(this)) {
            FileUtil.setPermissionWriteAllowed(true);
            saveImage(mainBitmap);
        }
    }

    /**
     * Writes the bitmap as a full-quality JPEG to a new file from FileUtil in the save folder,
     * then asks the media scanner to index it. On success actionCount returns to 0, so a later
     * back press exits without the save dialog. Without the permission flag it shows only the
     * permission message; a null file shows the save error; a null bitmap throws.
     */
    private void saveImage(Bitmap bmp) {
        if (FileUtil.isPermissionWriteAllowed()) {
            File file = FileUtil.getNewFile(getApplicationContext(), getString(R.string.saveFolderName));
            if (file != null) {
                if (bmp == null) {
                    throw new IllegalArgumentException("bmp should not be null");
                } else {
                    try {
                        FileOutputStream out = new FileOutputStream(file);
                        bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        out.flush();
                        out.close();
                        // The scanner is told only after the stream is closed, so it reads the
                        // complete file.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                        showSnackbar(getString(R.string.save_image_snackbar));
                        actionCount=0;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                showSnackbar(getString(R.string.save_image_error));
            }
        } else {
            showSnackbar(getString(R.string.permission_message));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            // Both outcomes call saveImage. With the flag false, it shows the permission message
            // instead of writing. A cancelled request (empty arrays) counts as denied.
            case FileUtil.REQUEST_WRITE_EXTERNAL_STORAGE: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    FileUtil.setPermissionWriteAllowed(true);
                    Log.i(FileUtil.class.getSimpleName(), "PermissionAllowed");
                    saveImage(mainBitmap);
                } else {
                    FileUtil.setPermissionWriteAllowed(false);
                    Log.i(FileUtil.class.getSimpleName(), "PermissionDenied");
                    saveImage(mainBitmap);
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Commits the edit: the sticker view's bitmap becomes mainBitmap, and actionCount rises to
     * mark unsaved work. The following onBackPressed closes panels by its usual rules; its reset
     * branch redisplays the new mainBitmap and clears the stickers.
     */
    private void saveBitmap() {
        mainBitmap = stickerView.createBitmap();
        actionCount++;
        showSnackbar(getString(R.string.save_bitmap));
        onBackPressed();
    }


    /**
     * Falls back to a Toast when the content view is not found, because a Snackbar needs a view to
     * attach to.
     */
    protected void showSnackbar(@NonNull final String message) {
        View view = findViewById(android.R.id.content);
        if (view != null) {
            Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Main mode shows Home, Share and Save with the app title, and hides Cancel and Ok.
     */
    private void showMainTopBar() {
        tbHome.setVisibility(View.VISIBLE);
        tbShare.setVisibility(View.VISIBLE);
        tbSave.setVisibility(View.VISIBLE);
        tbCancel.setVisibility(View.GONE);
        tbOk.setVisibility(View.GONE);
        tbTitle.setText(R.string.app_name);
    }

    /**
     * Edit mode puts Cancel and Ok in place of the main buttons and leaves the title as it is.
     */
    private void hideMainTopBar() {
        tbHome.setVisibility(View.GONE);
        tbShare.setVisibility(View.GONE);
        tbSave.setVisibility(View.GONE);
        tbCancel.setVisibility(View.VISIBLE);
        tbOk.setVisibility(View.VISIBLE);
    }

    /**
     * Hiding the grid also unselects the current tab's view through stickerPGAdapter, so
     * initStickerPager must have run first.
     */
    void showStickersRV(boolean isOn) {
        mIsStickersRVVisible = isOn;
        if (isOn) {
            viewPager.setVisibility(View.VISIBLE);
        } else {
            viewPager.setVisibility(View.GONE);
            stickerPGAdapter.SetUnSelectView(tabLayout, tabPosition);
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the bar's space in the layout while the bar is hidden.
     */
    void showConstraintTools(boolean isOn) {
        mIsrvConstraintToolsVisible = isOn;
        if (isOn) {
            rvConstraintTools.setVisibility(View.VISIBLE);
        } else {
            rvConstraintTools.setVisibility(View.INVISIBLE);
        }
    }

    void showStickersCategories(boolean isOn) {
        mIsStickersCategoriesVisible = isOn;
        if (isOn) {
            tabLayout.setVisibility(View.VISIBLE);
        } else {
            tabLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The transform panel and the constraint tools bar alternate: showing one hides the other.
     */
    void showTransform(boolean isOn) {
        mIsTransformVisible = isOn;
        if (isOn) {
            showConstraintTools(false);
            mRvTransform.setVisibility(View.VISIBLE);
        } else {
            showConstraintTools(true);
            mRvTransform.setVisibility(View.GONE);
        }
    }

    void showFrameRV(boolean isOn) {
        mIsFramesRVVisible = isOn;
        if (isOn) {
            frameLayout.setVisibility(View.VISIBLE);
        } else {
            frameLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Alternates with the tools bar as showTransform does; closing also calls
     * setBoolListener(false), which undoes the true set by onFrameClick.
     */
    void showFrameBrightnessControl(boolean isOn) {
        mIsframeBrightnessControlVisible = isOn;
        if (isOn) {
            showConstraintTools(false);
            mRvFrameBrightnessControl.setVisibility(View.VISIBLE);
        } else {
            showConstraintTools(true);
            backPhotoView.setBoolListener(false);
            mRvFrameBrightnessControl.setVisibility(View.GONE);
        }
    }

    /**
     * Called when a sticker is chosen: it closes the grid but keeps the tab strip, then adds the
     * bitmap to stickerView as a new DrawableSticker.
     */
    @Override
    public void onStickerClick(Bitmap bitmap) {
        showStickersRV(false);
        tabLayout.clearFocus();
        Log.i("btm", "btm width = " + bitmap.getWidth() + ", btm height = " + bitmap.getHeight());
        BitmapDrawable bitmapDrawable = new BitmapDrawable(this.getResources(), bitmap);
        stickerView.addSticker(new DrawableSticker(bitmapDrawable));
    }

    /**
     * Closes the frame list, shows the chosen bitmap in fotoMask and calls setBoolListener(true),
     * which closing the brightness panel resets.
     */
    @Override
    public void onFrameClick(Bitmap bitmap) {
        showFrameRV(false);
        fotoMask.setImageBitmap(bitmap);
        backPhotoView.setBoolListener(true);
    }

    /**
     * Shown when the user leaves with uncommitted-to-storage Ok actions. Save runs the permission
     * check and save but keeps the screen open; Discard finishes without saving. The dialog has no
     * negative button, so dismissing it leaves the user on the screen.
     */
    private void showSaveDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.save_question);
        builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                initRequestPermission();
            }
        });
        builder.setNeutralButton(R.string.discard, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.create().show();
    }

    /**
     * True when no Ok action has happened since launch or since the last successful save.
     */
    private boolean isCacheEmpty(){
        if(actionCount==0){
            return true;
        }
        return false;
    }

    /**
     * Unwinds one level per press. When the sticker grid is open inside the categories, the press
     * only hides the grid. When any tool panel is open, it closes all panels, restores the main
     * top bar and drops uncommitted work: the view returns to mainBitmap with no colour filter,
     * mask or stickers, and transformBitmap is reset. At the main level it offers to save if
     * actionCount is nonzero, and otherwise leaves normally.
     */
    @Override
    public void onBackPressed() {
        if (mIsStickersRVVisible && mIsStickersCategoriesVisible ) {
            showStickersRV(false);
        } else if (mIsStickersCategoriesVisible || mIsTransformVisible || mIsframeBrightnessControlVisible) {
            showStickersCategories(false);
            showTransform(false);
            showFrameBrightnessControl(false);
            showFrameRV(false);
            showMainTopBar();
            backPhotoView.setImageBitmap(mainBitmap);
            backPhotoView.setColorFilter(null);
            fotoMask.setImageBitmap(null);
            stickerView.removeAllStickers();
            transformBitmap = mainBitmap;
        } else {
            if (!isCacheEmpty()) {
                showSaveDialog();
            } else {
                super.onBackPressed();
            }
        }
    }

}
