/*
 * Shows pattern drawables from an int array of resource ids, using the same item layout as the
 * background list, and marks the selected one with img1. The selection lives in the static
 * PSI_Utill.ptn_pos, which is read on every bind and written on click. A tap rebinds all rows and
 * passes the index to setPattern on the host, which must be a PSI_Edit_Text. Screen pixel sizes
 * taken in the constructor feed the holder's scaling from a 1080x1920 reference.
 */
package com.zaldevex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.elvovik.mypicstatus.PSI_Edit_Text;
import com.elvovik.mypicstatus.PSI_Utill;
import com.elvovik.mypicstatus.R;

import java.util.ArrayList;

public class PSI_Pattern_Adapter extends RecyclerView.Adapter<PSI_Pattern_Adapter.MyViewHolder> {

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView img, img1;
        RelativeLayout relative;

        public MyViewHolder(View view) {
            super(view);
            img = view.findViewById(R.id.img);
            img1 = view.findViewById(R.id.img1);
            relative = view.findViewById(R.id.relative);

            RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) relative.getLayoutParams();
            relativeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            // On a 1440x2560 screen this is 1440*168/1080 = 224 wide and 2560*163/1920 = 217 high
            // after truncation.
            relativeParams.width = (screenwidth * 168) / 1080;
            relativeParams.height = (screenheight * 163) / 1920;
            relative.setLayoutParams(relativeParams);

            RelativeLayout.LayoutParams imgParams = (RelativeLayout.LayoutParams) img.getLayoutParams();
            imgParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            // This is smaller than the 168x163 frame, leaving a border around the pattern image.
            imgParams.width = (screenwidth * 160) / 1080;
            imgParams.height = (screenheight * 155) / 1920;
            img.setLayoutParams(imgParams);

            RelativeLayout.LayoutParams img1Params = (RelativeLayout.LayoutParams) img1.getLayoutParams();
            img1Params.addRule(RelativeLayout.CENTER_IN_PARENT);
            img1Params.width = (screenwidth * 168) / 1080;
            img1Params.height = (screenheight * 163) / 1920;
            img1.setLayoutParams(img1Params);
        }
    }

    ArrayList<Bitmap> bg_list = new ArrayList<>();
    int[] ic_pattern;
    Context context;
    int screenwidth, screenheight;
    DisplayMetrics metrics;

    public PSI_Pattern_Adapter(Context context, int[] ic_pattern) {
        this.context = context;
        this.ic_pattern = ic_pattern;

        // The screen fields must be set before onCreateViewHolder runs, because the holder
        // constructor reads them from this instance.
        metrics = context.getResources().getDisplayMetrics();
        screenheight = metrics.heightPixels;
        screenwidth = metrics.widthPixels;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout is shared with the background list, so psi_card_bg must keep the img, img1
        // and relative ids that the holder looks up.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.psi_card_bg, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // Visibility is set on both paths so that recycled holders drop an overlay left over from
        // an earlier selection.
        if (PSI_Utill.ptn_pos == position) {
            holder.img1.setVisibility(View.VISIBLE);
        } else {
            holder.img1.setVisibility(View.GONE);
        }
        holder.img.setImageResource(ic_pattern[position]);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ptn_pos is static and separate from bg_pos, so the pattern and background lists
                // each keep their own selection.
                holder.img1.setVisibility(View.VISIBLE);
                PSI_Utill.ptn_pos = position;
                notifyDataSetChanged();

                ((PSI_Edit_Text) context).setPattern(position);
            }
        });

    }

    @Override
    public int getItemCount() {
        // The count follows the pattern array length.
        return ic_pattern.length;
    }
}
