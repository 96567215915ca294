/*
 * Recycler adapter for a list of category tiles, each showing an image decoded from the "categary"
 * asset folder. Tapping a tile stores its position in the static rowindex, rebinds every row and
 * calls popup on the host activity. The caller supplies the row count directly, and each bind
 * reads folder_bg_list at the same position. That list therefore needs at least itemCount entries.
 */
package com.elvovik.mypicstatus;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ParseException;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class PSI_Folder_Adapter extends RecyclerView.Adapter<PSI_Folder_Adapter.MyViewHolder> {

    private Context activity;
    /**
     * Static, so each new adapter overwrites the inflater that earlier instances stored.
     */
    private static LayoutInflater inflater = null;
    /**
     * Static and shared across adapter instances; it holds the last tapped position.
     */
    public static int rowindex;

    String[] folderlist;

    /**
     * Sets the row count on its own; a shorter folder_bg_list makes get() throw an exception that
     * the bind's IOException catch does not handle.
     */
    int itemCount;
    int ScreenHeight;
    int ScreenWidth;

    List<String> folder_bg_list;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView label, texttime;
        public ImageView img, confirmbtnid;
        public RelativeLayout confirmbtnlayout;
        RelativeLayout lineartext;

        public MyViewHolder(View view) {
            super(view);

            label = view.findViewById(R.id.textrawmusic);
            img = view.findViewById(R.id.ivmusic);
            confirmbtnlayout = view.findViewById(R.id.confirmbtnlayout);
            lineartext = view.findViewById(R.id.lineartext);
            confirmbtnid = view.findViewById(R.id.confirmbtnid);



            // Sized from the screen against a 1080x1920 reference, e.g. 720x1280 gives
            // 720*488/1080 = 325 by 1280*643/1920 = 428 px.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(activity.getResources().getDisplayMetrics().widthPixels * 488 / 1080,
                    activity.getResources().getDisplayMetrics().heightPixels * 643 / 1920);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            img.setLayoutParams(params);
        }
    }

    public PSI_Folder_Adapter(Context activityContext, String[] folderlist, int itemCount,
                              List<String> folder_bg_list) {
        this.activity = activityContext;
        this.itemCount = itemCount;
        this.folderlist = folderlist;
        this.folder_bg_list = folder_bg_list;
        inflater = (LayoutInflater) activityContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        WindowManager mWinMgr = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Display display = mWinMgr.getDefaultDisplay();
        display.getMetrics(displaymetrics);

        ScreenHeight = displaymetrics.heightPixels;
        ScreenWidth = displaymetrics.widthPixels;
    }

    public void updateResults() {
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public PSI_Folder_Adapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.psi_folder_raw, parent, false);
        return new PSI_Folder_Adapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        final View view = holder.itemView;


        try {
            // The asset is decoded on every bind, with no cache.
            holder.img.setImageBitmap(getBitmapFromAsset("categary", folder_bg_list.get(position)));
        } catch (IOException e) {
            e.printStackTrace();
        }

        holder.lineartext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rowindex = position;
                // Rebinds all rows after storing the tapped position.
                notifyDataSetChanged();
                // The context must be a PSI_Video_List; any other context makes this cast throw.
                PSI_Video_List videoList = (PSI_Video_List) activity;
                videoList.popup(position);
            }
        });

    }

    private Bitmap getBitmapFromAsset(String Dir, String strName)
            throws IOException {
        AssetManager assetManager = activity.getAssets();
        InputStream istr = null;
        try {
            // The path is folder/name; on an open failure the stack trace is printed and istr
            // stays null.
            istr = assetManager.open(Dir + "/" + strName);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Bitmap bitmap = BitmapFactory.decodeStream(istr);
        // An IOException from close propagates to the catch in onBindViewHolder.
        if (istr != null) istr.close();
        return bitmap;
    }


    @Override
    public int getItemCount() {
        return itemCount;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id.
        return position;
    }

    /**
     * Formats minutes and leftover seconds, e.g. 125000 ms gives 2 min and 125-120 = 5 s, so
     * "02:05"; minutes are not wrapped, so 3725000 ms gives "62:05".
     */
    public static String formatTimeUnit(long millis) throws ParseException {

        return String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(millis),
                TimeUnit.MILLISECONDS.toSeconds(millis) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
    }


}
