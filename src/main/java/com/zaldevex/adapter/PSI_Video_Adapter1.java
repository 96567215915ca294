/*
 * Shows a list of PSI_Model_online entries as a grid of cards, using the same card layout and
 * screen-scaled sizing as the local video list. Each card's name is the last segment of the
 * entry's path. Its thumbnail comes from images bundled in the app's thumb asset folder and is
 * matched to the row by position. The constructor lists that folder once, and each bind looks up
 * the thumbnail by index in that listing.
 */
package com.zaldevex.adapter;

import android.content.Context;
import android.media.MediaMetadataRetriever;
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
import com.elvovik.mypicstatus.PSI_Model_online;
import com.elvovik.mypicstatus.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class PSI_Video_Adapter1 extends RecyclerView.Adapter<PSI_Video_Adapter1.MyViewHolder>{

    Context context;
    ArrayList<PSI_Model_online> videoList;
    String[] filename;
    int screenwidth, screenheight;
    DisplayMetrics metrics;
    MediaMetadataRetriever mediaMetadataRetriever=new MediaMetadataRetriever();
    String[] thumbList;
    /**
     * This prefix turns an asset file name into a URI that Glide can load from the app's assets
     * folder.
     */
    String prepath="file:///android_asset/thumb/";
    String decode;
    /**
     * Screen size is read before any holder exists, because holder construction uses it for
     * sizing.
     */
    public PSI_Video_Adapter1(Context context, ArrayList<PSI_Model_online> videoList) {
        this.context = context;
        this.videoList = videoList;
        metrics = context.getResources().getDisplayMetrics();
        screenwidth = metrics.widthPixels;
        screenheight = metrics.heightPixels;

        // If listing fails, the stack trace is printed and thumbList stays null, but binding needs
        // it to be non-null.
        try {
            thumbList=context.getResources().getAssets().list("thumb");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.psi_card_video, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        File file=new File(videoList.get(position).getStrpath());

        // For example, "/storage/videos/clip.mp4" splits into "", "storage", "videos", "clip.mp4",
        // so lastWord is "clip.mp4"; a path with no slash yields the whole path.
        String[] parts = videoList.get(position).getStrpath().split("/"); // path segments
        String lastWord = parts[parts.length -1]; // last path segment, shown as the name
        String name = parts[0];

        // The thumbnail is chosen by row position from the asset listing, not from the entry's
        // path. So thumbList needs at least as many entries as videoList, and rows take thumbnails
        // in whatever order list returned them.
        Glide.with(context).load(prepath+thumbList[position]).into(holder.img_thumb);
        holder.tv_name.setText(lastWord);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
            // Sizes match the other video adapter: on a 1440x2560 screen the card is 510*1440/1080
            // = 680 wide and 510*2560/1920 = 680 tall.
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
            // The text strip is 110 units tall on the reference screen, which gives 146 pixels on
            // 1440x2560 after integer truncation.
            params2.height = 110 * screenheight / 1920;
            params2.addRule(RelativeLayout.CENTER_IN_PARENT);
            layout_text.setLayoutParams(params2);

            LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) img_edit.getLayoutParams();
            // The edit icon becomes 75*1440/1080 = 100 pixels wide and 75*2560/1920 = 100 pixels
            // tall on a 1440x2560 screen.
            params1.width = 75 * screenwidth / 1080;
            params1.height = 75 * screenheight / 1920;
            params1.gravity = Gravity.CENTER;
            img_edit.setLayoutParams(params1);

        }
    }
}
