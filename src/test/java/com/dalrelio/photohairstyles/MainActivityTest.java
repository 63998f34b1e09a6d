/*
 * Robolectric tests that drive StartActivity and MainActivity through their views and check the
 * outcome in pixels, files, started intents, dialogs and snackbars. Before each test, openPhoto
 * writes a 40x20 PNG of three colour blocks to the cache dir and opens the editor on it through
 * the "mCurrentPhotoPath" extra, so every check starts from a known picture. Taps and touch events
 * run through the real views, and idle then runs what they posted to the main looper before
 * anything is asserted. Most pixel checks read StickerView.createBitmap, which draws the editing
 * area without border or icons.
 */
package com.dalrelio.photohairstyles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalrelio.photohairstyles.stickerlib.StickerView;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Map;

import hotchemi.android.rate.AppRate;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Each colour has one strong channel, so a check on a single channel can tell them apart and
     * see it move.
     */
    private static final int RED = Color.rgb(200, 40, 40), BLUE = Color.rgb(40, 40, 200), GREEN = Color.rgb(40, 160, 40);
    private Intent photoIntent;
    private MainActivity editor;

    // 40x20: a on the top left, b on the right half, c on the bottom left.
    private static Bitmap picture(int a, int b, int c) {
        // Exact blocks: a covers x 0..19 and y 0..9, b covers x 20..39 at every y, and c covers x
        // 0..19 and y 10..19.
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(a);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(b);
        canvas.drawRect(20, 0, 40, 20, paint);
        paint.setColor(c);
        canvas.drawRect(0, 10, 20, 20, paint);
        return bitmap;
    }

    private static Bitmap photo() {
        return picture(RED, BLUE, GREEN);
    }

    private static void write(OutputStream out) throws IOException {
        // PNG is lossless, so a decoded copy matches photo() pixel for pixel in sameAs.
        photo().compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    private static void idle() {
        // Runs every task queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MainActivity edit(Intent intent) {
        // setup takes the activity through create, start and resume and makes it visible, so its
        // views have a size.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static Bitmap shown(MainActivity activity) {
        return bitmapOf(activity.findViewById(R.id.backPhotoView));
    }

    private static Bitmap bitmapOf(View imageView) {
        // Assumes the view holds a BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) imageView).getDrawable()).getBitmap();
    }

    // FileProvider and AppRate keep in static fields what they took from an earlier test's context.
    private static void forgetStaticContexts() throws Exception {
        ((Map<?, ?>) field(FileProvider.class, "sCache").get(null)).clear();
        field(AppRate.class, "singleton").set(null, null);
    }

    private static Field field(Class<?> owner, String name) throws NoSuchFieldException {
        // The fields are private to the libraries, so they must be made accessible first.
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    @Before
    public void openPhoto() throws Exception {
        forgetStaticContexts();
        // Takes the same route as a camera photo: a file path extra pointing into the cache dir.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        write(new FileOutputStream(file));
        photoIntent = new Intent().putExtra("mCurrentPhotoPath", file.getPath());
        editor = edit(photoIntent);
    }

    private <T extends View> T view(int id) {
        return editor.findViewById(id);
    }

    private void tap(int id) {
        view(id).performClick();
        idle();
    }

    private GridView grid() {
        ViewPager pager = view(R.id.viewpager);
        // instantiateItem for the current page returns the fragment the pager already holds for
        // it. That fragment's root view is the GridView FramePGFragment builds.
        return (GridView) ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
    }

    private Bitmap asset(String path) throws IOException {
        return BitmapFactory.decodeStream(editor.getAssets().open(path));
    }

    private void assertSnackbar(int message) {
        ViewGroup content = view(android.R.id.content);
        // Takes the last child of the content frame, where a shown snackbar is expected to be, and
        // compares its text with the resource string.
        assertEquals(editor.getString(message), ((TextView) content.getChildAt(content.getChildCount() - 1)
                .findViewById(R.id.snackbar_text)).getText().toString());
    }

    private static void drag(View view, float x0, float y0, float x1, float y1) {
        // All three events use pointer 0, and equal start and end points make a tap on that spot.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0, y0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    private Intent pressOnStart(StartActivity start, int id) {
        start.findViewById(id).performClick();
        // Returns and removes the next intent the start screen started.
        return shadowOf(start).getNextStartedActivity();
    }

    @Test
    public void galleryPickOpensTheEditor_cancelOpensNothing() {
        StartActivity start = Robolectric.setupActivity(StartActivity.class);
        Intent pick = pressOnStart(start, R.id.btnGallery);
        // A cancelled result returns before any intent is built.
        shadowOf(start).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(start).getNextStartedActivity());
        Uri uri = Uri.parse("content://media/external/images/media/7");
        shadowOf(start).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        Intent intent = shadowOf(start).getNextStartedActivity();
        // The gallery route passes the URI as a string under "mCurrentPhotoUri", not under the
        // path key.
        assertEquals(uri.toString(), intent.getStringExtra("mCurrentPhotoUri"));
        // The host's MediaStore answers any image URI with a blank 100x100 bitmap.
        assertEquals(100, shown(edit(intent)).getWidth());
    }

    @Test
    public void cameraPhotoOpensTheEditor() throws IOException {
        StartActivity start = Robolectric.setupActivity(StartActivity.class);
        // Pressing the camera button has already made the temp file and put its FileProvider URI
        // into EXTRA_OUTPUT.
        Intent capture = pressOnStart(start, R.id.btnCamera);
        // The camera writes through the content URI it was given.
        write(start.getContentResolver().openOutputStream((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
        // The result carries no data; StartActivity sends the path it saved when the button was
        // pressed.
        shadowOf(start).receiveResult(capture, Activity.RESULT_OK, null);
        assertTrue(photo().sameAs(shown(edit(shadowOf(start).getNextStartedActivity()))));
    }

    @Test
    public void hairStickers() {
        tap(R.id.imgTlStickers);
        TabLayout tabs = view(R.id.sliding_tabs);
        assertEquals(5, tabs.getTabCount());
        assertEquals(editor.getString(R.string.sc_2),
                ((TextView) tabs.getTabAt(1).getCustomView()).getText());
        assertEquals(19, grid().getCount());
        tabs.getTabAt(3).select();
        idle();
        assertEquals(9, grid().getCount());
        // The selected tab's background must differ from an unselected one's.
        assertNotEquals(((ColorDrawable) tabs.getTabAt(3).getCustomView().getBackground()).getColor(),
                ((ColorDrawable) tabs.getTabAt(0).getCustomView().getBackground()).getColor());

        // getItemAtPosition goes through the adapter's getItem, which decodes the first picture
        // again.
        Bitmap sticker = (Bitmap) grid().getItemAtPosition(0);
        grid().performItemClick(null, 0, 0);
        idle();
        StickerView canvas = view(R.id.sticker_view);
        // Scaling blends the sticker's colour by a shade.
        assertEquals(sticker.getPixel(32, 32) & 0xF0F0F0,
                pixel(canvas, canvas.getWidth() / 2, canvas.getHeight() / 2) & 0xF0F0F0);
        // Picking a sticker hides the pager; selecting its tab again, even the one already
        // selected, brings it back.
        assertEquals(View.GONE, view(R.id.viewpager).getVisibility());
        tabs.getTabAt(3).select();
        assertEquals(View.VISIBLE, view(R.id.viewpager).getVisibility());
    }

    @Test
    public void accessoriesReplaceTheHairTabs() throws IOException {
        tap(R.id.imgTlStickers);
        tap(R.id.imgTlAccessories);
        assertEquals(4, ((TabLayout) view(R.id.sliding_tabs)).getTabCount());
        // The accessories pages hold 10, 10, 11 and 15 pictures. Each first picture shows that
        // page i reads folder accessories/(i+1).
        int[] counts = {10, 10, 11, 15};
        for (int i = 0; i < counts.length; i++) {
            ((ViewPager) view(R.id.viewpager)).setCurrentItem(i);
            idle();
            assertEquals(counts[i], grid().getCount());
            assertTrue(asset("accessories/" + (i + 1) + "/1.png").sameAs((Bitmap) grid().getItemAtPosition(0)));
        }
    }

    private static int pixel(StickerView canvas, float x, float y) {
        return canvas.createBitmap().getPixel((int) x, (int) y);
    }

    @Test
    public void stickerCanvas() {
        tap(R.id.imgTlStickers);
        editor.onStickerClick(picture(Color.CYAN, Color.MAGENTA, Color.CYAN));
        StickerView canvas = view(R.id.sticker_view);
        // Added centred at x, y and scaled to half the view: it spans x +- 20s, y +- 10s.
        float x = canvas.getWidth() / 2f, y = canvas.getHeight() / 2f, s = Math.min(x / 40, y / 20);
        // The picture's right half spans x..x+20s and is magenta.
        assertEquals(Color.MAGENTA, pixel(canvas, x + 5 * s, y));
        // Dragging the body from its centre by 10s moves it to x-10s..x+30s, so x+5s falls in the
        // cyan left half.
        drag(canvas, x, y, x + 10 * s, y);
        assertEquals(Color.CYAN, pixel(canvas, x + 5 * s, y));
        // Tapping the top-right corner hits the flip icon. Mirrored, the picture has magenta
        // covering x-10s..x+10s again.
        drag(canvas, x + 30 * s, y - 10 * s, x + 30 * s, y - 10 * s);
        assertEquals(Color.MAGENTA, pixel(canvas, x + 5 * s, y));
        // The capture leaves out the border and the flip icon.
        assertNotEquals(Color.rgb(0x19, 0x76, 0xD2), pixel(canvas, x + 30 * s + 8, y - 10 * s - 8));
        // This hits the zoom icon on the bottom-right corner. The finger's offset from the centre
        // (x+10s, y) goes from (20s, 10s) to (40s, 20s): twice the length at the same angle. So
        // the scale is 2 with no turn, and the sticker now spans x-30s..x+50s with cyan on the
        // right.
        drag(canvas, x + 30 * s, y + 10 * s, x + 50 * s, y + 20 * s);
        assertEquals(Color.CYAN, pixel(canvas, x + 30 * s, y));
        // Twice the size now; dragged far right, its centre stops at the edge 2x.
        drag(canvas, x + 10 * s, y, x * 5, y);
        // With its centre at 2x, 80s wide and mirrored, the sticker has magenta covering
        // 2x-40s..2x.
        assertEquals(Color.MAGENTA, pixel(canvas, 2 * x - 5 * s, y));
        canvas.setLocked(true);
        // While locked, neither the intercept nor onTouchEvent moves the sticker.
        drag(canvas, 2 * x - 5 * s, y, x, y);
        assertEquals(Color.MAGENTA, pixel(canvas, 2 * x - 5 * s, y));
        canvas.setLocked(false);
        // The top-left corner is the delete icon, so the sticker is removed.
        drag(canvas, 2 * x - 40 * s, y - 20 * s, 2 * x - 40 * s, y - 20 * s);
        assertNotEquals(Color.MAGENTA, pixel(canvas, 2 * x - 5 * s, y));
    }

    @Test
    public void transformFlipsAndRotates() {
        tap(R.id.imgTlTransform);
        assertEquals(View.VISIBLE, view(R.id.rvTransformView).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.rvConstraintTools).getVisibility());
        tap(R.id.imgTVFlipHorizontal);
        // A horizontal mirror brings b, the right half, to x 0.
        assertEquals(BLUE, shown(editor).getPixel(0, 0));
        tap(R.id.imgTVFlipHorizontal);
        assertTrue(photo().sameAs(shown(editor)));
        tap(R.id.imgTVFlipVertical);
        // A vertical mirror brings c, the bottom-left block, to y 0.
        assertEquals(GREEN, shown(editor).getPixel(0, 0));
        tap(R.id.imgTVFlipVertical);
        tap(R.id.imgTVRotateRight);
        // Turning right gives a 20x40 bitmap: the old bottom-left corner (GREEN) lands at 0,0 and
        // the old top-left (RED) at 19,0.
        assertEquals(20, shown(editor).getWidth());
        assertEquals(GREEN, shown(editor).getPixel(0, 0));
        assertEquals(RED, shown(editor).getPixel(19, 0));
        tap(R.id.imgTVRotateLeft);
        assertTrue(photo().sameAs(shown(editor)));
    }

    @Test
    public void maskLaysThePickedFrameAndLetsThePhotoPan() throws IOException {
        tap(R.id.imgTlMask);
        assertEquals(View.VISIBLE, view(R.id.frameBrightnessControl).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.rvConstraintTools).getVisibility());
        ViewGroup frames = view(R.id.frameLayout);
        ((GridView) frames.getChildAt(0)).performItemClick(null, 1, 1);
        assertTrue(asset("frames/2.png").sameAs(bitmapOf(view(R.id.fotoMask))));
        assertEquals(View.GONE, frames.getVisibility());

        ImageView photoView = view(R.id.backPhotoView);
        float[] before = new float[9], after = new float[9];
        photoView.getImageMatrix().getValues(before);
        // No sticker lies under 100,100, so StickerView does not take the touch. The photo's x
        // translation must grow by exactly the 30 px of the drag.
        drag(view(R.id.sticker_view), 100, 100, 130, 120);
        photoView.getImageMatrix().getValues(after);
        assertEquals(before[Matrix.MTRANS_X] + 30, after[Matrix.MTRANS_X], 0.01);
        tap(R.id.tbCancel);
        // Cancel clears the mask and gives the photo back its fitted scale type.
        assertNull(bitmapOf(view(R.id.fotoMask)));
        assertEquals(ImageView.ScaleType.FIT_CENTER, photoView.getScaleType());
    }

    @Test
    public void slidersRecolourThePhoto() {
        int before = drawnPixel();
        ((SeekBar) view(R.id.sbBright_value)).setProgress(150);
        // A higher brightness bar lifts green, and a low one drops red below the start. Zero
        // saturation makes the pixel grey, so red equals blue.
        assertTrue(Color.green(drawnPixel()) > Color.green(before));
        ((SeekBar) view(R.id.sbBright_value)).setProgress(30);
        assertTrue(Color.red(drawnPixel()) < Color.red(before));
        ((SeekBar) view(R.id.sbSaturation_value)).setProgress(0);
        assertEquals(Color.red(drawnPixel()), Color.blue(drawnPixel()));
    }

    // The shown photo's pixel in its top left quarter.
    private int drawnPixel() {
        Bitmap shot = ((StickerView) view(R.id.sticker_view)).createBitmap();
        // A 2:1 photo fitted across the width w is w/2 high and centred, so its top half covers
        // h/2-w/4..h/2. When the width limits the fit, the point (w/4, h/2-w/8) sits in the middle
        // of the RED block.
        return shot.getPixel(shot.getWidth() / 4, shot.getHeight() / 2 - shot.getWidth() / 8);
    }

    @Test
    public void okCommitsTheComposite_cancelDropsEdits() {
        tap(R.id.imgTlStickers);
        grid().performItemClick(null, 0, 0);
        // Captured before OK, so the committed photo must equal the screen with the sticker on it.
        Bitmap composite = ((StickerView) view(R.id.sticker_view)).createBitmap();
        tap(R.id.tbOk);
        assertTrue(composite.sameAs(shown(editor)));
        assertSnackbar(R.string.save_bitmap);
        tap(R.id.imgTlTransform);
        tap(R.id.imgTVFlipVertical);
        // Cancel drops the uncommitted flip and returns to the committed composite.
        tap(R.id.tbCancel);
        assertTrue(composite.sameAs(shown(editor)));
    }

    private File folder() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                editor.getString(R.string.saveFolderName));
    }

    @Test
    public void saveWritesJpegs_orTellsWhenTheFolderCannotBeMade() throws IOException {
        shadowOf(editor.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A plain file where the folder should be makes mkdirs fail, so getNewFile returns null
        // and the error snackbar shows.
        folder().getParentFile().mkdirs();
        folder().createNewFile();
        tap(R.id.tbSave);
        assertSnackbar(R.string.save_image_error);
        folder().delete();
        tap(R.id.tbSave);
        // Two quick saves still give two files, because getNewFile moves to the next millisecond
        // name when one exists.
        tap(R.id.tbSave);
        assertSnackbar(R.string.save_image_snackbar);
        File[] files = folder().listFiles();
        assertEquals(2, files.length);
        Bitmap saved = BitmapFactory.decodeFile(files[0].getPath());
        assertEquals(40, saved.getWidth());
        // JPEG is lossy, so the RED corner is checked as mostly red rather than exactly 200.
        assertTrue(Color.red(saved.getPixel(5, 5)) > 150);
        // All is saved, so leaving asks nothing.
        tap(R.id.tbHome);
        assertTrue(editor.isFinishing());
    }

    @Test
    public void saveAsksForThePermission_denialShowsWhy_grantSaves() {
        tap(R.id.tbSave);
        // 456 is FileUtil.REQUEST_WRITE_EXTERNAL_STORAGE.
        assertEquals(456, shadowOf(editor).getLastRequestedPermission().requestCode);
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // A cancelled request returns empty arrays.
        editor.onRequestPermissionsResult(456, new String[0], new int[0]);
        // A denial saves nothing and shows the reason.
        editor.onRequestPermissionsResult(456, permissions, new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        assertSnackbar(R.string.permission_message);
        assertFalse(folder().exists());
        // A grant saves at once, making one file.
        editor.onRequestPermissionsResult(456, permissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, folder().listFiles().length);
    }

    @Test
    public void shareSendsThePngThroughTheFileProvider() throws IOException {
        tap(R.id.tbShare);
        Intent chooser = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // This is the same authority StartActivity uses: the package name plus ".fileprovider".
        assertEquals("com.dalrelio.photohairstyles.fileprovider", uri.getAuthority());
        // Left unedited, the shared PNG decodes to the original photo exactly.
        assertTrue(photo().sameAs(BitmapFactory.decodeStream(editor.getContentResolver().openInputStream(uri))));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(editor.getString(R.string.share_body)));
    }

    @Test
    public void leavingAfterAnUnsavedOkAsks_discardCloses() {
        tap(R.id.imgTlTransform);
        // OK without saving leaves an unsaved change, so leaving opens a dialog. Its neutral
        // button leaves without saving.
        tap(R.id.tbOk);
        tap(R.id.tbHome);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void rateDialogShowsAfterThreeDaysAndThreeLaunches() throws Exception {
        // The first launch, in openPhoto, shows none.
        assertNull(ShadowDialog.getLatestDialog());
        // Drops the rating library's singleton so the next launch reads these preferences afresh.
        forgetStaticContexts();
        // Records an install date four days back and three earlier launches.
        editor.getSharedPreferences("android_rate_pref_file", 0).edit()
                .putLong("android_rate_install_date", System.currentTimeMillis() - 4 * 24 * 3600 * 1000L)
                .putInt("android_rate_launch_times", 3).commit();
        edit(photoIntent);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void bannerGetsARequest_unloadedInterstitialIsNotShown() {
        Robolectric.setupActivity(StartActivity.class);
        // The interstitial stays unloaded in the host, so the editor opened next must not show it.
        assertFalse(StartActivity.getmInterstitialAd().isLoaded());
        // The stand-in throws if an unloaded interstitial is shown.
        assertTrue(((AdView) edit(photoIntent).findViewById(R.id.adView)).isLoading());
    }
}
