/*
 * Shows one sample per font file name, each rendered in the typeface loaded from the assets fonts
 * folder, with img1 marking the chosen entry. Unlike the background and pattern lists, the
 * selection is the instance field pos and starts at 0, so a new adapter shows the first font as
 * chosen. A tap updates pos, rebinds every row, and passes the index to the host's setFontStyle,
 * so the host must be a PSI_Edit_Text.
 */
package com.zaldevex.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvovik.mypicstatus.PSI_Edit_Text;
import com.elvovik.mypicstatus.R;

public class PSI_FontStyle_Adapter extends RecyclerView.Adapter<PSI_FontStyle_Adapter.MyViewHolder> {

    public class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView img1, img;
        TextView tv_font;
        RelativeLayout main;

        public MyViewHolder(View view) {
            super(view);
            tv_font = view.findViewById(R.id.tv_font);
            main = view.findViewById(R.id.main);
            img1 = view.findViewById(R.id.img1);
            img = view.findViewById(R.id.img);


            // The parent of main is a LinearLayout, so its params are cast to that type and
            // centered with gravity rather than a RelativeLayout rule.
            LinearLayout.LayoutParams relativeParams = (LinearLayout.LayoutParams) main.getLayoutParams();
            relativeParams.width = (screenwidth * 168) / 1080;
            relativeParams.height = (screenheight * 163) / 1920;
            relativeParams.gravity = Gravity.CENTER;
            main.setLayoutParams(relativeParams);

            RelativeLayout.LayoutParams imgParams = (RelativeLayout.LayoutParams) img.getLayoutParams();
            imgParams.addRule(RelativeLayout.CENTER_IN_PARENT);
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

    String[] fontstyle;
    Context context;
    int screenwidth, screenheight;
    DisplayMetrics metrics;
    /**
     * This is index 0 by default. It is not shared with other adapters or restored, so each new
     * instance starts from the first font again.
     */
    int pos = 0;
    /**
     * This field only holds the path from the most recent bind and is overwritten for every row.
     */
    String ttf;

    public PSI_FontStyle_Adapter(Context context, String[] fontstyle) {
        this.context = context;
        this.fontstyle = fontstyle;

        metrics = context.getResources().getDisplayMetrics();
        screenheight = metrics.heightPixels;
        screenwidth = metrics.widthPixels;
    }

    @Override
    public int getItemCount() {
        return fontstyle.length;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        if (pos == position) {
            holder.img1.setVisibility(View.VISIBLE);
        } else {
            holder.img1.setVisibility(View.GONE);
        }

        // The name is taken relative to the assets fonts folder, so "x.ttf" becomes "fonts/x.ttf".
        // A new Typeface is created on every bind, including each rebind caused by
        // notifyDataSetChanged.
        ttf = "fonts/" + fontstyle[position];

        Typeface typeface = Typeface.createFromAsset(context.getAssets(), ttf);
        holder.tv_font.setTypeface(typeface);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When context is null, the tap changes nothing: no overlay, no pos update, no
                // callback.
                if (context != null) {

                    holder.img1.setVisibility(View.VISIBLE);
                    pos = position;
                    // Rebinding every row moves the overlay, because only the row equal to the new
                    // pos stays visible.
                    notifyDataSetChanged();
                    ((PSI_Edit_Text) context).setFontStyle(position);

                }
            }
        });
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.psi_card_font_style, parent, false);

        return new MyViewHolder(itemView);
    }
}
