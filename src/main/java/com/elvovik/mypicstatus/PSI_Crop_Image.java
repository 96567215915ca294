/*
 * Shows the bitmap left in PSI_Edit_Video.gallery_bmp inside a crop view, lets the user rotate and
 * mirror it, and hands the cropped region to PSI_Image_Mask through the static croppedBMP.
 * onCreate sizes the buttons against a 1080x1920 reference screen and shows a blocking progress
 * dialog. It then posts the resize task, which fits the bitmap to the crop view and sizes the view
 * to match. Each rotate or flip replaces rotateBmp with a transformed copy, so the edits stack on
 * one another. A RESULT_OK from the mask screen is passed up and this screen closes.
 */
package com.elvovik.mypicstatus;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.theartofdev.edmodo.cropper.CropImageView;

public class PSI_Crop_Image extends AppCompatActivity {

    /**
     * Request code for the mask screen, matched again in onActivityResult so that only that
     * screen's result closes this one.
     */
    public static final int MASK_IMG = 303;
    CropImageView cropImageView;
    ImageView img_back, img_crop_done, img_rotate_left, img_rotate_right, img_flip;
    ProgressDialog progressDialog;
    DisplayMetrics metrics;
    int screenheight, screenwidth;
    /**
     * Static so the mask screen can read the crop without passing a bitmap through the Intent; it
     * is written only when the done button is tapped.
     */
    public static Bitmap croppedBMP;
    /**
     * Working bitmap that every transform reads and then replaces, so two right rotations give a
     * 180 degree turn.
     */
    Bitmap rotateBmp;
    Handler handler;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.psi_activity_crop_image);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        metrics = getResources().getDisplayMetrics();
        screenheight = metrics.heightPixels;
        screenwidth = metrics.widthPixels;


        cropImageView = findViewById(R.id.CropImageView);
        img_back = findViewById(R.id.img_back);
        img_crop_done = findViewById(R.id.img_crop_done);
        img_rotate_left = findViewById(R.id.img_rotate_left);
        img_rotate_right = findViewById(R.id.img_rotate_right);
        img_flip = findViewById(R.id.img_flip);

        LinearLayout.LayoutParams params_header = (LinearLayout.LayoutParams) img_back.getLayoutParams();
        // Integer math multiplies before dividing, so on a 720 px wide screen the width is
        // 720*60/1080 = 40 px rather than a fraction that truncates to 0.
        params_header.width = (screenwidth * 60 / 1080);
        params_header.height = (screenheight * 60 / 1920);
        img_back.setLayoutParams(params_header);
        // Both header icons share one params object, so they always get the same size.
        img_crop_done.setLayoutParams(params_header);

        LinearLayout.LayoutParams params_btn = (LinearLayout.LayoutParams) img_rotate_left.getLayoutParams();
        // 360/1080 is one third of the screen width for each of the three bottom buttons.
        params_btn.width = (screenwidth * 360 / 1080);
        params_btn.height = (screenheight * 190 / 1920);
        img_rotate_left.setLayoutParams(params_btn);
        img_rotate_right.setLayoutParams(params_btn);
        img_flip.setLayoutParams(params_btn);


        progressDialog = new ProgressDialog(PSI_Crop_Image.this);
        progressDialog.setMessage("Please Wait");
        progressDialog.setCancelable(false);
        // Not cancelable, so the user waits until the resize task dismisses it.
        progressDialog.show();

        // The edit screen must set its static bitmap before starting this activity; the transforms
        // below work on this reference.
        rotateBmp = PSI_Edit_Video.gallery_bmp;
        handler = new Handler();
        // bitmapResize reads the crop view's width and height, which are zero before the first
        // layout pass. The delay lets that pass run first.
        handler.postDelayed(new resize(), 500);


        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();

            }
        });

        img_crop_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The crop is taken from whatever bitmap is shown, so earlier rotations and flips
                // are part of it.
                croppedBMP = cropImageView.getCroppedImage();
                Intent mask_intent = new Intent(PSI_Crop_Image.this, PSI_Image_Mask.class);
                startActivityForResult(mask_intent, MASK_IMG);
            }
        });


        img_rotate_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Matrix matrix = new Matrix();
                // A negative angle in Android's Matrix turns counter-clockwise.
                matrix.postRotate(-90);
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(rotateBmp, rotateBmp.getWidth(), rotateBmp.getHeight(), true);
                // A 90 degree turn swaps the dimensions, so an 800x600 bitmap becomes 600x800; the
                // crop view keeps the layout size the resize task gave it.
                rotateBmp = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
                cropImageView.setImageBitmap(rotateBmp);
            }
        });
        img_rotate_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Matrix matrix = new Matrix();
                // On a fresh identity matrix, preRotate and postRotate give the same result, here
                // a clockwise quarter turn.
                matrix.preRotate(90);
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(rotateBmp, rotateBmp.getWidth(), rotateBmp.getHeight(), true);
                rotateBmp = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
                cropImageView.setImageBitmap(rotateBmp);

            }
        });

        img_flip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Matrix matrix = new Matrix();
                // Scaling x by -1 mirrors left to right; createBitmap shifts the result back into
                // view, so the size stays the same.
                matrix.preScale(-1.0f, 1.0f);
                rotateBmp = Bitmap.createBitmap(rotateBmp, 0, 0, rotateBmp.getWidth(),
                        rotateBmp.getHeight(), matrix, true);
                cropImageView.setImageBitmap(rotateBmp);
            }
        });

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, including a cancel from the mask screen, leaves this screen open for
        // another crop.
        if (requestCode == MASK_IMG && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Runs on the main thread through the Handler, which allows it to touch views.
     */
    public class resize implements Runnable {

        @Override
        public void run() {
            try {
                // Dismissed before the resize and the layout work, so a failure below (a crop view
                // not laid out yet has no size to fit) cannot leave the non-cancelable dialog on
                // screen.
                progressDialog.dismiss();
                if (rotateBmp != null) {
                    rotateBmp = bitmapResize(rotateBmp);
                }

                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) cropImageView.getLayoutParams();
                // The view is sized exactly to the fitted bitmap and centered, so the crop area
                // has no empty margins around the image.
                params.width = rotateBmp.getWidth();
                params.height = rotateBmp.getHeight();
                params.gravity = Gravity.CENTER;
                cropImageView.setLayoutParams(params);
                cropImageView.setImageBitmap(rotateBmp);

            } catch (Exception e) {

            }
        }
    }

    // Scales the bitmap to fit inside the crop view while keeping its aspect ratio
    public Bitmap bitmapResize(Bitmap bm) {

        // These are the crop view's current on-screen size; the fit below is computed against
        // them.
        int width = cropImageView.getWidth();
        int height = cropImageView.getHeight();

        int newWidth = -1;
        int newHeight = -1;
        int bmWidthActual = -1;
        int bmHeightActual = -1;

        Bitmap bmResult = null;
        bmWidthActual = bm.getWidth();
        bmHeightActual = bm.getHeight();

        // Landscape or square images are fitted to the view's width first, portrait images to its
        // height; integer division truncates each result.
        if (bmHeightActual <= bmWidthActual) {
            newWidth = width;
            // Example: a 1080x1200 view and a 4000x3000 bitmap give 1080 x (1080*3000/4000) =
            // 1080x810, which already fits.
            newHeight = ((width * bmHeightActual) / bmWidthActual);

            // Example: in a 1080x600 view the same bitmap gives a height of 810, which is too
            // tall, so the width becomes 1080*600/810 = 800 and the result is 800x600.
            if (newHeight > height) {
                newWidth = ((newWidth * height) / newHeight);
                newHeight = height;
            }
        } else {
            newHeight = height;
            // Example: a 3000x4000 bitmap in a 1080x1200 view gives 3000*1200/4000 = 900x1200.
            newWidth = ((bmWidthActual * height) / bmHeightActual);
            if (newWidth > width) {
                newHeight = ((newHeight * width) / newWidth);
                newWidth = width;
            }

        }


        bmResult = Bitmap.createScaledBitmap(bm, newWidth, newHeight, true);

        return bmResult;
    }
}
