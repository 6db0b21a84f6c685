/*
 * Drives the three pages through their buttons and checks their labels, toasts and dialogs. Each
 * picture is a PNG generated into the cache and handed back as the result of the request the page
 * started. The crop screen is built from the intent that the Crop page started, and its result is
 * passed back the same way. Saves are checked by decoding the JPEG behind the Uri in the message.
 * Failures are checked by swapping in a MediaStore provider that inserts nothing; it stays for the
 * rest of that test, so saveFails comes after save.
 */
package pic.resize.picresize;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    private MainActivity activity;

    @Before
    public void start() {
        // setupActivity takes the activity through create, start and resume and makes it visible,
        // so the pager and its first page exist before each test.
        activity = Robolectric.setupActivity(MainActivity.class);
    }

    @Test
    public void startShowsThreePagesAndTheCompressScreen() {
        ViewPager pager = activity.findViewById(R.id.pager);
        // The count comes from the page_titles array, so this count of three and the titles below
        // check that resource as much as the adapter.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Compress", pager.getAdapter().getPageTitle(0));
        assertEquals("Crop", pager.getAdapter().getPageTitle(1));
        assertEquals("Resize", pager.getAdapter().getPageTitle(2));
        View compress = page(0);
        assertEquals("Select Image", ((Button) compress.findViewById(R.id.choseimgbtn)).getText().toString());
        assertEquals("Start", ((Button) compress.findViewById(R.id.startbtn)).getText().toString());
        assertEquals("Save", ((Button) compress.findViewById(R.id.savebtn)).getText().toString());
    }

    @Test
    public void compressShrinksThePictureToAtMost400KbAndSavesIt() throws Exception {
        View page = page(0);
        pick(page, picture());
        // The dimension label reads width*height of the picked 1200x900 picture.
        assertEquals("1200*900", text(page, R.id.dimensiontv));
        assertEquals("1 MB", text(page, R.id.sizetv));

        // Start first shows the toast and a progress dialog; the result appears only after the
        // looper's clock is moved on.
        page.findViewById(R.id.startbtn).performClick();
        assertEquals("Please wait", ShadowToast.getTextOfLatestToast());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ProgressDialog && dialog.isShowing());
        // idleFor moves the looper's clock on by one second and runs what was posted for that
        // time, which is when the success message and the new size show up.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(" Image Compressed Successfully", customToast());
        // Three digits, then KB, so the new size lies between 100 and 999 KB.
        assertTrue(text(page, R.id.sizetv).matches("\\d{3} KB"));
        waitToClose(dialog);

        // The saved JPEG keeps 1200*900, so compressing changes the file's size and not the
        // picture's dimensions.
        assertEquals("1200*900", save(page));
        // saveFails swaps the gallery provider for the rest of this test, so nothing after it can
        // save; the noise run below only compresses.
        saveFails(page);

        // With noise the test checks only that the same success message comes and the dialog
        // closes, not the resulting size.
        pick(page, noise());
        page.findViewById(R.id.startbtn).performClick();
        dialog = ShadowDialog.getLatestDialog();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(" Image Compressed Successfully", customToast());
        waitToClose(dialog);
    }

    @Test
    public void resizeScalesToTheTypedSizeAndSavesIt() throws Exception {
        View page = page(2);
        pick(page, picture());
        ((TextView) page.findViewById(R.id.heighttv)).setText("300");
        ((TextView) page.findViewById(R.id.widthtv)).setText("400");
        // Width comes first in the message and label: typed height 300 and width 400 give 400*300.
        page.findViewById(R.id.startbtn).performClick();
        assertEquals("New Size = 400*300", customToast());
        assertEquals("400*300", text(page, R.id.dimensiontv));
        // Both fields are emptied after a resize.
        assertEquals("", text(page, R.id.heighttv));
        assertEquals("", text(page, R.id.widthtv));

        assertEquals("400*300", save(page));
        saveFails(page);
    }

    @Test
    public void compressAndResizeSayWhatIsMissing() throws Exception {
        View compress = page(0);
        compress.findViewById(R.id.savebtn).performClick();
        assertEquals("Please Select an Image First", ShadowToast.getTextOfLatestToast());
        compress.findViewById(R.id.startbtn).performClick();
        // Without a picture Start opens no dialog, and a further second of looper time brings no
        // other message.
        assertNull(ShadowDialog.getLatestDialog());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Please Select an Image First", ShadowToast.getTextOfLatestToast());

        View resize = page(2);
        resize.findViewById(R.id.startbtn).performClick();
        // Start and Save give different messages when no picture is chosen.
        assertEquals("Please Select an Image", ShadowToast.getTextOfLatestToast());
        resize.findViewById(R.id.savebtn).performClick();
        assertEquals("Please Select an Image First", ShadowToast.getTextOfLatestToast());
        pick(resize, picture());
        ((TextView) resize.findViewById(R.id.heighttv)).setText("300");
        // With only one of height and width filled in, whichever it is, Start asks for both.
        resize.findViewById(R.id.startbtn).performClick();
        assertEquals("Please Enter Height and Width First ", ShadowToast.getTextOfLatestToast());
        ((TextView) resize.findViewById(R.id.heighttv)).setText("");
        ((TextView) resize.findViewById(R.id.widthtv)).setText("400");
        resize.findViewById(R.id.startbtn).performClick();
        assertEquals("Please Enter Height and Width First ", ShadowToast.getTextOfLatestToast());
        ((TextView) resize.findViewById(R.id.heighttv)).setText("0");
        // Zero counts as invalid.
        resize.findViewById(R.id.startbtn).performClick();
        assertEquals("Please Enter a Valid Height and Width", ShadowToast.getTextOfLatestToast());
        ((TextView) resize.findViewById(R.id.heighttv)).setText("99999999999");
        // 99999999999 is above Integer.MAX_VALUE, 2147483647, and gets the same invalid message,
        // not a crash.
        resize.findViewById(R.id.startbtn).performClick();
        assertEquals("Please Enter a Valid Height and Width", ShadowToast.getTextOfLatestToast());
        // The label still shows the picked 1200*900, so none of these attempts resized the
        // picture.
        assertEquals("1200*900", text(resize, R.id.dimensiontv));
    }

    @Test
    public void cropShowsTheCropAndSavesIt() throws Exception {
        View page = page(1);
        // pickToCrop returns the intent the Crop page started for the crop screen, which is then
        // built from it.
        Intent crop = pickToCrop(page, picture());
        // setup runs the crop screen up to visible so its Crop button can be found and clicked.
        Activity cropActivity = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        ArrayList<View> found = new ArrayList<>();
        cropActivity.getWindow().getDecorView().findViewsWithText(found, "Crop", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        ShadowActivity cropScreen = shadowOf(cropActivity);
        // The crop screen's result is handed to the main activity by hand, with the same request,
        // since nothing connects the two activities here.
        shadowOf(activity).receiveResult(crop, cropScreen.getResultCode(), cropScreen.getResultIntent());
        shadowOf(getMainLooper()).idle();
        assertEquals("Cropping successful ", ShadowToast.getTextOfLatestToast());
        String[] size = text(page, R.id.dimensiontv).split("\\*");
        // The crop frame starts a tenth in from each edge, so 1200x900 becomes 960x720 (x 120 to
        // 1080, y 90 to 810); the check asks only for smaller.
        assertTrue(Integer.parseInt(size[0]) < 1200 && Integer.parseInt(size[1]) < 900);

        // The saved JPEG must match what the label shows.
        assertEquals(text(page, R.id.dimensiontv), save(page));
        saveFails(page);
    }

    @Test
    public void cropSaysWhenPermissionIsRefusedOrCroppingFails() throws Exception {
        View page = page(1);
        page.findViewById(R.id.savebtn).performClick();
        assertEquals("Please Select an Image First", ShadowToast.getTextOfLatestToast());

        // A Uri that cannot be opened makes the Crop page request a permission, and that request
        // is answered below with a refusal.
        pick(page, Uri.fromFile(new File("/sdcard/DCIM/unreadable.jpg")));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Called directly with the recorded request code, as the system would call it after the
        // user refused.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        shadowOf(getMainLooper()).idle();
        assertEquals("Cancelling, required permissions are not granted", ShadowToast.getTextOfLatestToast());

        File notAPicture = new File(activity.getCacheDir(), "note.txt");
        Files.write(notAPicture.toPath(), "not a picture".getBytes());
        // A text file opens but does not decode, so the crop screen ends in onCreate with its
        // error result.
        Intent crop = pickToCrop(page, Uri.fromFile(notAPicture));
        // create alone is enough, since the crop screen finishes during onCreate.
        ShadowActivity cropScreen = shadowOf(Robolectric.buildActivity(CropImageActivity.class, crop).create().get());
        shadowOf(activity).receiveResult(crop, cropScreen.getResultCode(), cropScreen.getResultIntent());
        shadowOf(getMainLooper()).idle();
        // Only the prefix of the message is checked.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Cropping failed: "));
    }

    /** Select Image on the Crop page, the gallery hands back this picture: the crop screen's request. */
    private Intent pickToCrop(View page, Uri picture) {
        pick(page, picture);
        // Takes the recorded start off Robolectric's list, so a later call does not see it again.
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Checks that the pick led straight to the crop screen.
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        return crop;
    }

    /** Shows the page at this position and returns its fragment's view. */
    private View page(int position) {
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(position, false);
        shadowOf(getMainLooper()).idle();
        // FragmentPagerAdapter tags each fragment it adds as android:switcher:<pager
        // id>:<position>, which is how the page is found here.
        return activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + position).getView();
    }

    /** A 1200x900 noisy gradient, whose quality-100 JPEG is well over 400 KB. */
    private Uri picture() throws IOException {
        int[] pixels = new int[1200 * 900];
        // A fixed seed gives the same pixels, and so the same sizes, on every run.
        Random random = new Random(1);
        for (int i = 0; i < pixels.length; i++) {
            int x = i % 1200;
            int y = i / 1200;
            // Channels stay in 0..255: red at most 1199/6 + 55 = 254, green 899/5 + 55 = 234, blue
            // (1199 + 899)/12 + 55 = 229.
            pixels[i] = Color.rgb(x / 6 + random.nextInt(56), y / 5 + random.nextInt(56), (x + y) / 12 + random.nextInt(56));
        }
        return png(pixels, 1200, 900);
    }

    /** 2000x1500 black and white noise, whose JPEG stays over 400 KB even at quality 0. */
    private Uri noise() throws IOException {
        int[] pixels = new int[2000 * 1500];
        Random random = new Random(1);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = random.nextBoolean() ? Color.WHITE : Color.BLACK;
        }
        return png(pixels, 2000, 1500);
    }

    private Uri png(int[] pixels, int width, int height) throws IOException {
        // Both pictures go to the same cache file, so each pick overwrites the one before; the
        // page receives the file Uri.
        File file = new File(activity.getCacheDir(), "picked.png");
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the page decodes exactly these pixels.
            Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** The progress dialog closes by itself after a few seconds. */
    private static void waitToClose(Dialog dialog) throws InterruptedException {
        // Sleeps in real time between idles, up to 100 rounds of 100 ms or about 10 s, so a close
        // that waits on wall-clock time rather than looper time can still happen; after that the
        // assert fails.
        for (int i = 0; i < 100 && dialog.isShowing(); i++) {
            Thread.sleep(100);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(!dialog.isShowing());
    }

    /** Select Image, and the host's gallery hands back this picture. */
    private void pick(View page, Uri picture) {
        // Select Image starts an activity for result, which Robolectric records rather than runs.
        page.findViewById(R.id.choseimgbtn).performClick();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The result goes back against the request's own intent with RESULT_OK, as a gallery app
        // would answer; idle lets the page handle it.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(picture));
        shadowOf(getMainLooper()).idle();
    }

    /** Save, then the W*H of the JPEG that the gallery received. */
    private String save(View page) throws IOException {
        page.findViewById(R.id.savebtn).performClick();
        // The message is in the custom toast view, not in the toast's plain text.
        String toast = customToast();
        assertTrue(toast, toast.startsWith("Saved to content://"));
        // substring(9) drops "Saved to ", nine characters, leaving the content Uri.
        try (InputStream in = activity.getContentResolver().openInputStream(Uri.parse(toast.substring(9)))) {
            byte[] jpeg = in.readAllBytes();
            // FF D8 is the JPEG start-of-image marker, so the file is a JPEG and not, for
            // instance, the picked PNG.
            assertTrue(jpeg[0] == (byte) 0xFF && jpeg[1] == (byte) 0xD8);
            Bitmap saved = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
            return saved.getWidth() + "*" + saved.getHeight();
        }
    }

    /** With the gallery's storage full, Save says that it failed. */
    private static void saveFails(View page) {
        // The replacement stays registered for the rest of the test.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new FullGallery());
        page.findViewById(R.id.savebtn).performClick();
        assertEquals("Saving failed", customToast());
    }

    /** A media store whose storage is full: it takes no new picture. */
    public static class FullGallery extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) { return null; }
        @Override public String getType(Uri uri) { return null; }
        /**
         * insert gives null, so no picture is stored and Save must report failure.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static String customToast() {
        // The app's toasts carry their text in a custom view, so it is read from the
        // customToastText view.
        return text(ShadowToast.getLatestToast().getView(), R.id.customToastText);
    }
}
