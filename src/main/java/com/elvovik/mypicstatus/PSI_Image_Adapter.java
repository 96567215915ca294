/*
 * Recycler adapter for online templates stored in four parallel lists (topics, thumb, frame, mask)
 * that share one position index. topics sets the count, so the other three lists need at least as
 * many entries. Each bind checks whether the template file already exists in the app's hidden
 * download folder for PSI_ImageActivity.title, then shows edit and play buttons or a download
 * button to match. A download tap records the card in currentHolder and starts the download
 * through popup_online; the activity later reports back through updateDownload and setVisible,
 * which act on that card alone. Edit shows an interstitial when one is ready and then calls setPic
 * on the host activity.
 */
package com.elvovik.mypicstatus;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class PSI_Image_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context activity;

    private static LayoutInflater inflater = null;
    public static int rowindex;

    /**
     * topics is copied into the adapter's own list, while thumb, frame and mask keep the caller's
     * list references.
     */
    ArrayList<PSI_Model_online> topics = new ArrayList<>();
    InterstitialAd interstitialAd;
    ArrayList<PSI_Model_online> thumb = new ArrayList<>();
    ArrayList<PSI_Model_online> mask = new ArrayList<>();
    ArrayList<PSI_Model_online> frame = new ArrayList<>();
    /**
     * Position of the download in progress, with -1 meaning none; edit, play and setVisible reset
     * it.
     */
    int downloading = -1;
    private int dowloadpercent = 0;
    File myDir;
    int ScreenHeight;
    int ScreenWidth;
    /**
     * Holder from the latest download tap; updateDownload and setVisible dereference it, so they
     * must only run after such a tap.
     */
    MyViewHolder currentHolder;

    PSI_ImageActivity imageActivity;

    public PSI_Image_Adapter(Context activity,
                             ArrayList<PSI_Model_online> topics, ArrayList<PSI_Model_online> thumb,
                             ArrayList<PSI_Model_online> frame, ArrayList<PSI_Model_online> mask) {
        this.activity = activity;
        this.thumb = thumb;
        this.frame = frame;
        this.mask = mask;
        this.topics.addAll(topics);
        inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        WindowManager mWinMgr = (WindowManager) this.activity.getSystemService(Context.WINDOW_SERVICE);
        Display display = mWinMgr.getDefaultDisplay();
        display.getMetrics(displaymetrics);

        ScreenHeight = displaymetrics.heightPixels;
        ScreenWidth = displaymetrics.widthPixels;


        // Stable ids here rest on getItemId returning the position.
        setHasStableIds(true);
        downloading = -1;
        dowloadpercent = 0;
        // Made with new rather than taken from the host, so popup_online gets the context as an
        // argument.
        imageActivity = new PSI_ImageActivity();
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflaterr = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View e12 = inflaterr.inflate(R.layout.psi_card_video1, parent, false);

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.psi_card_video1, parent, false);
        // Each holder creation requests a fresh interstitial and replaces the field, so edit taps
        // use the latest ad object.
        loadInterstitial();
        return new PSI_Image_Adapter.MyViewHolder(itemView);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holders, final int position) {
        try {

            final MyViewHolder viewHolder = (MyViewHolder) holders;
            final View view = holders.itemView;

            // The last path segment, e.g. "a/b/clip.mp4" gives "clip.mp4", serves as both the
            // local file name and the card title.
            String[] splited = topics.get(position).getStrpath().split("/");
            final String lastOne = splited[splited.length - 1];

            String[] splited1 = thumb.get(position).getStrpath().split("/");
            String lastOnethmb = splited1[splited1.length - 1];


            final String Path = Environment.getExternalStorageDirectory() + File.separator
                    + activity.getResources().getString(R.string.app_folder_name) + "/.downloadvideo1/" + PSI_ImageActivity.title + "/"
                    + lastOne;


            File myFile1 = new File(Path);
            // When the file is missing, play_view keeps the visibility it had before.
            if (myFile1.exists()) {
                viewHolder.play_view.setVisibility(View.VISIBLE);
                viewHolder.edit.setVisibility(View.VISIBLE);
                viewHolder.download.setVisibility(View.GONE);

            } else {
                viewHolder.download.setVisibility(View.VISIBLE);
                viewHolder.edit.setVisibility(View.GONE);
            }
            String link = topics.get(position).getStrpath().toString();
            String linkthumb = thumb.get(position).getStrpath().toString();
            String linkframe = frame.get(position).getStrpath().toString();
            String linkmask = mask.get(position).getStrpath().toString();
            // Picasso loads the thumbnail URL into the card image asynchronously.
            Picasso.get().load(linkthumb).into(viewHolder.img_border);


            Log.d("pathh", topics.get(position).getStrpath());


            viewHolder.tvVideoTitle.setText(lastOne);
            viewHolder.edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When an ad is ready, setPic waits for it to close; otherwise setPic is
                    // called right away.
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                downloading = -1;
                                String Path = Environment.getExternalStorageDirectory() + File.separator
                                        + activity.getResources().getString(R.string.app_folder_name) + "/.downloadvideo1/" + PSI_ImageActivity.title + "/"
                                        + lastOne;
                                File myFile = new File(Path);
                                ((PSI_ImageActivity) activity).setPic(position, topics.get(position).getStrpath(),
                                        frame.get(position).getStrpath(), mask.get(position).getStrpath(),
                                        false);
                            }
                        });
                        interstitialAd.show();
                    } else {
                        downloading = -1;


                        String Path = Environment.getExternalStorageDirectory() + File.separator
                                + activity.getResources().getString(R.string.app_folder_name) + "/.downloadvideo1/" + PSI_ImageActivity.title + "/"
                                + lastOne;

                        File myFile = new File(Path);


                        ((PSI_ImageActivity) activity).setPic(position, topics.get(position).getStrpath(),
                                frame.get(position).getStrpath(), mask.get(position).getStrpath(),
                                false);

                    }


                }
            });
            viewHolder.play_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    downloading = -1;


                    String Path = Environment.getExternalStorageDirectory() + File.separator
                            + activity.getResources().getString(R.string.app_folder_name) + "/.downloadvideo1/" + PSI_ImageActivity.title + "/"
                            + lastOne;

                    File myFile = new File(Path);
                    // Existence is checked again at tap time, because the download may have
                    // finished or failed since the last bind.
                    if (myFile.exists())
                    {
                        ((PSI_ImageActivity) activity).setPic(position, topics.get(position).getStrpath(),
                                frame.get(position).getStrpath(), mask.get(position).getStrpath(),
                                false);
                    } else {
                        Toast.makeText(activity, "Please Download Video first", Toast.LENGTH_SHORT).show();
                    }


                }
            });
            viewHolder.download.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("SetTextI18n")
                @Override
                public void onClick(View v) {
                    try {


                        // The static flag is false while another download is running, so only one
                        // download runs at a time.
                        if (PSI_ImageActivity.down) {
                            downloading = position;
                            viewHolder.download.setVisibility(View.GONE);
                            viewHolder.play_view.setVisibility(View.GONE);
                            viewHolder.circularProgressBar1.setVisibility(View.VISIBLE);
                            viewHolder.percentage.setVisibility(View.VISIBLE);
                            // Stored before the download starts, so progress callbacks can find
                            // this card.
                            currentHolder = viewHolder;
                            String video_path = topics.get(position).getStrpath();
                            String framePath = frame.get(position).getStrpath();
                            String maskPath = mask.get(position).getStrpath();
                            boolean online = topics.get(position).getflag();
                            // The adapter's context is passed in explicitly rather than taken from
                            // imageActivity.
                            imageActivity.popup_online(activity, position, video_path, framePath, maskPath, online);
                        } else {
                            Toast.makeText(activity, "Status downloading already in progress..", Toast.LENGTH_SHORT).show();
                        }


                    } catch (Exception e) {
                        Log.e("mylog", String.valueOf(e));
                    }
                }
            });

        } catch (Exception e) {
        }
    }

    /**
     * Called when a download completes; it swaps the progress views for edit and play on
     * currentHolder and always returns true.
     */
    public boolean setVisible() {

        currentHolder.circularProgressBar1.setVisibility(View.GONE);
        currentHolder.percentage.setVisibility(View.GONE);
        currentHolder.edit.setVisibility(View.VISIBLE);
        currentHolder.play_view.setVisibility(View.VISIBLE);
        downloading = -1;

        return true;
    }


    @Override
    public int getItemCount() {
        // The count comes only from topics.
        return topics.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Every position gets its own view type, so a holder is only reused at its own position; each
     * new position creates a holder and requests an ad.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView img_border, img_borderthumb, play_view, edit, download;
        CardView cardView;
        CircleProgressBar circularProgressBar1;
        TextView tvVideoTitle, percentage;
        RelativeLayout rl_imagethumb, bottom;


        public MyViewHolder(View view) {
            super(view);

            circularProgressBar1 = view.findViewById(R.id.circularProgress);
            download = view.findViewById(R.id.downloadbtn);
            rl_imagethumb = view.findViewById(R.id.rl_imagethumb);
            cardView = view.findViewById(R.id.cardView);
            img_border = view.findViewById(R.id.ivVideoThumb);
            tvVideoTitle = view.findViewById(R.id.tvVideoTitle1);
            percentage = view.findViewById(R.id.percentage);
            play_view = view.findViewById(R.id.play_view);
            img_borderthumb = view.findViewById(R.id.imageViewPlayThumb);
            edit = view.findViewById(R.id.edit);
            bottom = view.findViewById(R.id.bottom);
            tvVideoTitle.setSelected(true);

            PSI_Help.setSize(bottom, 1080, 98, true);

            // Square on a 1080x1920 screen (130x130 px), with width and height scaled separately
            // on other screens.
            RelativeLayout.LayoutParams playParams = new RelativeLayout.LayoutParams(activity.getResources().getDisplayMetrics().widthPixels * 130 / 1080,
                    activity.getResources().getDisplayMetrics().heightPixels * 130 / 1920);
            playParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            play_view.setLayoutParams(playParams);


            // Fixed pixel size, unlike the screen-scaled play button.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(488, 600);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            cardView.setLayoutParams(params);

        }
    }

    /**
     * Takes a percentage; 42 shows "42 %" on the progress bar and hides the three buttons.
     */
    public void updateDownload(int i) {
        dowloadpercent = i;

        // At 100 or more, edit and play come back while the progress bar and label stay visible
        // until setVisible hides them.
        if (dowloadpercent >= 100) {
            currentHolder.edit.setVisibility(View.VISIBLE);
            currentHolder.play_view.setVisibility(View.VISIBLE);


        } else {


            currentHolder.circularProgressBar1.setProgress(dowloadpercent);
            currentHolder.percentage.setText(dowloadpercent + " %");
            currentHolder.play_view.setVisibility(View.GONE);
            currentHolder.edit.setVisibility(View.GONE);
            currentHolder.download.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a new InterstitialAd each call, with the request supplied by ConsentSDK for this
     * context.
     */
    private void loadInterstitial() {
        interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId(activity.getString(R.string.admob_fullscreen_imagelist_id));

        AdRequest request = ConsentSDK.getAdRequest(activity);
        interstitialAd.loadAd(request);
    }
}
