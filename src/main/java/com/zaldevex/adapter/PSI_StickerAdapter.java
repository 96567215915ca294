/*
 * Shows sticker bitmaps from a list, each inside a square cell one third of the screen width wide.
 * A tap on the image, not on the whole cell, passes the position to getSticker on the host, which
 * must be a PSI_Stickers. The constructor captures the screen sizes that each holder reads for its
 * layout.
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

import com.elvovik.mypicstatus.PSI_Stickers;
import com.elvovik.mypicstatus.R;

import java.util.ArrayList;

public class PSI_StickerAdapter extends RecyclerView.Adapter<PSI_StickerAdapter.MyViewHolder> {

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView img_sticker;
        RelativeLayout relative_main;

        public MyViewHolder(View view) {
            super(view);
            relative_main = view.findViewById(R.id.relative_main);
            img_sticker = view.findViewById(R.id.img_sticker);

            LinearLayout.LayoutParams relativeParams = (LinearLayout.LayoutParams) relative_main.getLayoutParams();
            // Both sides come from the width, so the cell is square. On a 1080-wide screen it is
            // 360x360.
            relativeParams.width = screenwidth / 3;
            relativeParams.height = screenwidth / 3;
            relativeParams.gravity = Gravity.CENTER;
            relative_main.setLayoutParams(relativeParams);


            RelativeLayout.LayoutParams imgParams = (RelativeLayout.LayoutParams) img_sticker.getLayoutParams();
            // The width and height scale separately. On 1080x2340 the image is 200 wide but
            // 2340*200/1920 = 243 high, so it is not square there.
            imgParams.width = (screenwidth * 200) / 1080;
            imgParams.height = (screenheight * 200) / 1920;
            imgParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            img_sticker.setLayoutParams(imgParams);

        }
    }


    ArrayList<Bitmap> stickerBMP = new ArrayList<>();
    Context context;
    int screenwidth, screenheight;
    DisplayMetrics metrics;

    public PSI_StickerAdapter(Context context, ArrayList<Bitmap> stickerBMP) {
        this.context = context;
        this.stickerBMP = stickerBMP;

        metrics = context.getResources().getDisplayMetrics();
        screenheight = metrics.heightPixels;
        screenwidth = metrics.widthPixels;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.psi_card_sticker, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // The list is indexed directly by position, so its entries must stay in step with
        // getItemCount.
        holder.img_sticker.setImageBitmap(stickerBMP.get(position));

        // The listener sits on img_sticker, so taps on the cell area around the image do nothing.
        holder.img_sticker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((PSI_Stickers) context).getSticker(position);
            }
        });

    }

    @Override
    public int getItemCount() {
        // The count is the size of the caller's bitmap list.
        return stickerBMP.size();
    }
}
