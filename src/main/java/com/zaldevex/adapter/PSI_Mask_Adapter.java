/*
 * Shows mask shape drawables from shape_arr and forwards a tap's position to setMask on the host,
 * which must be a PSI_Image_Mask. The row count comes from the bmp list, while the images come
 * from shape_arr. So bmp.size() must not exceed shape_arr.length, or binding indexes past the
 * array. The bitmaps themselves are never drawn here, and no selection is tracked.
 */
package com.zaldevex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.elvovik.mypicstatus.PSI_Image_Mask;
import com.elvovik.mypicstatus.R;

import java.util.ArrayList;

public class PSI_Mask_Adapter extends RecyclerView.Adapter<PSI_Mask_Adapter.MyViewHolder> {


    int[] shape_arr;
    Context context;
    ArrayList<Bitmap> bmp = new ArrayList<>();
    DisplayMetrics metrics;
    int screenwidth, screenheight;

    public PSI_Mask_Adapter(Context context, int[] shape_arr, ArrayList<Bitmap> bmp) {
        this.context = context;
        // The initial empty list is replaced by the caller's list, whose size then decides the row
        // count.
        this.bmp = bmp;
        this.shape_arr = shape_arr;

        metrics = context.getResources().getDisplayMetrics();
        screenheight = metrics.heightPixels;
        screenwidth = metrics.widthPixels;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.psi_card_mask, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // The shape for this row is taken by the same index that bmp counts.
        holder.img_mask.setImageResource(shape_arr[position]);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((PSI_Image_Mask) context).setMask(position);
            }
        });


    }

    @Override
    public int getItemCount() {
        // The count comes from bmp, not shape_arr. Extra shapes beyond bmp.size() are never shown.
        return bmp.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout relative_mask;
        ImageView img_mask;

        public MyViewHolder(View view) {
            super(view);

            relative_mask = view.findViewById(R.id.relative_mask);
            img_mask = view.findViewById(R.id.img_mask);

            // relative_mask sits in a LinearLayout, so it is centered by gravity. The inner image
            // uses a RelativeLayout rule instead.
            LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) relative_mask.getLayoutParams();
            // 140 reference units. On 720x1280 this gives 720*140/1080 = 93 by 1280*140/1920 = 93,
            // the same size as the image inside it.
            params1.width = screenwidth * 140 / 1080;
            params1.height = screenheight * 140 / 1920;
            params1.gravity = Gravity.CENTER;
            relative_mask.setLayoutParams(params1);

            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) img_mask.getLayoutParams();
            params2.width = screenwidth * 140 / 1080;
            params2.height = screenheight * 140 / 1920;
            params2.addRule(RelativeLayout.CENTER_IN_PARENT);
            img_mask.setLayoutParams(params2);

        }
    }


}
