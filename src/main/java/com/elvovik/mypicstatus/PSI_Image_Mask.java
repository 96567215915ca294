/*
 * Lets the user pick one of nine shape masks for the picture in PSI_Crop_Image.croppedBMP and
 * previews the result. onCreate decodes the mask drawables into bmpMask and passes them, with the
 * matching icons, to a PSI_Mask_Adapter. setMask(position) stretches the chosen mask to the
 * photo's size and cuts the photo to it. The outcome is left in the static maskbmp. Done returns
 * RESULT_OK with either the masked picture or, if nothing was chosen, an unmasked bitmap of the
 * photo; back returns RESULT_CANCELED.
 */
package com.elvovik.mypicstatus;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaldevex.adapter.PSI_Mask_Adapter;

import java.util.ArrayList;

public class PSI_Image_Mask extends AppCompatActivity {

    ImageView img_back, img_done, img_none;
    RecyclerView rcv_mask;
    RelativeLayout relative_bottom;
    ImageView img_main;
    /**
     * The output of this screen, public and static so it outlives the activity; set by setMask,
     * img_none and img_done.
     */
    public static Bitmap maskbmp;
    ArrayList<Bitmap> bmpMask = new ArrayList<>();
    Bitmap bmp;
    DisplayMetrics metrics;
    int screenheight, screenwidth;

    /**
     * mask_arr and shape_arr are parallel: icon i given to the adapter matches bmpMask entry i,
     * which is decoded from mask_arr[i].
     */
    int[] mask_arr = {R.drawable.mask_1, R.drawable.mask_2, R.drawable.mask_3, R.drawable.mask_4, R.drawable.mask_5, R.drawable.mask_6, R.drawable.mask_7, R.drawable.mask_8, R.drawable.mask_9};
    int[] shape_arr = {R.drawable.ic_mask1, R.drawable.ic_mask2, R.drawable.ic_mask3, R.drawable.ic_mask4, R.drawable.ic_mask5, R.drawable.ic_mask6, R.drawable.ic_mask7, R.drawable.ic_mask8, R.drawable.ic_mask9};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.psi_activity_image_mask);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        metrics = getResources().getDisplayMetrics();
        screenheight = metrics.heightPixels;
        screenwidth = metrics.widthPixels;

        rcv_mask = findViewById(R.id.rcv_mask);
        relative_bottom = findViewById(R.id.relative_bottom);
        img_main = findViewById(R.id.img_main);
        img_back = findViewById(R.id.img_back);
        img_done = findViewById(R.id.img_done);
        img_none = findViewById(R.id.img_none);

        // img_back and img_done share one params object, 60/1080 of the width by 60/1920 of the
        // height, e.g. 40 by 40 pixels on a 720 by 1280 screen.
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) img_back.getLayoutParams();
        param.width = screenwidth * 60 / 1080;
        param.height = screenheight * 60 / 1920;
        img_back.setLayoutParams(param);
        img_done.setLayoutParams(param);
        RelativeLayout.LayoutParams param_img = (RelativeLayout.LayoutParams) img_none.getLayoutParams();
        // On 720 by 1280 this gives 93 by 93 pixels (100800/1080 and 179200/1920, truncated).
        param_img.width = screenwidth * 140 / 1080;
        param_img.height = screenheight * 140 / 1920;
        param_img.addRule(RelativeLayout.CENTER_IN_PARENT);
        img_none.setLayoutParams(param_img);

        bmp = PSI_Crop_Image.croppedBMP;
        // A mask chosen on an earlier visit belongs to another picture.
        maskbmp = null;
        img_main.setImageBitmap(bmp);
        // Masks are decoded before the adapter is built, because the adapter receives the bmpMask
        // list itself.
        getMaskBmp();
        PSI_Mask_Adapter adapter = new PSI_Mask_Adapter(PSI_Image_Mask.this, shape_arr, bmpMask);
        rcv_mask.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(PSI_Image_Mask.this, LinearLayoutManager.HORIZONTAL, false);
        rcv_mask.setLayoutManager(layoutManager);

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        img_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // maskbmp is cleared in onCreate, so only a mask chosen on this visit counts here.
                if (maskbmp == null) {
                    maskbmp = Bitmap.createScaledBitmap(bmp, bmp.getWidth(), bmp.getHeight(), false);
                    img_main.setImageBitmap(bmp);
                }
                setResult(RESULT_OK);
                finish();
            }
        });

        img_none.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Choosing no mask makes maskbmp a same-size bitmap of the photo and returns the
                // preview to the plain photo, undoing an earlier setMask.
                maskbmp = Bitmap.createScaledBitmap(bmp, bmp.getWidth(), bmp.getHeight(), false);
                img_main.setImageBitmap(bmp);
            }
        });

    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Reports a cancel the same way img_back does.
        setResult(RESULT_CANCELED);
        finish();
    }

    public void getMaskBmp() {


        // Clearing first keeps the list at exactly nine entries if this runs more than once.
        bmpMask.clear();
        for (int i = 0; i < mask_arr.length; i++) {
            System.gc();
            bmpMask.add(BitmapFactory.decodeResource(getResources(), mask_arr[i]));
        }
    }

    public void setMask(int position) {

        // The mask is stretched, not cropped, to the photo's exact size, so masking's canvas
        // matches the photo and the photo is drawn whole. position must be 0 to 8.
        Bitmap scaledMask = Bitmap.createScaledBitmap(bmpMask.get(position), bmp.getWidth(), bmp.getHeight(), false);
        maskbmp = masking(bmp, scaledMask);
        img_main.setImageBitmap(maskbmp);
    }

    /**
     * The photo is drawn first, as the destination. DST_IN then keeps each photo pixel scaled by
     * the mask's alpha at that spot, so opaque mask areas keep the photo, transparent ones clear
     * it and half-transparent ones fade it. The result takes the mask's size.
     */
    private static Bitmap masking(Bitmap photo, Bitmap mask) {
        Bitmap bmOverlay = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmOverlay);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(photo, 0, 0, null);
        canvas.drawBitmap(mask, 0, 0, paint);
        paint.setXfermode(null);
        return bmOverlay;
    }
}
