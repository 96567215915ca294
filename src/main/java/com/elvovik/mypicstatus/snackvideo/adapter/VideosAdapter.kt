/*
 * A RecyclerView adapter that binds each Post to an inflated video item, shows a repeated file
 * name as the title, and passes taps on download, share, favorite and play-pause to the host as a
 * file name plus an action tag through GetVideoPosition. The favorite icon is picked by checking
 * the "favorite" string list kept in TinyDB. onCreateViewHolder sets the shared context and
 * TinyDB, and RecyclerView always calls it before onBindViewHolder, so the lateinit fields are set
 * before any bind reads them. Each bind and each play-pause tap shows the play-pause icon for two
 * seconds and then hides it.
 */
package com.elvovik.mypicstatus.snackvideo.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.os.CountDownTimer
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.PlayerView
import com.elvovik.mypicstatus.R
import com.elvovik.mypicstatus.snackvideo.pojo.Post
import com.elvovik.mypicstatus.snackvideo.utils.Constants
import com.elvovik.mypicstatus.snackvideo.utils.TinyDB

class VideosAdapter(
    videoItems: List<Post>,
    getView: GetVideoPosition
) :
    RecyclerView.Adapter<VideosAdapter.VideoViewHolder>() {

    private val mVideoItems: List<Post> = videoItems
    private var playbackPosition: Long = 0
    private var currentWindow = 0
    private var playWhenReady = true

    /**
     * The host gets the post's file name and one of the tags "download", "share", "favorite" or
     * "playPause", and decides what each one does.
     */
    interface GetVideoPosition {
        fun getCurrentPosition(link: String, tag: String)

    }

    var favoriteList = ArrayList<String>()
    val getVideoView: GetVideoPosition = getView

    lateinit var mContext: Context

    inner class VideoViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        var txtTitle: TextView = itemView.findViewById(R.id.txtTitle)
        var txtDesc: TextView = itemView.findViewById(R.id.txtDesc)
        var mProgressBar: ProgressBar = itemView.findViewById(R.id.progressBar)
        var mainLayout: ConstraintLayout = itemView.findViewById(R.id.mainLayout)
        var download: ImageView = itemView.findViewById(R.id.download)
        var share: ImageView = itemView.findViewById(R.id.share)
        var favorite: ImageView = itemView.findViewById(R.id.favorite)
        var playPause: ImageView = itemView.findViewById(R.id.playPause)
        var playerView: PlayerView = itemView.findViewById(R.id.playerView)
        var playPauseView: View = itemView.findViewById(R.id.playPauseView)
        lateinit var player: SimpleExoPlayer

        init {
            // Selecting the title is what lets a marquee-ellipsized TextView scroll, if the layout
            // sets it up that way.
            txtTitle.isSelected = true
        }

        @SuppressLint("SetTextI18n")
        fun setVideoData(post: Post) {
            fadeInFadeOut(playPause)

            // The name is repeated four times with spaces between, so a file named "clip" becomes
            // "clip      clip       clip      clip".
            txtTitle.text = Constants.getFileName(post.file_name) + "      " +
                    Constants.getFileName(post.file_name) + "       " +
                    Constants.getFileName(post.file_name) + "      " +
                    Constants.getFileName(post.file_name)



            Log.d("fileUrl123", post.file_name)
            mProgressBar.visibility = View.VISIBLE

            download.setOnClickListener {
                getVideoView.getCurrentPosition(post.file_name, "download")

            }
            share.setOnClickListener {
                getVideoView.getCurrentPosition(post.file_name, "share")

            }

            // The icon is set again on every bind because holders are recycled; without this, a
            // reused view would keep the previous post's heart state.
            if (tinyDB.getListString("favorite").contains(post.file_name))
                favorite.setImageResource(R.drawable.side_like_press_button)
            else
                favorite.setImageResource(R.drawable.side_like_button)

            // The callback runs before the list is read again, so the new icon appears only if the
            // host has written the updated list to TinyDB by the time getCurrentPosition returns.
            favorite.setOnClickListener {
                getVideoView.getCurrentPosition(post.file_name, "favorite")
                if (tinyDB.getListString("favorite").contains(post.file_name))
                    favorite.setImageResource(R.drawable.side_like_press_button)
                else
                    favorite.setImageResource(R.drawable.side_like_button)
            }

            // Every bind resets the icon to pause, whatever the player's real state is.
            playPause.setImageResource(R.drawable.pause_button)

            playPauseView.setOnClickListener {

                fadeInFadeOut(playPause)
                getVideoView.getCurrentPosition(post.file_name, "playPause")
            }

        }


    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoViewHolder {
        // Both fields are replaced each time a holder is created, and all holders share the latest
        // ones.
        mContext = parent.context
        tinyDB = TinyDB(parent.context)
        return VideoViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_videos_container,
                parent,
                false
            )
        )
    }

    lateinit var tinyDB: TinyDB
    override fun onBindViewHolder(holder: VideoViewHolder, position: Int) {
        // The adapter position is stored as the layout's tag, so code holding only the view can
        // find which item it shows.
        holder.mainLayout.tag = position
        holder.mProgressBar.visibility = View.VISIBLE
        holder.setVideoData(mVideoItems[position])

    }

    override fun getItemCount(): Int {
        return mVideoItems.size
    }


    private fun releasePlayer(player: SimpleExoPlayer?) {
        if (player != null) {
            playWhenReady = player.playWhenReady
            playbackPosition = player.currentPosition
            currentWindow = player.currentWindowIndex
            player.release()
        }
    }

    private fun markFavorite(link: String, favorite: ImageView) {
        if (tinyDB.getListString("favorite").contains(link)) {
            favorite.setImageResource(R.drawable.side_like_button)
            favoriteList = tinyDB.getListString("favorite")
            favoriteList.remove(link)
            tinyDB.putListString("favorite", favoriteList)
        }
        else {
            favorite.setImageResource(R.drawable.side_like_press_button)
            favoriteList = tinyDB.getListString("favorite")
            favoriteList.add(link)
            tinyDB.putListString("favorite", favoriteList)

        }

    }

    fun fadeInFadeOut(playPause: ImageView) {
        // For 2000 ms with 100 ms ticks, each tick sets the icon visible and onFinish hides it.
        // Every call starts a new timer, so an older timer may hide the icon early, but the newer
        // timer's next tick shows it again within 100 ms.
        object : CountDownTimer(2000, 100) {
            override fun onTick(millisUntilFinished: Long) {
                playPause.beVisible()
            }

            override fun onFinish() {
                playPause.beGone()
            }
        }.start()
    }

    /**
     * These View extensions can only be called from inside the adapter.
     */
    fun View.beVisible() {
        visibility = View.VISIBLE
    }

    fun View.beGone() {
        visibility = View.GONE
    }

}
