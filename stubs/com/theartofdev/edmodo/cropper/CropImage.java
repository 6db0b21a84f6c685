// Stands in for the cropper library (com.theartofdev.edmodo.cropper), which no registry here
// serves: the members that the Crop screen calls, written from those calls.
package com.theartofdev.edmodo.cropper;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import java.io.InputStream;

/** Starts the picture chooser and the crop screen, and reads their results. */
public final class CropImage {
    public static final int PICK_IMAGE_CHOOSER_REQUEST_CODE = 0x7A01;
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 0x7A02;
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 0x7A03;

    static final String EXTRA_GUIDELINES = "cropper.guidelines";
    static final String EXTRA_MULTI_TOUCH = "cropper.multiTouch";
    static final String EXTRA_ERROR = "cropper.error";

    private CropImage() {
    }

    /** Asks the host for a picture; the result comes back to the fragment. */
    public static void startPickImageActivity(Context context, Fragment fragment) {
        // Only a get-content chooser in this stub; the library's chooser also lists camera capture
        // apps.
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        fragment.startActivityForResult(Intent.createChooser(pick, "Select source"),
                PICK_IMAGE_CHOOSER_REQUEST_CODE);
    }

    public static Uri getPickImageResultUri(Context context, Intent data) {
        // Null data throws here, unlike the library, which then falls back to its camera output
        // Uri.
        return data.getData();
    }

    /** True when the app lacks the read permission and cannot open the picture without it. */
    public static boolean isReadExternalStoragePermissionsRequired(Context context, Uri uri) {
        if (context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return in == null;
        } catch (Exception e) {
            return true;
        }
    }

    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    /** The crop screen's result, or null when it gave none (a cancelled crop). */
    public static ActivityResult getActivityResult(Intent data) {
        if (data == null) {
            return null;
        }
        return new ActivityResult(data.getData(), (Exception) data.getSerializableExtra(EXTRA_ERROR));
    }

    /** Options of the crop screen, then its start. */
    public static final class ActivityBuilder {
        private final Intent intent = new Intent();

        ActivityBuilder(Uri uri) {
            intent.setData(uri);
        }

        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            intent.putExtra(EXTRA_GUIDELINES, guidelines == CropImageView.Guidelines.ON);
            return this;
        }

        public ActivityBuilder setMultiTouchEnabled(boolean multiTouchEnabled) {
            intent.putExtra(EXTRA_MULTI_TOUCH, multiTouchEnabled);
            return this;
        }

        public void start(Context context, Fragment fragment) {
            intent.setClass(context, CropImageActivity.class);
            fragment.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    public static final class ActivityResult {
        private final Uri uri;
        private final Exception error;

        ActivityResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return error;
        }
    }
}
