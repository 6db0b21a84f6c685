/*
 * Lets the user pick an image through the cropper library's chooser, crop it, and save the cropped
 * result to the media store. A pick result goes either to a storage permission request or straight
 * to the crop screen; the crop result's URI is then decoded into bitmap, which fills the dimension
 * and size labels and is what Save stores. mCropImageUri carries the picked URI across the
 * permission request so onRequestPermissionsResult can start cropping once access is granted. Only
 * the select and save buttons get listeners here.
 */
package pic.resize.picresize;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class Fragment_Two extends Fragment implements View.OnClickListener {
    private static final int  PICK_IMAGE_REQUEST =1 ;
    private Button imgselectbtn,startbtn,savebtn;
    private ImageView imgv;
    private Uri mImageUri;
    /**
     * bitmap holds the decoded crop and is what Save stores.
     */
    private Bitmap bitmap,bitmap2;
    private TextView dimenview;
    private String height;
    private  String width;
    private TextView sizeview;
    /**
     * Picked URI kept while the storage permission request is pending.
     */
    private Uri mCropImageUri;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View  view = inflater.inflate(R.layout.fragment_fragment__two,container,false);
        dimenview= view.findViewById(R.id.dimensiontv);
        sizeview=view.findViewById(R.id.sizetv);
        imgselectbtn=view.findViewById(R.id.choseimgbtn);
        savebtn=view.findViewById(R.id.savebtn);
        imgv=view.findViewById(R.id.imgv);

        imgselectbtn.setOnClickListener(this);
        savebtn.setOnClickListener(this);
        return view;

    }

    @Override
    public void onClick(View v) {
        if (v==imgselectbtn) {

                onSelectImageClick(v);

            }

        // Saves bitmap, the decoded crop, so Save prompts until a crop has been decoded.
        if (v==savebtn){
            if (bitmap!=null){
                saveImageToExternalStorage(bitmap);
            }else {

                Toast.makeText(getContext(),"Please Select an Image First",Toast.LENGTH_LONG).show();
            }
        }
    }

    public void onSelectImageClick(View view) {
        // Shows the library's chooser; its result comes back to this fragment's onActivityResult
        // with PICK_IMAGE_CHOOSER_REQUEST_CODE.
        CropImage.startPickImageActivity(getContext(),this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // Resolves the picked image's URI from the chooser result.
            Uri imageUri = CropImage.getPickImageResultUri(getContext(), data);

            if (CropImage.isReadExternalStoragePermissionsRequired(getContext(), imageUri)) {
                // request permissions and handle the result in onRequestPermissionsResult()
                mCropImageUri = imageUri;
                // Request code 0; the answer arrives in onRequestPermissionsResult.
                requestPermissions(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
            } else {
                // no permissions required or already granted, can start crop image activity
                startCropImageActivity(imageUri);
            }
        }
        // A separate if, not else-if: the crop result arrives in a later call with its own request
        // code.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // Read before checking the result code so the error message below can use it.
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == Activity.RESULT_OK) {
                mImageUri = result.getUri();
                imgv.setImageURI(mImageUri);
                try {
                    getimagesize(mImageUri);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Toast.makeText(getContext(), "Cropping successful ", Toast.LENGTH_LONG).show();
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Toast.makeText(getContext(), "Cropping failed: " + result.getError(), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first grant result is checked, as a single permission was requested; without a
        // stored URI or on denial, cropping is cancelled with a message.
        if (mCropImageUri != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // required permissions granted, start crop image activity
            startCropImageActivity(mCropImageUri);
        } else {
            Toast.makeText(getContext(), "Cancelling, required permissions are not granted", Toast.LENGTH_LONG).show();
        }
    }

    private void startCropImageActivity(Uri imageUri) {
        // Guidelines are shown and multi-touch is enabled; passing this fragment routes the crop
        // result to its onActivityResult with CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        CropImage.activity(imageUri)
                .setGuidelines(CropImageView.Guidelines.ON)
                .setMultiTouchEnabled(true)
                .start(getContext(),this);
    }

    public void getimagesize(Uri mImageUri) throws IOException {
         // Decodes the full-size cropped bitmap; the labels below show its width*height and
         // encoded size.
         bitmap = MediaStore.Images.Media.getBitmap(getContext().getContentResolver(), mImageUri);
        height =String.valueOf(bitmap.getHeight());
        width=String.valueOf(bitmap.getWidth());
        dimenview.setText(width+"*"+height);
        getlength(bitmap);
    }

    public void getlength(Bitmap bitmap){
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // The size shown is a fresh quality-100 JPEG of the crop; integer division makes 1,200,000
        // bytes give 1171 KB, which reads as 1 MB.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        byte[] imageInByte = stream.toByteArray();
        long lengthb = imageInByte.length;
        long value = lengthb/1024;
        if(value<1024) {
            sizeview.setText(String.valueOf(value) + " KB");
        } else {
            long value2 = value/1024;
            sizeview.setText(String.valueOf(value2) + " MB");
        }
    }

    private void saveImageToExternalStorage(Bitmap bitmap2) {

        // Stores the cropped bitmap with this title and description; the return is the new entry's
        // content URI.
        String uri = MediaStore.Images.Media.insertImage(
                getActivity().getContentResolver(),
                bitmap2,
                "Bird",
                "Image of bird"
        );
        // insertImage gives null when the gallery can't take the picture, e.g. storage is full.
        if (uri == null) {
            customtoast("Saving failed");
            return;
        }

        Uri file = Uri.parse(uri);
        // Reloads the preview from the saved entry.
        Picasso.with(getContext()).load(file).fit().placeholder(R.drawable.ic_launcher_background).into(imgv);
        customtoast("Saved to "+file);
        Log.i("Imagesavedtogallery",uri);
    }


    public void customtoast (String value){
        View customToastroot = getLayoutInflater().inflate(R.layout.custom_toast_massage, null);
        TextView customToastTextView = customToastroot.findViewById(R.id.customToastText);
        customToastTextView.setText(value);
        // Uses the host activity's application context, so the fragment must be attached.
        Toast customtoast = new Toast(getActivity().getApplicationContext());
        customtoast.setView(customToastroot);
        customtoast.setDuration(Toast.LENGTH_LONG);
        customtoast.setGravity(Gravity.CENTER,0,0);
        customtoast.show();
    }

}
