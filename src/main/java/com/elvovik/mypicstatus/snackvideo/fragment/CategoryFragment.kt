/*
 * Once a Firebase instance token arrives, the screen loads two lists, each through a Retrofit
 * multipart form post: a horizontal row of categories and a ViewPager2 of videos. Selecting a page
 * builds a new ExoPlayer for that page's video, loops it and ties a buffering spinner to its
 * state. The shared player field holds the current player, which the lifecycle callbacks pause,
 * resume and release. Item actions from VideosAdapter are routed by tag to a PRDownloader download
 * (followed by a FileProvider share when asked), a favorite toggle stored through TinyDB, or
 * play/pause. Both requests read token, so they are started only from the token success listener.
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
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.downloader.Error
import com.downloader.OnDownloadListener
import com.downloader.OnStartOrResumeListener
import com.downloader.PRDownloader
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.google.firebase.FirebaseApp
import com.google.firebase.iid.FirebaseInstanceId
import com.elvovik.mypicstatus.R
import com.elvovik.mypicstatus.snackvideo.adapter.CategoryAdapter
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

class CategoryFragment : Fragment() {

    /**
     * Base URL that both Retrofit instances are built on.
     */
    var BaseUrl: String = "https://snackvideo.example/"
    var category_package: String = "Prashi_Snakvideo_All"
    /**
     * Set only in the token success listener; getResponse and getCatResponse read it while
     * building the form, so calling either before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var token: String
    lateinit var progressDialog: ProgressDialog
    lateinit var mContext: Context
    lateinit var videoAdapter: VideosAdapter
    lateinit var tinyDB: TinyDB
    private var playbackPosition: Long = 0
    private var playWhenReady = true
    private var currentWindow = 0
    /**
     * The one player for the selected page, replaced on every page selection; it is null until the
     * first page is selected, which is why the pause, start and release helpers check for null.
     */
    var player: SimpleExoPlayer? = null
    /**
     * Callback registered by the latest getResponse, kept so that the next load can unregister it
     * before adding its own.
     */
    private var pageChange: ViewPager2.OnPageChangeCallback? = null
    /**
     * Working copy that markFavorite overwrites from TinyDB on each call before it edits and saves
     * it.
     */
    var favoriteList: ArrayList<String> = arrayListOf()
    /**
     * Points at the play/pause icon of the last selected page; playPauseVideo reads it, so it must
     * run after onPageSelected has assigned it.
     */
    lateinit var playPause: ImageView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_category, container, false)
        progressDialog = ProgressDialog(activity)
        progressDialog.setMessage("Downloading...")
        // Not cancelable, so the dialog stays until onDownloadComplete or onError dismisses it.
        progressDialog.setCancelable(false)
        // activity!! throws if the fragment is detached; onCreateView runs while attached, so the
        // context is captured here for later callbacks.
        mContext = activity!!
        tinyDB = TinyDB(mContext)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Everything on this screen starts from the token fetch; until it succeeds no list is
        // requested.
        getFirebaseToken()
    }

    private fun getFirebaseToken() {
        FirebaseApp.initializeApp(activity!!)
        val instanceID = FirebaseInstanceId.getInstance()
        // On success the token is stored first, then the default video list and the category list
        // are requested; the failure listener is empty, so on failure the screen stays blank.
        instanceID.instanceId.addOnSuccessListener {
            token = it.token
            getResponse("Prashi_Snakvideo_All")
            getCatResponse()
        }.addOnFailureListener {
        }

    }

    /**
     * Posts the category form and, on a 200 reply, fills catRecyclerView with one item per
     * category.
     */
    private fun getCatResponse() {
        val retrofit = Retrofit.Builder().baseUrl(BaseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        // The form carries the package name, the token and the password fields.
        var requestBody = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("package", "Prashi_Snakvideo_Category")
            .addFormDataPart("token", token)
            .addFormDataPart("password", "YOUR_SERVER_PASSWORD")
            .build()
        retrofit.create(GetVideoResponseService::class.java)
            .getVideoResponseForCat(requestBody).enqueue(object : Callback<ResponseVideoPojo> {
                override fun onResponse(
                    call: Call<ResponseVideoPojo>,
                    response: Response<ResponseVideoPojo>
                ) {
                    // Only a 200 response builds the list; other codes, network failures and a
                    // view that is gone by then leave the screen as it was.
                    if (response.code() == 200 && view != null) {
                        Log.d("res123", response.body().toString())
                        val catRecyclerView =
                            requireView().findViewById<RecyclerView>(R.id.catRecyclerView)
                        catRecyclerView.layoutManager =
                            LinearLayoutManager(activity!!, LinearLayoutManager.HORIZONTAL, false)
                        // sortedBy returns a new list ordered by file_name, e.g. entries "b", "a"
                        // show as "a", "b".
                        val categories = response.body().data.posts.sortedBy { it.file_name }
                        catRecyclerView.adapter = CategoryAdapter(categories,
                            object : CategoryAdapter.GetCategoryPosition {
                                // A category tap releases the current player and reloads the pager
                                // with the list for the name that Constants.getCatName derives
                                // from the link.
                                override fun getCurrentPosition(link: String, tag: String) {
                                    Log.d("res123", Constants.getCatName(link))
                                    if (player != null) player?.release()
                                    getResponse(Constants.getCatName(link))
                                }

                            })

                    }
                }

                override fun onFailure(call: Call<ResponseVideoPojo>, t: Throwable) {
                }
            })
    }

    /**
     * The target path is the root dir plus "/" plus Constants.getFileName(url). If no file exists
     * there, the video is downloaded and shared afterward when tag is "share"; if it exists, a
     * "download" tag only shows a toast and a "share" tag shares at once. Both branches share the
     * same path.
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
                .setOnStartOrResumeListener(object : OnStartOrResumeListener {
                    // The dialog appears on start or resume and is dismissed only by the
                    // completion or error callback.
                    override fun onStartOrResume() {
                        progressDialog.show()
                    }
                })
                .setOnPauseListener { }
                .setOnCancelListener { }
                .setOnProgressListener {

                }
                .start(object : OnDownloadListener {
                    override fun onDownloadComplete() {
                        progressDialog.dismiss()
                        Toast.makeText(mContext, "Download complete!!!", Toast.LENGTH_SHORT).show()
                        // Only the share tag goes on to share; a download tag ends with the toast.
                        if (tag.equals("share")) {
                            share(
                                FileUtils.getRootDirPath(mContext).absolutePath + "/" + Constants.getFileName(
                                    url
                                )
                            )
                        }
                    }

                    override fun onError(error: Error?) {
                        progressDialog.dismiss()
                        Toast.makeText(mContext, "Download failed!!!", Toast.LENGTH_SHORT).show()
                    }
                })
        } else {
            // An existing file is never downloaded a second time.
            if (tag.equals("download")) Toast.makeText(
                mContext,
                "Already downloaded!!",
                Toast.LENGTH_SHORT
            ).show()
            if (tag.equals("share")) share(FileUtils.getRootDirPath(mContext).absolutePath + "/" + Constants.getFileName(
                url
            ))
        }
    }

    /**
     * Wraps the file in a content URI whose authority is the package name plus ".provider";
     * getUriForFile throws IllegalArgumentException if no FileProvider with that authority covers
     * the path.
     */
    fun share(path: String) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "video/*"
        intent.putExtra(
            Intent.EXTRA_STREAM,
            FileProvider.getUriForFile(
                mContext, mContext.packageName + ".provider",
                File(path)
            )
        )
        startActivity(Intent.createChooser(intent, "Share"))
    }

    /**
     * Posts the form with catName as the package. On a 200 reply it shuffles the posts, sets a new
     * VideosAdapter on the pager and swaps the page-change callback for one bound to this reply.
     */
    fun getResponse(catName: String) {
        Log.d("catName123", catName)
        val retrofit = Retrofit.Builder().baseUrl(BaseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        val requestBody = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("package", catName)
            .addFormDataPart("token", token)
            .addFormDataPart("password", "YOUR_SERVER_PASSWORD")
            .build()
        retrofit.create(GetVideoResponseService::class.java)
            .getVideoResponse(requestBody).enqueue(object : Callback<ResponseVideoPojo> {
                override fun onResponse(
                    call: Call<ResponseVideoPojo>,
                    response: Response<ResponseVideoPojo>
                ) {
                    if (response.code() == 200 && view != null) {
                        if (response.body().data.posts.isNotEmpty())
                            Log.d("res123", response.body().data.posts.get(0).file_name)
                        Log.d("res123", response.body().data.posts.size.toString())
                        // Shuffles the body's list in place, so the adapter and the onPageSelected
                        // lookup use the same order: pager position 3 and posts[3] name the same
                        // video.
                        Collections.shuffle(response.body().data.posts)
                        videoAdapter = VideosAdapter(
                            response.body().data.posts,
                            object : VideosAdapter.GetVideoPosition {
                                // Download and share both go to downloadVideo, which branches on
                                // the tag again; tags other than these four are ignored.
                                override fun getCurrentPosition(link: String, tag: String) {
                                    if (tag.equals("download")) downloadVideo(link, tag)
                                    if (tag.equals("share")) downloadVideo(link, tag)
                                    if (tag.equals("favorite")) markFavorite(link, tag)
                                    if (tag.equals("playPause")) playPauseVideo()
                                }
                            })
                        requireView().findViewById<ViewPager2>(R.id.viewPagerVideosForCat).adapter =
                            videoAdapter
                        // Only the current load's callback stays: an older one reads its own list.
                        pageChange?.let { requireView().findViewById<ViewPager2>(R.id.viewPagerVideosForCat).unregisterOnPageChangeCallback(it) }
                        requireView().findViewById<ViewPager2>(R.id.viewPagerVideosForCat)
                            .registerOnPageChangeCallback(object :
                                ViewPager2.OnPageChangeCallback() {
                                // The page view is found by a tag equal to its Int position, and
                                // the progress bar, icon and PlayerView come from that view.
                                override fun onPageSelected(position: Int) {
                                    super.onPageSelected(position)
                                    val viewPagerView =
                                        requireView().findViewById<ViewPager2>(R.id.viewPagerVideosForCat)
                                            .findViewWithTag<View>(position)
                                    val progressBar =
                                        viewPagerView.findViewById<ProgressBar>(R.id.progressBar)
                                    playPause =
                                        viewPagerView.findViewById<ImageView>(R.id.playPause)
                                    val playerView =
                                        viewPagerView.findViewById<PlayerView>(R.id.playerView)
                                    Log.d("pageSelected", position.toString())
                                    progressBar.visibility = View.VISIBLE
                                    // The previous page's player is released before a new one is
                                    // built, so only one player decodes at a time.
                                    if (player != null) {
                                        releasePlayer(player)
                                    }
                                    pausePlayer()
                                    player =
                                        SimpleExoPlayer.Builder(mContext).build()
                                    player?.release()
                                    // The player that is kept uses the default renderers, track
                                    // selector and load control.
                                    player = ExoPlayerFactory.newSimpleInstance(
                                        mContext,
                                        DefaultRenderersFactory(mContext),
                                        DefaultTrackSelector(),
                                        DefaultLoadControl()
                                    )
                                    // REPEAT_MODE_ONE loops the single video until the page
                                    // changes.
                                    player?.repeatMode = Player.REPEAT_MODE_ONE
                                    // playWhenReady is set before prepare, so playback starts as
                                    // soon as the source is ready.
                                    startPlayer()
                                    playerView.player = player
                                    val dataSourceFactory =
                                        DefaultDataSourceFactory(
                                            mContext,
                                            Util.getUserAgent(mContext, "RecyclerView VideoPlayer")
                                        )

                                    // file_name is used as the video URI, taken from the shuffled
                                    // list at the selected position.
                                    val videoUrl: String? =
                                        response.body().data.posts.get(position).file_name
                                    if (videoUrl != null) {
                                        val videoSource =
                                            ExtractorMediaSource.Factory(dataSourceFactory)
                                                .createMediaSource(
                                                    Uri.parse(
                                                        videoUrl
                                                    )
                                                )
                                        if (player != null) {
                                            player!!.prepare(videoSource)
                                            player!!.playWhenReady = true
                                        }
                                    }

                                    // Each new player gets its own listener bound to this page's
                                    // progress bar: it is visible only while buffering and hidden
                                    // in every other state.
                                    player!!.addListener(object : Player.EventListener {

                                        override fun onPlayerStateChanged(
                                            playWhenReady: Boolean,
                                            playbackState: Int
                                        ) {
                                            if (playbackState == Player.STATE_BUFFERING) {
                                                progressBar.visibility = View.VISIBLE
                                            } else {
                                                progressBar.visibility = View.INVISIBLE
                                            }
                                        }
                                    })
                                    // A tap on the video only pauses it; resuming goes through the
                                    // playPause tag from the adapter.
                                    playerView.setOnClickListener(object : View.OnClickListener {
                                        override fun onClick(v: View?) {
                                            player!!.playWhenReady = false
                                        }

                                    })
                                }
                            }.also { pageChange = it })
                    }
                }

                override fun onFailure(call: Call<ResponseVideoPojo>, t: Throwable) {
                }
            })

    }

     /**
      * Toggles on isPlaying. The icon shows the next action, so pausing sets the play icon and
      * resuming sets the pause icon. player!! throws if no page has been selected yet.
      */
     fun playPauseVideo() {
        if (isPlaying()) {
            playPause.setImageResource(R.drawable.play_button)
            player!!.playWhenReady = false
        } else {

            playPause.setImageResource(R.drawable.pause_button)
            player!!.playWhenReady = true
        }
    }

    /**
     * True only with a player present, a state other than ended or idle, and playWhenReady set;
     * for example, buffering with playWhenReady true counts as playing.
     */
    private fun isPlaying(): Boolean {
        return player != null && player!!.playbackState != Player.STATE_ENDED && player!!.playbackState != Player.STATE_IDLE && player!!.playWhenReady
    }

    /**
     * Leaving the screen pauses the current video without releasing it.
     */
    override fun onPause() {
        super.onPause()
        pausePlayer()
    }

    /**
     * Coming back resumes the same player where it stopped.
     */
    override fun onResume() {
        super.onResume()
        startPlayer()
    }

    /**
     * The player is released only when the fragment itself is destroyed, not when the view goes
     * away.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (player != null)
            releasePlayer(player)
    }

    internal fun pausePlayer() {
        if (player != null)
            player!!.playWhenReady = false
    }

    internal fun startPlayer() {
        if (player != null)
            player!!.playWhenReady = true
    }

    /**
     * The parameter shadows the field, so the player field still refers to the released instance
     * until onPageSelected replaces it. Position, window and playWhenReady are recorded first,
     * because they cannot be read once the player is released.
     */
    internal fun releasePlayer(player: SimpleExoPlayer?) {
        if (player != null) {
            playWhenReady = player.playWhenReady
            playbackPosition = player.currentPosition
            currentWindow = player.currentWindowIndex
            player.release()
        }
    }

    /**
     * Toggles the link in the stored "favorite" list, reading a fresh copy each time: with ["a"],
     * link "a" gives [] and link "b" gives ["a", "b"]. remove drops only the first match.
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
