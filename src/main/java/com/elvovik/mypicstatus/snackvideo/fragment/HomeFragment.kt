/*
 * Shows a shuffled feed of server-provided videos in a ViewPager2, playing the visible page's
 * video with ExoPlayer and offering download, share, favorite and play/pause actions. Control
 * starts in onViewCreated, which requests a Firebase instance token; only when that token arrives
 * does getResponse post a multipart form with Retrofit and, on a 200 reply, install the adapter
 * and a page-change callback. The adapter reports user actions by tag, and the callback routes
 * them to downloadVideo, markFavorite or playPauseVideo. One shared player field is replaced on
 * each page selection and is also driven by the lifecycle methods, while favorites persist in
 * TinyDB under the key "favorite".
 */
package com.elvovik.mypicstatus.snackvideo.fragment

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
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
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.FirebaseApp
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.elvovik.mypicstatus.R
import com.elvovik.mypicstatus.snackvideo.adapter.VideosAdapter
import com.elvovik.mypicstatus.snackvideo.api.GetVideoResponseService
import com.elvovik.mypicstatus.snackvideo.pojo.ResponseVideoPojo
import com.elvovik.mypicstatus.snackvideo.utils.Constants
import com.elvovik.mypicstatus.snackvideo.utils.FileUtils
import com.elvovik.mypicstatus.snackvideo.utils.TinyDB
import java.io.File
import java.util.Collections
import okhttp3.MultipartBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class HomeFragment : Fragment() {
    /**
     * Created in onCreateView, shown when a download starts or resumes and dismissed on completion
     * or error.
     */
    lateinit var progressDialog: ProgressDialog
    /**
     * Points at the play/pause icon of the most recently selected page; playPauseVideo changes it,
     * so a page must have been selected before that call or the lateinit access throws.
     */
    lateinit var playPause: ImageView
    lateinit var videoAdapter: VideosAdapter
    /**
     * Assigned by the Firebase success listener just before getResponse reads it as the "token"
     * form field.
     */
    lateinit var token: String
    var BaseUrl: String = "https://videos.example/"
    /**
     * Sent to the server as the "package" form field to choose which posts come back.
     */
    var category_package: String = "Prashi_Snakvideo_All"
    lateinit var mContext: Context
    lateinit var tinyDB: TinyDB
    /**
     * Reloaded from TinyDB inside markFavorite, so it matches the stored list only right after a
     * toggle.
     */
    var favoriteList: ArrayList<String> = ArrayList()


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(R.layout.fragment_home, container, false)
        progressDialog = ProgressDialog(activity);
        progressDialog.setMessage("Downloading...");
        progressDialog.setCancelable(false)
        // Throws if the fragment is not attached; setting it here, before onViewCreated, makes it
        // available to the token flow and every later method.
        mContext = activity!!
        tinyDB = TinyDB(mContext)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getFirebaseToken()
    }

    private fun getFirebaseToken() {
        FirebaseApp.initializeApp(activity as Context);
        val instanceId = FirebaseInstanceId.getInstance()
        // The request chain continues only from this success callback, so getResponse always sees
        // an initialized token.
        instanceId.instanceId.addOnSuccessListener(OnSuccessListener<InstanceIdResult> { instanceIdResult ->
            token = instanceIdResult.token
            getResponse()
        }).addOnFailureListener {

        };
    }

    /**
     * The local path is the root directory plus Constants.getFileName(url). If that file exists,
     * nothing is downloaded: tag "download" only shows a toast and tag "share" shares the existing
     * file. Otherwise PRDownloader fetches it, and after completion only tag "share" goes on to
     * share. For example, tag "share" with a missing file means download, then toast, then share.
     */
    fun downloadVideo(url: String, tag: String) {
        if (!File(
                FileUtils.getRootDirPath(mContext).absolutePath + "/" + Constants.getFileName(url)
            ).exists()
        ) {
            PRDownloader.download(
                url,
                FileUtils.getRootDirPath(mContext).absolutePath,
                Constants.getFileName(url)
            )
                .build()
                .setOnStartOrResumeListener { progressDialog.show() }
                .setOnPauseListener { }
                .setOnCancelListener { }
                .setOnProgressListener { }
                .start(object : OnDownloadListener {
                    override fun onDownloadComplete() {
                        progressDialog.dismiss()
                        Toast.makeText(mContext, "Download complete!!!", Toast.LENGTH_SHORT)
                            .show()
                        if (tag == "share") {
                            share(
                                FileUtils.getRootDirPath(mContext).absolutePath + "/" + Constants.getFileName(
                                    url
                                )
                            )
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
            if (tag == "download") {
                Toast.makeText(mContext, "Already downloaded!!", Toast.LENGTH_SHORT)
                    .show()
            }
            if (tag == "share") {
                share(
                    FileUtils.getRootDirPath(mContext).absolutePath + "/" + Constants.getFileName(
                        url
                    )
                )
            }
        }
    }

    /**
     * Wraps the file in a content URI from the FileProvider with authority packageName +
     * ".provider"; getUriForFile throws IllegalArgumentException if the path lies outside that
     * provider's configured paths.
     */
    fun share(path: String) {
        val shareIntent = Intent(Intent.ACTION_SEND);
        shareIntent.type = "video/*";
        shareIntent.putExtra(
            Intent.EXTRA_STREAM,
            FileProvider.getUriForFile(
                mContext,
                mContext.packageName + ".provider",
                File(path)
            )
        )
        startActivity(Intent.createChooser(shareIntent, "Share"));
    }

    /**
     * Builds a Retrofit client for BaseUrl with Gson conversion and posts the package, token and
     * password as multipart form fields; the reply fills the pager.
     */
    private fun getResponse() {
        val retrofit: Retrofit = Retrofit.Builder()
            .baseUrl(BaseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .build()

        val requestBody =
            MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("package", category_package)
                .addFormDataPart("token", token)
                .addFormDataPart("password", "YOUR_SERVER_PASSWORD").build()

        val service: GetVideoResponseService = retrofit.create(GetVideoResponseService::class.java)
        // enqueue runs the call asynchronously, and on Android Retrofit delivers these callbacks
        // on the main thread, so the view work below runs on the UI thread.
        service.getVideoResponse(requestBody).enqueue(object : Callback<ResponseVideoPojo> {
            override fun onFailure(call: Call<ResponseVideoPojo>, t: Throwable) {

            }

            override fun onResponse(
                call: Call<ResponseVideoPojo>,
                response: Response<ResponseVideoPojo>
            ) {
                // Only a 200 response fills the pager; any other status leaves it empty, and so
                // does a response that arrives after the view is gone.
                if (response.code() == 200 && view != null) {
                    // Guarded so the first file name is logged only when at least one post exists.
                    if (response.body().data.posts.isNotEmpty())
                        Log.d("res123", response.body().data.posts[0].file_name)
                    Log.d("res123", response.body().data.posts.size.toString())
                    // The list is shuffled in place before it goes to the adapter, so the adapter
                    // and onPageSelected, which reads posts[position], index the same shuffled
                    // order.
                    Collections.shuffle(response.body().data.posts)
                    // Both "download" and "share" go to downloadVideo, which tells them apart by
                    // the tag it receives.
                    videoAdapter = VideosAdapter(
                        response.body().data.posts,
                        object : VideosAdapter.GetVideoPosition {
                            override fun getCurrentPosition(link: String, tag: String) {
                                if (tag == "download") {
                                    downloadVideo(link, tag)
                                }
                                if (tag == "share") {
                                    downloadVideo(link, tag)
                                }
                                if (tag == "favorite") {
                                    markFavorite(link, tag)
                                }
                                if (tag == "playPause") {
                                    playPauseVideo()
                                }
                            }
                        })
                    requireView().findViewById<ViewPager2>(R.id.viewPagerVideos).adapter =
                        videoAdapter

                    // A fresh player is set up for the page that becomes visible
                    requireView().findViewById<ViewPager2>(R.id.viewPagerVideos)
                        .registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                            // Each selection tears down the previous player and builds a new one
                            // for the visible page. The page view is found by a tag equal to
                            // position, so this depends on the item view carrying that Int tag
                            // once it is laid out.
                            override fun onPageSelected(position: Int) {
                                super.onPageSelected(position)
                                val handler = Handler()

                                val viewPagerView =
                                    requireView().findViewById<ViewPager2>(R.id.viewPagerVideos)
                                        .findViewWithTag<View>(position)
                                val progressBar =
                                    viewPagerView.findViewById<ProgressBar>(R.id.progressBar)
                                playPause = viewPagerView.findViewById<ImageView>(R.id.playPause)
                                val playerView =
                                    viewPagerView.findViewById<PlayerView>(R.id.playerView)

                                Log.d("pageSelected", position.toString())

                                // Shown at once and hidden by the state listener below when the
                                // player leaves buffering.
                                progressBar.visibility = View.VISIBLE

                                // Releasing the old player first keeps a single video playing;
                                // releasePlayer also records its position and play flag.
                                if (player != null) {
                                    releasePlayer(player)
                                }

                                pausePlayer();

                                player = SimpleExoPlayer.Builder(mContext).build()
                                player?.release()
                                player = ExoPlayerFactory.newSimpleInstance(
                                    mContext,
                                    DefaultRenderersFactory(mContext),
                                    DefaultTrackSelector(),
                                    DefaultLoadControl()
                                )

                                // Loops the current video endlessly instead of stopping at its
                                // end.
                                player!!.setRepeatMode(Player.REPEAT_MODE_ONE)

                                // Sets playWhenReady before prepare, so playback begins as soon as
                                // the source is ready.
                                startPlayer()
                                playerView.setPlayer(player)
                                val dataSourceFactory: DataSource.Factory =
                                    DefaultDataSourceFactory(
                                        mContext,
                                        Util.getUserAgent(mContext, "RecyclerView VideoPlayer")
                                    )

                                val userAgent = Util.getUserAgent(mContext, "User Agent")
                                val httpDataSourceFactory: DataSource.Factory =
                                    DefaultHttpDataSourceFactory(
                                        userAgent,
                                        null,
                                        8000,
                                        8000 * 225,
                                        true
                                    )

                                // With a null file name no source is prepared and the new player
                                // stays idle.
                                if (response.body().data.posts[position].file_name != null) {
                                    val videoSource: MediaSource =
                                        ExtractorMediaSource.Factory(dataSourceFactory)
                                            .createMediaSource(Uri.parse(response.body().data.posts[position].file_name))
                                    if (player != null) {
                                        player!!.prepare(videoSource)
                                        player!!.playWhenReady = true
                                    }
                                }

                                // The bar is visible only in STATE_BUFFERING; READY, ENDED and
                                // IDLE all hide it.
                                player!!.addListener(object : Player.EventListener {
                                    override fun onPlayerStateChanged(
                                        playWhenReady: Boolean,
                                        playbackState: Int
                                    ) {
                                        if (playbackState == Player.STATE_BUFFERING) {
                                            progressBar.setVisibility(View.VISIBLE)
                                        } else {
                                            progressBar.setVisibility(View.INVISIBLE)
                                        }
                                    }
                                })

                                // Tapping the video only pauses it; resuming goes through the
                                // adapter's "playPause" action.
                                playerView.setOnClickListener {
                                    player!!.playWhenReady = false
                                }

                            }
                        })
                }
            }
        })
    }

    /**
     * Toggles based on isPlaying, and the icon shows the action now available: a playing video is
     * paused and gets the play icon, otherwise playback resumes and gets the pause icon. It uses
     * player!!, so it throws if no page has built a player yet.
     */
    internal fun playPauseVideo() {
        if (isPlaying()) {
            playPause.setImageResource(R.drawable.play_button)
            player!!.playWhenReady = false
        } else {
            playPause.setImageResource(R.drawable.pause_button)
            player!!.playWhenReady = true
        }
    }

    /**
     * True only when a player exists, its state is neither ENDED nor IDLE, and playWhenReady is
     * set; for example, BUFFERING with playWhenReady true counts as playing.
     */
    private fun isPlaying(): Boolean {
        return player != null && player!!.getPlaybackState() != Player.STATE_ENDED && player!!.getPlaybackState() != Player.STATE_IDLE && player!!.getPlayWhenReady()
    }

    /**
     * Leaving the screen pauses the current video without releasing it, so onResume can continue
     * it.
     */
    override fun onPause() {
        super.onPause()
        pausePlayer()
    }

    /**
     * Resumes the current player if one exists; before any page selection this does nothing.
     */
    override fun onResume() {
        super.onResume()
        startPlayer()
    }

    /**
     * Frees the last page's player; other players were already released on page changes.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (player != null) {
            releasePlayer(player)
        }
    }


    /**
     * Shared by the page callback, the lifecycle methods and the toggle, and replaced on every
     * page selection.
     */
    var player: SimpleExoPlayer? = null
    private var playbackPosition: Long = 0
    private var currentWindow: Int = 0
    private var playWhenReady = true
    internal fun pausePlayer() {
        if (player != null) {
            player!!.playWhenReady = false
        }
    }

    internal fun startPlayer() {
        if (player != null) {
            player!!.playWhenReady = true
        }
    }

    /**
     * The parameter shadows the field, so the caller chooses which instance to snapshot and
     * release; the field itself is not cleared.
     */
    internal fun releasePlayer(player: SimpleExoPlayer?) {
        if (player != null) {
            playWhenReady = player!!.playWhenReady
            playbackPosition = player!!.currentPosition
            currentWindow = player!!.currentWindowIndex

            player!!.release()

        }
    }

    /**
     * Toggles the link in the stored "favorite" list: if present, its first occurrence is removed,
     * otherwise it is appended, and the whole list is written back. For example, tapping twice on
     * a new link adds it and then removes it.
     */
    internal fun markFavorite(link: String, tag: String) {
        if (tinyDB.getListString("favorite").contains(link)) {
            favoriteList = tinyDB.getListString("favorite")
            favoriteList.remove(link)
            tinyDB.putListString("favorite", favoriteList)
        } else {
            favoriteList = tinyDB.getListString("favorite")
            favoriteList.add(link)
            tinyDB.putListString("favorite", favoriteList)
        }
    }

}
