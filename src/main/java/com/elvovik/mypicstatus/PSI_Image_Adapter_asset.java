/*
 * Fills a RecyclerView with cards for a list of asset paths. Each row shows a thumbnail loaded
 * from the app's assets and a title taken from the last segment of its path. A tap on the
 * thumbnail, the play-thumb image or the edit button passes the row's index, path and flag to
 * popup_asset of one PSI_ImageActivity instance. topics and thumb are parallel lists read by the
 * same position. The view fields are shared by the whole adapter: the holder constructor sizes the
 * views it finds, and onBindViewHolder finds them again in the holder being bound before filling
 * them.
 */
package com.elvovik.mypicstatus;

import android.content.Context;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

public class PSI_Image_Adapter_asset extends RecyclerView.Adapter<PSI_Image_Adapter_asset.MyViewHolder> {

    /**
     * Rows shown; getItemCount counts this list. The constructor copies the caller's elements into
     * it, so later changes to the caller's list don't reach it.
     */
    ArrayList<PSI_Model_online> topics = new ArrayList<PSI_Model_online>();
    /**
     * Thumbnail paths by row index. Unlike topics, the constructor keeps the caller's list itself,
     * so changes made through that list show here.
     */
    ArrayList<PSI_Model_online> thumb = new ArrayList<PSI_Model_online>();
    private static LayoutInflater inflater = null;
    private Context activity;
    int ScreenHeight, ScreenWidth;
    RelativeLayout bottom;
    CardView cardView;
    RelativeLayout rl_imagethumb;
    ImageView img_border;
    ImageView play_view;
    ImageView img_borderthumb;
    ImageView edit;
    public static int rowindex;
    File myDir;
    /**
     * Every click listener in onBindViewHolder calls this one instance, created in the constructor
     * and used for all rows.
     */
    PSI_ImageActivity imageActivity;

    public PSI_Image_Adapter_asset(Context activity,ArrayList<PSI_Model_online> videos,ArrayList<PSI_Model_online> thumbs) {

        this.activity = activity;
        thumb=thumbs;
        this.topics.addAll(videos);
        this.inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //Get screen Size
        DisplayMetrics matrics = new DisplayMetrics();
        WindowManager window = (WindowManager) this.activity.getSystemService(Context.WINDOW_SERVICE);
        window.getDefaultDisplay().getMetrics(matrics);
        ScreenHeight = matrics.heightPixels;
        ScreenWidth = matrics.widthPixels;

        imageActivity=new PSI_ImageActivity();
    }

    TextView tvVideoTitle;

    public void updateResults() {
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.psi_card_video_asset, parent, false);

        return new MyViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        try {
            View v = holder.itemView;

            // Views of the holder being bound, not of the last one created
            img_border = v.findViewById(R.id.ivVideoThumb);
            img_borderthumb = v.findViewById(R.id.imageViewPlayThumb);
            edit = v.findViewById(R.id.edit);
            tvVideoTitle = v.findViewById(R.id.tvVideoTitle1);

            // The title is the text after the last '/', e.g. "frames/f1.png" gives "f1.png"; a
            // path with no '/' is used whole.
            String[] values = topics.get(position).getStrpath().split("/");
            final String photoName = values[values.length - 1];


            String[] values1 = topics.get(position).getStrpath().split("/");
            String proimagepath = values1[values1.length - 1];





            edit.setVisibility(View.VISIBLE);

            String videopath = topics.get(position).getStrpath().toString();

            // Indexed by the same position as topics. If thumb is shorter, get throws and the
            // catch below ends the bind, leaving this row's thumbnail and title unset.
            String thumbpath = thumb.get(position).getStrpath().toString();

            Glide.with(activity).load(Uri.parse("file:///android_asset/"+thumbpath)).into(img_border);
            Log.d("pathh",topics.get(position).getStrpath());

            tvVideoTitle.setText(photoName);
            // All three listeners do the same thing, so a tap on the thumbnail, its overlay or the
            // edit button opens the same popup for this row, using the position captured at bind
            // time.
            edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    imageActivity.popup_asset(activity,position,topics.get(position).getStrpath(),topics.get(position).getflag());

                }
            });
            img_border.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    imageActivity.popup_asset(activity,position,topics.get(position).getStrpath(),topics.get(position).getflag());

                }
            });
            img_borderthumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    imageActivity.popup_asset(activity,position,topics.get(position).getStrpath(),topics.get(position).getflag());

                }
            });

        } catch (Exception c) {


        }


    }

    @Override
    public int getItemCount() {
        return topics.size();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {


        public MyViewHolder(View v) {
            super(v);

            cardView = v.findViewById(R.id.cardView);
            rl_imagethumb = v.findViewById(R.id.rl_imagethumb);
            img_border = v.findViewById(R.id.ivVideoThumb);
            tvVideoTitle = v.findViewById(R.id.tvVideoTitle1);
            play_view = v.findViewById(R.id.play_view);
            img_borderthumb = v.findViewById(R.id.imageViewPlayThumb);
            edit = v.findViewById(R.id.edit);

            bottom = v.findViewById(R.id.bottom);

            // popuplayout sizes whatever the shared edit field holds, so it must run after edit is
            // assigned above from this holder's view.
            popuplayout();

            // Both thumbnail images share one params object of a fixed 488 by 600 pixels, centred
            // horizontally whatever the screen; the card gets an equal but separate one.
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(488, 600);
            p.addRule(RelativeLayout.CENTER_HORIZONTAL);
            img_border.setLayoutParams(p);
            img_borderthumb.setLayoutParams(p);

            RelativeLayout.LayoutParams pvv = new RelativeLayout.LayoutParams(488, 600);
            pvv.addRule(RelativeLayout.CENTER_HORIZONTAL);
            cardView.setLayoutParams(pvv);


            // The play icon is 130 px on a 1080 by 1920 screen and scales from there; on 720 by
            // 1280 it gets 720*130/1080 = 86 by 1280*130/1920 = 86 pixels after integer division.
            RelativeLayout.LayoutParams imgPlay = new RelativeLayout.LayoutParams(
                    activity.getResources().getDisplayMetrics().widthPixels * 130 / 1080,
                    activity.getResources().getDisplayMetrics().heightPixels * 130 / 1920);
            imgPlay.addRule(RelativeLayout.CENTER_IN_PARENT);
            play_view.setLayoutParams(imgPlay);
        }
    }


    /**
     * Sizes the edit button relative to a 1080 by 1920 screen: 120 by 52 pixels there, 80 by 34 on
     * 720 by 1280.
     */
    void popuplayout() {


        RelativeLayout.LayoutParams rel = new RelativeLayout.LayoutParams(activity.getResources().getDisplayMetrics().widthPixels * 120 / 1080,
                activity.getResources().getDisplayMetrics().heightPixels * 52 / 1920);
        rel.addRule(RelativeLayout.CENTER_IN_PARENT);
        edit.setLayoutParams(rel);


    }

    @Override
    public long getItemId(int position) {
        return position;
    }


}
