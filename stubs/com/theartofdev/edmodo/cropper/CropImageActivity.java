// Stands in for the cropper library (com.theartofdev.edmodo.cropper), which no registry here
// serves: its crop screen, with views made in code.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Shows the picture with its crop frame. Crop writes the pixels inside the frame as a JPEG into
 * the cache and finishes with that file's Uri; back finishes with RESULT_CANCELED.
 */
public class CropImageActivity extends Activity {
    private Bitmap picture;
    private CropImageView cropView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri source = getIntent().getData();
        try (InputStream in = getContentResolver().openInputStream(source)) {
            // Decodes the whole picture at full size with no EXIF rotation, where the library
            // samples large pictures down and rotates them by EXIF.
            picture = BitmapFactory.decodeStream(in);
            if (picture == null) {
                throw new FileNotFoundException("Not a picture: " + source);
            }
        } catch (Exception e) {
            fail(e);
            return;
        }
        cropView = new CropImageView(this, picture,
                getIntent().getBooleanExtra(CropImage.EXTRA_GUIDELINES, false),
                getIntent().getBooleanExtra(CropImage.EXTRA_MULTI_TOUCH, false));
        Button crop = new Button(this);
        crop.setText("Crop");
        crop.setOnClickListener(v -> crop());
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(cropView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        layout.addView(crop);
        setContentView(layout);
    }

    private void crop() {
        Rect frame = cropView.getCropRect();
        // Crops on the main thread, where the library crops in a background task.
        Bitmap cropped = Bitmap.createBitmap(picture, frame.left, frame.top, frame.width(), frame.height());
        try {
            File file = File.createTempFile("crop", ".jpg", getCacheDir());
            try (OutputStream out = new FileOutputStream(file)) {
                cropped.compress(Bitmap.CompressFormat.JPEG, 95, out);
            }
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
            finish();
        } catch (IOException e) {
            fail(e);
        }
    }

    private void fail(Exception e) {
        setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, new Intent().putExtra(CropImage.EXTRA_ERROR, e));
        finish();
    }
}
