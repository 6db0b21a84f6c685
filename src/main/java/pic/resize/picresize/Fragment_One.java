/*
 * State passes between the click handlers through fields. onActivityResult decodes the picked
 * image into bitmap and fills the dimension and size labels, Start reads bitmap and writes bitmap2
 * one second later, and Save reads bitmap2, so Save only prompts until a compression has finished.
 * The progress dialog runs on its own worker thread, which sleeps between steps and posts each
 * value back to the main thread through progressBarHandler.
 */
package pic.resize.picresize;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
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

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Lets the user pick an image, re-encode it as JPEG until it is at most 400 KB or at quality 0,
 * and save the result to the media store. The progress dialog is timed separately and does not
 * track the compression.
 */
public class Fragment_One extends Fragment implements View.OnClickListener {

    /**
     * Request code passed to startActivityForResult and matched in onActivityResult to recognise
     * the picker's reply.
     */
    private static final int  PICK_IMAGE_REQUEST =1 ;
    private Button imgselectbtn,startbtn,savebtn;
    private ImageView imgv;
    private Uri mImageUri;
    /**
     * Full decoded selection; null until a pick succeeds, and reset to null when decoding throws.
     */
    private Bitmap bitmap;
    private TextView dimenview;
    private String height;
    private  String width;
    private TextView sizeview;
    /**
     * Compressed result, written by compressImage and read by the Save button.
     */
    Bitmap bitmap2;
    ProgressDialog progressBar;
    /**
     * Written by the worker thread in showprogressbar and read by the Runnables it posts to the
     * main thread.
     */
    private int progressBarStatus = 0;
    /**
     * Created with the fragment, so its posts run on the looper of the thread that built the
     * fragment.
     */
    private Handler progressBarHandler = new Handler();

