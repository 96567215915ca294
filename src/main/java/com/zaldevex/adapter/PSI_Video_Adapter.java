/*
 * Shows a list of local video file paths as a grid of cards, each with the file's name and a Glide
 * thumbnail loaded from that file. The constructor reads the screen size once, and the view holder
 * uses it to size every card from a 1080x1920 reference, so cards scale with the screen. Tapping a
 * card opens PSI_Edit_Video with that path and position, then closes the hosting list screen.
 */
package com.zaldevex.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.elvovik.mypicstatus.PSI_Edit_Video;
import com.elvovik.mypicstatus.PSI_Video_List;
import com.elvovik.mypicstatus.R;

import java.io.File;
import java.util.ArrayList;

public class PSI_Video_Adapter extends RecyclerView.Adapter<PSI_Video_Adapter.MyViewHolder> {

    Context context;
    ArrayList<String> videoList;
    String[] filename;
    int screenwidth, screenheight;
    DisplayMetrics metrics;
    /**
     * Screen width and height are read here, before any holder is built, because the MyViewHolder
     * constructor needs them for sizing.
     */
    public PSI_Video_Adapter(Context context, ArrayList<String> videoList) {
        this.context = context;
        this.videoList = videoList;
        metrics = context.getResources().getDisplayMetrics();
        screenwidth = metrics.widthPixels;
        screenheight = metrics.heightPixels;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.psi_card_video, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        // Each entry of videoList is treated as a file path and is indexed directly by the adapter
        // position.
        File file=new File(videoList.get(position));
        // The title is the file's name.
        holder.tv_name.setText(file.getName());

        // Glide loads from the file's absolute path, so the thumbnail comes from the video file
        // itself rather than from a separate image.
        Glide.with(context).load(file.getAbsolutePath()).into(holder.img_thumb);

        // The listener captures the position passed at bind time, and both extras carry that
        // value.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i=new Intent(context,PSI_Edit_Video.class);
                i.putExtra("path",videoList.get(position));
                i.putExtra("position",position);
                // The cast requires the adapter's context to be a PSI_Video_List activity; any
                // other context throws ClassCastException here, after the edit screen has already
                // been started.
                context.startActivity(i);
                ((PSI_Video_List)context).finish();
            }
        });

    }

    @Override
    public int getItemCount() {
        return videoList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_name;
        ImageView img_thumb,img_edit;
        LinearLayout layout_text;
        RelativeLayout main;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            main = itemView.findViewById(R.id.main);
            tv_name = itemView.findViewById(R.id.tv_name);
            img_edit = itemView.findViewById(R.id.img_edit);
            img_thumb = itemView.findViewById(R.id.img_thumb);
            layout_text = itemView.findViewById(R.id.layout_text);

            // Sizes are scaled from a 1080x1920 reference screen
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) main.getLayoutParams();
            // Multiplying before dividing keeps integer precision: on a 720x1280 screen the card
            // is 510*720/1080 = 340 wide and 510*1280/1920 = 340 tall, whereas 510/1080 alone
            // would truncate to 0.
            params.width = 510 * screenwidth / 1080;
            params.height = 510 * screenheight / 1920;
            params.gravity = Gravity.CENTER;
            main.setLayoutParams(params);

            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) img_thumb.getLayoutParams();
            param.width = 510 * screenwidth / 1080;
            param.height = 510 * screenheight / 1920;
            param.addRule(RelativeLayout.CENTER_IN_PARENT);
            img_thumb.setLayoutParams(param);

            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) layout_text.getLayoutParams();
            params2.width = 510 * screenwidth / 1080;
            // The text strip keeps the card's width but gets a 110-unit height, for example
            // 110*1280/1920 = 73 pixels on a 720x1280 screen after truncation.
            params2.height = 110 * screenheight / 1920;
            params2.addRule(RelativeLayout.CENTER_IN_PARENT);
            layout_text.setLayoutParams(params2);

            LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) img_edit.getLayoutParams();
            // The edit icon is 75 units square on the reference screen, which gives 50x50 pixels
            // on 720x1280.
            params1.width = 75 * screenwidth / 1080;
            params1.height = 75 * screenheight / 1920;
            params1.gravity = Gravity.CENTER;
            img_edit.setLayoutParams(params1);

        }
    }

}
