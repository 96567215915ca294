/*
 * Shows background drawables from an int array of resource ids, marks the selected one with the
 * img1 overlay, and reports taps to the hosting activity. The selection is kept in the static
 * PSI_Utill.bg_pos. Each bind reads it and each click writes it, so the value outlives this
 * adapter instance. The constructor captures the screen pixel sizes, and every holder built later
 * scales its views from a 1080x1920 reference using them. The context must be a PSI_Edit_Text, or
 * the cast in the click handler throws.
 */
package com.zaldevex.adapter;

import android.content.Context;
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

public class PSI_BG_Adapter extends RecyclerView.Adapter<PSI_BG_Adapter.MyViewHolder> {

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
            // Multiplying before dividing keeps integer precision. On a 720x1280 screen this gives
            // 720*168/1080 = 112 wide and 1280*163/1920 = 108 high, since the fraction is
            // truncated.
            relativeParams.width = (screenwidth * 168) / 1080;
            relativeParams.height = (screenheight * 163) / 1920;
            relative.setLayoutParams(relativeParams);

            RelativeLayout.LayoutParams imgParams = (RelativeLayout.LayoutParams) img.getLayoutParams();
            imgParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            // The image is 8 reference units smaller in each direction than relative and img1,
            // which leaves a margin around it inside the centered overlay.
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


    int[] ic_bg;
    Context context;
    int screenwidth, screenheight;
    DisplayMetrics metrics;

    public PSI_BG_Adapter(Context context, int[] ic_bg) {
        this.context = context;
        this.ic_bg = ic_bg;

        // These values must be set here, before any holder exists, because MyViewHolder reads
        // screenwidth and screenheight from the outer instance.
        metrics = context.getResources().getDisplayMetrics();
        screenheight = metrics.heightPixels;
        screenwidth = metrics.widthPixels;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.psi_card_bg, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // Every branch sets the visibility explicitly. A recycled holder may still show the
        // overlay from a row that was selected earlier.
        if (PSI_Utill.bg_pos == position) {
            holder.img1.setVisibility(View.VISIBLE);
        } else {
            holder.img1.setVisibility(View.GONE);
        }
        holder.img.setImageResource(ic_bg[position]);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This shows the overlay at once. notifyDataSetChanged then rebinds every row, so
                // the previously selected row is hidden again through the check against bg_pos.
                holder.img1.setVisibility(View.VISIBLE);
                PSI_Utill.bg_pos = position;
                notifyDataSetChanged();

                ((PSI_Edit_Text) context).setBG(position);
            }
        });

    }

    @Override
    public int getItemCount() {
        // The count follows the array length. An empty array shows nothing, and a null array
        // throws here.
        return ic_bg.length;
    }
}
