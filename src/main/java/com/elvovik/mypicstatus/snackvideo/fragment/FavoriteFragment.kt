/*
 * Shows the user's stored favorite video links in a ViewPager2 and plays the selected page with a
 * single ExoPlayer that is rebuilt on every page change. Links come from TinyDB under the
 * "favorite" key, are reversed for display, and the same list instance is handed to
 * FavoriteAdapter so pager positions index it directly. Adapter button taps come back through one
 * callback keyed by a string tag and are routed to download, share, favorite toggling or
 * play/pause. Downloads go through PRDownloader into a root directory from FileUtils, and sharing
 * sends that local file through a FileProvider URI. Lifecycle callbacks only toggle playWhenReady,
 * except onDestroy, which releases the player.
 */
package com.elvovik.mypicstatus.snackvideo.fragment

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.downloader.OnDownloadListener
import com.downloader.PRDownloader
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.elvovik.mypicstatus.R
import com.elvovik.mypicstatus.snackvideo.adapter.FavoriteAdapter
import com.elvovik.mypicstatus.snackvideo.utils.Constants
import com.elvovik.mypicstatus.snackvideo.utils.FileUtils
import com.elvovik.mypicstatus.snackvideo.utils.TinyDB
import java.io.File
import java.util.Collections

class FavoriteFragment : Fragment() {
    /**
     * At most one player is held at a time; onPageSelected releases the previous one before
     * building the next, and the play helpers below do nothing while it is null.
     */
    var player: SimpleExoPlayer? = null
    lateinit var mContext: Context;
    /**
     * Reversed copy of the stored list, so the most recently appended link is shown first: stored
     * [a, b, c] is displayed as c, b, a, and position 0 plays c.
     */
    var favoriteList = ArrayList<String>()
    lateinit var favoriteAdapter: FavoriteAdapter
    lateinit var tinyDB: TinyDB;
    lateinit var progressDialog: ProgressDialog
    private var playWhenReady = true
    private var currentWindow = 0
    private var playbackPosition: Long = 0
    /**
     * Points at the play/pause button of the page selected last, so playPauseVideo changes the
     * icon on that page only; it is unset until the first onPageSelected.
     */
    lateinit var playPause: ImageView;

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_home, container, false);
        // Throws if the fragment is not attached to an activity when the view is created.
        mContext = activity!!;
        tinyDB = TinyDB(mContext);
        progressDialog = ProgressDialog(mContext);
        progressDialog.setMessage("Downloading...");
        // With the dialog not cancelable, back cannot close it. It is dismissed in
        // onDownloadComplete or onError.
        progressDialog.setCancelable(false);
        return view;
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getAllFavVideos()
    }

    private fun getAllFavVideos() {
        // Must run after onCreateView, which sets tinyDB, and after the view exists, since
        // requireView is used below.
        favoriteList = tinyDB.getListString("favorite");
        Collections.reverse(favoriteList)
        favoriteAdapter = FavoriteAdapter(favoriteList, object : FavoriteAdapter.GetVideoPosition {
            override fun getCurrentPosition(link: String, tag: String) {
                // The tags are compared one by one; a tag matching none of the four strings is
                // ignored.
                if (tag == "download") {
                    downloadVideo(link, "download")
                }
                if (tag == "share") {
                    downloadVideo(link, "share")
                }
                if (tag == "favorite") {
                    markFavorite(link, tag)
                }
                if (tag == "playPause") {
                    playPauseVideo()
                }
            }

        })
        requireView().findViewById<ViewPager2>(R.id.viewPagerVideos).adapter = favoriteAdapter
        requireView().findViewById<ViewPager2>(R.id.viewPagerVideos)
            .registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    // The adapter has to tag each page view with its Int position, otherwise
                    // findViewWithTag returns null and the lookups below throw.
                    val v = requireView().findViewById<ViewPager2>(R.id.viewPagerVideos)
                        .findViewWithTag<View>(position)
                    val bar = v.findViewById<ProgressBar>(R.id.progressBar)
                    playPause = v.findViewById(R.id.playPause)
                    val playerView = v.findViewById<PlayerView>(R.id.playerView)
                    Log.d("pageSelected", position.toString())
                    bar.visibility = View.VISIBLE

                    // The previous page's player is released first so only one decoder and one
                    // stream stay active.
                    if (player != null) {
                        releasePlayer(player!!);
                    }
                    pausePlayer();

                    player = SimpleExoPlayer.Builder(mContext).build();
                    player?.release()
                    player = ExoPlayerFactory.newSimpleInstance(
                        mContext,
                        DefaultRenderersFactory(mContext),
                        DefaultTrackSelector(),
                        DefaultLoadControl()
                    );
                    // Loops the clip so the page keeps playing until the user swipes away.
                    player!!.repeatMode = Player.REPEAT_MODE_ALL;
                    startPlayer();
                    playerView.player = player;
                    val dataSourceFactory: DataSource.Factory = DefaultDataSourceFactory(
                        mContext,
                        Util.getUserAgent(
                            mContext,
                            "RecyclerView VideoPlayer"
                        )
                    )
                    // The position indexes favoriteList, which is the same reversed list given to
                    // the adapter, so page and URL stay aligned.
                    val videoSource: MediaSource =
                        ExtractorMediaSource.Factory(dataSourceFactory)
                            .createMediaSource(Uri.parse(favoriteList[position]))
                    if (player != null) {
                        player!!.prepare(videoSource);
                        player!!.playWhenReady = true;
                    }
                    player!!.addListener(object : Player.EventListener {
                        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                            // Every state other than buffering hides the bar, including ready,
                            // idle and ended.
                            if (playbackState == Player.STATE_BUFFERING) {
                                bar.visibility = View.VISIBLE
                            } else {

                                bar.visibility = View.INVISIBLE
                            }
                        }
                    })
                    // Tapping the video surface only pauses playback; resuming goes through the
                    // adapter's "playPause" tag and playPauseVideo.
                    playerView.setOnClickListener(object : View.OnClickListener{
                        override fun onClick(p0: View?) {
                            player!!.playWhenReady =false

                        }

                    })
                }
            })
    }

    private fun playPauseVideo() {
        // isPlaying decides the direction, so the icon shows the action that the next tap
        // performs: play while paused, pause while playing.
        if (isPlaying()) {
            playPause.setImageResource(R.drawable.play_button)
            player!!.playWhenReady = false
        } else {
            playPause.setImageResource(R.drawable.pause_button)
            player!!.playWhenReady = true
        }
    }

    private fun isPlaying(): Boolean {
        // Buffering with playWhenReady set counts as playing, while idle or ended counts as
        // stopped even when playWhenReady is true.
        return player != null && player!!.playbackState != Player.STATE_ENDED && player!!.playbackState != Player.STATE_IDLE && player!!.playWhenReady
    }

    fun downloadVideo(url: String, tag : String) {
        // The local file name is derived from the URL, so the same link always maps to the same
        // file and an existing file skips the network entirely.
        val filePath = FileUtils.getRootDirPath(mContext).absolutePath + "/" + Constants.getFileName(
            url)
        val file = File(filePath)
        if (!file.exists()) {
            PRDownloader.download(
                url,
                FileUtils.getRootDirPath(mContext).absolutePath,
                Constants.getFileName(url)
            )
                .build()
                .setOnStartOrResumeListener { progressDialog.show() }
                .setOnPauseListener { }
                .setOnCancelListener { }
                .setOnProgressListener {

                }
                .start(object : OnDownloadListener {
                    override fun onDownloadComplete() {
                        progressDialog.dismiss()
                        Toast.makeText(mContext, "Download complete!!!", Toast.LENGTH_SHORT).show()
                        // A share request first downloads the file, and the chooser opens only
                        // once the file is complete.
                        if (tag == "share") {
                            share(FileUtils.getRootDirPath(mContext).absolutePath + "/" + Constants.getFileName(
                                url))
                        }
                    }

                    override fun onError(error: com.downloader.Error?) {
                        progressDialog.dismiss()
                        Toast.makeText(mContext, "Download failed!!!", Toast.LENGTH_SHORT).show()
                    }

                    fun onError(error: Error?) {

                    }

                })

        } else {
            // For an existing file, "download" only reports it, while "share" opens the chooser
            // straight away without downloading again.
            if (tag == "download") {
                Toast.makeText(mContext, "Already downloaded!!", Toast.LENGTH_SHORT).show()
            }
            if (tag == "share") {
                share(FileUtils.getRootDirPath(mContext).absolutePath + "/" + Constants.getFileName(
                    url))
            }

        }
    }

    fun share(path: String) {
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "video/*"
        shareIntent.putExtra(
            Intent.EXTRA_STREAM,
            FileProvider.getUriForFile(
                mContext, mContext.packageName + ".provider", File(path)
            )
        )
        startActivity(Intent.createChooser(shareIntent, "Share"))
    }

    override fun onPause() {
        super.onPause()
        // Pausing keeps the player and its buffered position; onResume resumes the same instance.
        pausePlayer()
    }

    override fun onResume() {
        super.onResume()
        startPlayer()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Release happens here rather than in onPause, so the player survives the fragment being
        // paused and resumed.
        if (player != null) {
            releasePlayer(player!!)
        }
    }

    fun pausePlayer() {
        if (player != null) {
            player!!.playWhenReady = false
        }
    }

    fun startPlayer() {
        if (player != null) {
            player!!.playWhenReady = true
        }
    }

    fun releasePlayer(player: SimpleExoPlayer) {
        // Copies the play flag, position and window index into this fragment's fields before
        // release, because they cannot be read from the player once it is released.
        playWhenReady = player.playWhenReady
        playbackPosition = player.currentPosition
        currentWindow = player.currentWindowIndex
        player.release()
    }

    private fun markFavorite(link: String, tag: String) {
        // Toggles the link. It is removed if already stored, otherwise appended at the end. The
        // list is re-read from TinyDB into a local, so the pager's reversed list is neither written
        // back nor replaced.
        if (tinyDB.getListString("favorite").contains(link)) {
            val favoriteList = tinyDB.getListString("favorite");
            favoriteList.remove(link)
            tinyDB.putListString("favorite", favoriteList);
        } else {
            val favoriteList = tinyDB.getListString("favorite");
            favoriteList.add(link);
            tinyDB.putListString("favorite", favoriteList);
        }

    }
}