    private int i = 0;
    private  Handler hdlr = new Handler();
    /**
     * Step counter for doOperation; it persists across calls, which is how successive calls return
     * rising values.
     */
    private long progressCount = 0;


    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fragment__one,container,false);
        dimenview= view.findViewById(R.id.dimensiontv);
        sizeview=view.findViewById(R.id.sizetv);
        imgselectbtn=view.findViewById(R.id.choseimgbtn);
        startbtn=view.findViewById(R.id.startbtn);
        savebtn=view.findViewById(R.id.savebtn);
        imgv=view.findViewById(R.id.imgv);

        // All three buttons share this fragment as listener; onClick tells them apart by
        // reference.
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
            // This message appears on every Start press, before the image check below.
            Toast.makeText(getContext(),"Please wait",Toast.LENGTH_LONG).show();
            if(bitmap!=null) {
                showprogressbar();
            }else {
                Toast.makeText(getContext(),"Please Select an Image First",Toast.LENGTH_LONG).show();
            }
            // A new Handler on the main thread delays compression by 1000 ms; bitmap is checked
            // again when the task runs, so the image current at that moment is the one compressed.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    if(bitmap!=null){
                        compressImage(bitmap);
                    }else {
                        Toast.makeText(getContext(),"Please Select an Image First",Toast.LENGTH_LONG).show();

                    }
                }
            }, 1000);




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
        // The picker's result comes back to onActivityResult with request code 1.
        startActivityForResult(mintent,PICK_IMAGE_REQUEST);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        if(requestCode == PICK_IMAGE_REQUEST && resultCode == Activity.RESULT_OK && data != null && data.getData() != null){
            mImageUri = data.getData();
            // Picasso only draws a preview fitted to the ImageView; the full-size Bitmap used for
            // compression is decoded separately by getimagesize.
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
        // If decoding throws, bitmap is not assigned here. onActivityResult then clears it, so
        // Start does not work on the previous image.
        bitmap = MediaStore.Images.Media.getBitmap(getContext().getContentResolver(), mImageUri);
        height =String.valueOf(bitmap.getHeight());
        width=String.valueOf(bitmap.getWidth());
        // Shown as width*height, e.g. "4000*3000".
        dimenview.setText(width+"*"+height);
        getlength(bitmap);
    }

    public void getlength(Bitmap bitmap){
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // The size shown is that of a fresh quality-100 JPEG encoding, not of the picked file.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        byte[] imageInByte = stream.toByteArray();
        long lengthb = imageInByte.length;
        // Integer division truncates: 2,500,000 bytes gives 2441 KB, which is 1024 or more, so the
        // label reads 2 MB; 500,000 bytes reads 488 KB.
        long value = lengthb/1024;
        if(value<1024) {
            sizeview.setText(String.valueOf(value) + " KB");
        } else {
            long value2 = value/1024;
            sizeview.setText(String.valueOf(value2) + " MB");
        }
    }

    private Bitmap compressImage(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        int Quality = 90;
        // Starting at quality 100 lets an image already at most 400 KB skip the loop. Example: 900
        // KB at 100, then 450 KB at 90, then 350 KB at 80 ends the loop with Quality at 70.
        bitmap.compress(Bitmap.CompressFormat.JPEG,100, stream);

        // Lower the JPEG quality step by step until the result is at most 400 KB, or quality 0
        // has been tried, as compress refuses a negative quality
        while (stream.toByteArray().length/1024>400 && Quality >= 0)
        {
            // Reset so each attempt replaces the previous bytes instead of appending to them.
            stream.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG,Quality,stream);
            Quality -= 10;
        }
        ByteArrayInputStream is = new ByteArrayInputStream(stream.toByteArray());
        // bitmap2 holds the pixels decoded from the last attempt, so Save stores those pixels
        // rather than the compressed bytes themselves.
        bitmap2 = BitmapFactory.decodeStream(is, null, null);
        // The label then shows bitmap2 encoded again at quality 100, which can be larger than the
        // bytes the loop produced.
        getlength(bitmap2);
        customtoast(" Image Compressed Successfully");

        return bitmap2;
    }

    private void saveImageToExternalStorage(Bitmap bitmap2) {


        // Title and description given to the gallery entry; the returned string is the new entry's
        // content URI.
        String uri = MediaStore.Images.Media.insertImage(
                getActivity().getContentResolver(),
                bitmap2,
                "PicResize",
                "Image of PicResize"
        );
        // insertImage gives null when the gallery can't take the picture, e.g. storage is full.
        if (uri == null) {
            customtoast("Saving failed");
            return;
        }

        Uri file = Uri.parse(uri);
        // The preview is reloaded from the saved entry.
        Picasso.with(getContext()).load(file).fit().placeholder(R.drawable.ic_launcher_background).into(imgv);
        customtoast("Saved to "+file);
        Log.i("Imagesavedtogallery",uri);
    }
    public void showprogressbar() {

        // A new dialog is built on each Start press that has an image.
        progressBar = new ProgressDialog(getContext());
        progressBar.setCancelable(true);
        progressBar.setMessage("Image Compressing ...");
        progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressBar.setProgress(0);
        progressBar.setMax(100);
        progressBar.show();
        // Both counters must be reset, otherwise a second run would find progressBarStatus already
        // at 100, skip the loop and only wait before dismissing.
        progressBarStatus = 0;
        progressCount = 0;

        new Thread(new Runnable() {
            @Override
            public void run() {
                // With the values doOperation yields, the loop makes five passes of one second
                // each, then one more second passes before dismiss, about six seconds in all,
                // regardless of how long compressImage takes.
                while (progressBarStatus < 100) {

                    progressBarStatus = doOperation();

                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // Progress is set on the main thread through the handler; the value used is
                    // whatever progressBarStatus holds when the Runnable runs.
                    progressBarHandler.post(new Runnable() {
                        public void run() {
                            progressBar.setProgress(progressBarStatus);
                        }
                    });
                }

                if (progressBarStatus >= 100) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    progressBar.dismiss();
                }
            }
        }).start();
    }

    /**
     * progressCount is reset to 0 in showprogressbar. The function returns 10, 20, 30 and 40 when
     * the count reaches 1000, 2000, 3000 and 4000, then counts to 10001 and returns 100. Later
     * calls return 100 at once.
     */
    public int doOperation() {
        while (progressCount <= 10000) {
            progressCount++;
            if (progressCount == 1000) {
                return 10;
            } else if (progressCount == 2000) {
                return 20;
            } else if (progressCount == 3000) {
                return 30;
            } else if (progressCount == 4000) {
                return 40;
            }
        }
        return 100;
    }

    public void customtoast (String value){
        // Inflates the custom toast layout and puts the text into its customToastText view.
        View customToastroot = getLayoutInflater().inflate(R.layout.custom_toast_massage, null);
        TextView customToastTextView = customToastroot.findViewById(R.id.customToastText);
        customToastTextView.setText(value);
        // Uses the host activity's application context, so this only works while the fragment is
        // attached.
        Toast customtoast = new Toast(getActivity().getApplicationContext());
        customtoast.setView(customToastroot);
        customtoast.setDuration(Toast.LENGTH_LONG);
        // Centred on screen with no offset.
        customtoast.setGravity(Gravity.CENTER,0,0);
        customtoast.show();
    }
}
