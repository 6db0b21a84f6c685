/*
 * Lets the user pick an image, type a width and height, scale the picked image to exactly those
 * pixel sizes, and save the scaled copy to the media store. onActivityResult decodes the pick into
 * bitmap and fills the dimension and size labels, Start parses both fields and writes the scaled
 * image to bitmap2, and Save reads bitmap2. Save therefore only prompts until a resize has
 * succeeded, and picking a new image leaves the last bitmap2 in place until the next resize.
 */
package pic.resize.picresize;

import android.app.Activity;
import android.content.Intent;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class Fragment_Three extends Fragment implements View.OnClickListener {
    /**
     * Request code sent with the picker intent and checked in onActivityResult.
     */
    private static final int  PICK_IMAGE_REQUEST =1 ;
    private Button imgselectbtn,startbtn,savebtn;
    private EditText heightview, weidthview;
    private ImageView imgv;
    private Uri mImageUri;
    /**
     * bitmap is the decoded pick; bitmap2 is the scaled copy that Save stores.
     */
    private Bitmap bitmap,bitmap2;
    private TextView dimenview;
    private String height;
    private  String width;
    private TextView sizeview;
    /**
     * Last parsed height and width; set only inside the Start handler.
     */
    int customheight=0;
    int customwidth=0;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fragment__three,container,false);
        dimenview= view.findViewById(R.id.dimensiontv);
        sizeview=view.findViewById(R.id.sizetv);
        imgselectbtn=view.findViewById(R.id.choseimgbtn);
        startbtn=view.findViewById(R.id.startbtn);
        savebtn=view.findViewById(R.id.savebtn);
        imgv=view.findViewById(R.id.imgv);
        heightview=view.findViewById(R.id.heighttv);
        weidthview=view.findViewById(R.id.widthtv);

        imgselectbtn.setOnClickListener(this);
        startbtn.setOnClickListener(this);
        savebtn.setOnClickListener(this);
        return view;

    }

    @Override
    public void onClick(View v) {
        if (v==imgselectbtn) {
            filechoserImage();
        }

        if (v==startbtn){
            if (bitmap!=null){
                // Both fields must hold text; the non-short-circuit & evaluates both sides, which
                // gives the same result here as &&. Whitespace-only text passes this check and is
                // then rejected by parsing.
                if (!heightview.getText().toString().isEmpty()&!weidthview.getText().toString().isEmpty()) {
                  String heightText = heightview.getText().toString();
                    String widthText = weidthview.getText().toString();
                    try {
                       // Integer.parseInt throws NumberFormatException on non-numeric text.
                       // createScaledBitmap throws IllegalArgumentException on a width or height
                       // of 0 or less. NumberFormatException is an IllegalArgumentException too.
                       customheight= Integer.parseInt(heightText);
                        // Height is parsed before width, so if only the width is invalid
                        // customheight already holds the new value while customwidth keeps the old
                        // one.
                        customwidth= Integer.parseInt(widthText);
                    resizeimage(bitmap,customwidth,customheight);
                    // The fields are cleared only after a successful resize; on an error they keep
                    // the typed text.
                    heightview.setText("");
                    weidthview.setText("");
                    // Replaces the preview with the scaled bitmap itself, drawn by the ImageView
                    // rather than loaded through Picasso.
                    imgv.setImageBitmap(bitmap2);
                    } catch (IllegalArgumentException e) {
                        Toast.makeText(getContext(),"Please Enter a Valid Height and Width",Toast.LENGTH_LONG).show();
                    }

                }
                else {
                    Toast.makeText(getContext(),"Please Enter Height and Width First ",Toast.LENGTH_LONG).show();
                }
            }
            else {
                Toast.makeText(getContext(),"Please Select an Image",Toast.LENGTH_LONG).show();
            }
        }

        if (v==savebtn){
            if (bitmap2!=null){
                saveImageToExternalStorage(bitmap2);
            }else {

                Toast.makeText(getContext(),"Please Select an Image First",Toast.LENGTH_LONG).show();
            }
        }
    }

    private void filechoserImage(){
        Intent mintent=new Intent();
        mintent.setType("image/*");
        mintent.setAction(Intent.ACTION_GET_CONTENT);
        // The result returns to onActivityResult with request code 1.
        startActivityForResult(mintent,PICK_IMAGE_REQUEST);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        if(requestCode == PICK_IMAGE_REQUEST && resultCode == Activity.RESULT_OK && data != null && data.getData() != null){
            mImageUri = data.getData();
            // Picasso draws a preview fitted to the ImageView; the full-size Bitmap is decoded
            // separately below.
            Picasso.with(getContext()).load(mImageUri).fit().placeholder(R.drawable.ic_launcher_background).into(imgv);
            try {
                getimagesize(mImageUri);
            } catch (IOException e) {
                e.printStackTrace();
                bitmap = null;
            }
        }

    }

    public void getimagesize(Uri mImageUri) throws IOException {
        // If decoding throws, onActivityResult clears bitmap.
        bitmap = MediaStore.Images.Media.getBitmap(getContext().getContentResolver(), mImageUri);
        height =String.valueOf(bitmap.getHeight());
        width=String.valueOf(bitmap.getWidth());
        // Shows width*height, e.g. "1920*1080".
        dimenview.setText(width+"*"+height);
        getlength(bitmap);
    }

    public void getlength(Bitmap bitmap){
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Measures a fresh quality-100 JPEG of the bitmap, not the picked file; integer division
        // makes 300,000 bytes read 292 KB and 3,000,000 bytes read 2 MB.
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

        // Stores bitmap2 under this title and description; the result is the new entry's content
        // URI as a string.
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
        // Needs the fragment attached, since getActivity() supplies the context.
        Toast customtoast = new Toast(getActivity().getApplicationContext());
        customtoast.setView(customToastroot);
        customtoast.setDuration(Toast.LENGTH_LONG);
        customtoast.setGravity(Gravity.CENTER,0,0);
        customtoast.show();
    }
    public void resizeimage(Bitmap bitmap,int customwidth,int customheight){
        // Always scales the selected image held by this fragment
        Bitmap resizedbitmap = Bitmap.createScaledBitmap(this.bitmap,customwidth,customheight,false);
        this.bitmap2=resizedbitmap;
        String h = String.valueOf(resizedbitmap.getHeight());
        String wi = String.valueOf(resizedbitmap.getWidth());
        // Only the dimension label is updated here; the size label still describes the originally
        // picked image.
        customtoast("New Size = "+wi+"*"+h);
        dimenview.setText(wi+"*"+h);
    }
}
