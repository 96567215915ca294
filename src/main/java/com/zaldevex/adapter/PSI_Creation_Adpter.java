/*
 * Lists saved media given as path strings. Each row loads its thumbnail with Glide and is labelled
 * with the text after the last slash. Tapping a row starts PSI_Item_MyWork with the row position
 * and the path as extras, then finishes the host, which must therefore be a PSI_My_Video. The card
 * has a fixed pixel size, while the play icon scales with the screen.
 */
package com.zaldevex.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.elvovik.mypicstatus.PSI_Item_MyWork;
import com.elvovik.mypicstatus.PSI_My_Video;
import com.elvovik.mypicstatus.R;

import java.util.ArrayList;

public class PSI_Creation_Adpter extends RecyclerView.Adapter<PSI_Creation_Adpter.MyViewHolder> {

    public class MyViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        RelativeLayout rl_imagethumb;
        ImageView galleryImage, play_view, img_borderthumb;
        TextView mytext;

        public MyViewHolder(View view) {
            super(view);
            galleryImage = view.findViewById(R.id.ivVideoThumb);
            rl_imagethumb = view.findViewById(R.id.rl_imagethumb);
            cardView = view.findViewById(R.id.cardView);
            play_view = view.findViewById(R.id.play_view);
            img_borderthumb = view.findViewById(R.id.imageViewPlayThumb);
            mytext =view.findViewById(R.id.tvVideoTitle1);



            // This is a fixed 488x600 pixels with no scaling, so the card covers a different share
            // of the screen on each device.
            RelativeLayout.LayoutParams videoParams =
                    new RelativeLayout.LayoutParams(488, 600);
            videoParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            cardView.setLayoutParams(videoParams);

            // The display metrics are read again from context instead of from the outer screen
            // fields. On 720x1280 this gives 720*130/1080 = 86 by 1280*130/1920 = 86.
            RelativeLayout.LayoutParams imgborderParams = new RelativeLayout.LayoutParams((context.getResources().getDisplayMetrics().widthPixels * 130) / 1080,
                    (context.getResources().getDisplayMetrics().heightPixels * 130) / 1920);
            imgborderParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            play_view.setLayoutParams(imgborderParams);

        }
    }
    Context context;
    ArrayList<String> arr_lst1 = new ArrayList<>();
    ArrayList<String > mList;
    int screenwidth, screenheight;
    DisplayMetrics metrics;

    public PSI_Creation_Adpter(Context context, ArrayList<String> arr_lst1) {
        // The adapter keeps the caller's list reference and replaces the empty initial list. Later
        // changes by the caller show up only after a notify call.
        this.arr_lst1 = arr_lst1;
        this.context = context;



        metrics = context.getResources().getDisplayMetrics();
        screenheight = metrics.heightPixels;
        screenwidth = metrics.widthPixels;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.psi_single_album_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        Glide.with(context).load(arr_lst1.get(position)).into(holder.galleryImage);


        String thePath = arr_lst1.get(position);
        // lastIndexOf returns -1 when there is no slash, so +1 yields 0 and the whole string is
        // shown. For example, "/dir/clip.mp4" becomes "clip.mp4".
        String fileName = thePath.substring(thePath.lastIndexOf("/") + 1);
        holder.mytext.setText(fileName);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position goes as a String extra, so the receiver must read it as a string.
                // The host is finished right after startActivity.
                Intent i = new Intent(context, PSI_Item_MyWork.class);
                i.putExtra("position", String.valueOf(position));
                i.putExtra("filepath", arr_lst1.get(position));
                context.startActivity(i);
                ((PSI_My_Video) context).finish();
            }
        });
    }

    @Override
    public int getItemCount() {
        // The row count is the size of the path list at the moment the RecyclerView asks.
        return arr_lst1.size();
    }
}
