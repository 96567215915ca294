/*
 * Shows a list of video link strings as full-item rows with a title, download, share, favorite and
 * play/pause controls. Each button click passes the item's link and an action tag ("download",
 * "share", "favorite", "playPause") to the host's GetVideoPosition callback, which does the real
 * work. Favorite state is read from the TinyDB string list under the "favorite" key, both at bind
 * time and right after the favorite callback returns. The context and TinyDB instance are set in
 * onCreateViewHolder, which always runs before any bind.
 */
package com.elvovik.mypicstatus.snackvideo.adapter

import android.content.Context
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.elvovik.mypicstatus.R
import com.elvovik.mypicstatus.snackvideo.utils.Constants
import com.elvovik.mypicstatus.snackvideo.utils.TinyDB

class FavoriteAdapter(
    private val mVideoItems: List<String>, val getVideoView: GetVideoPosition
) : RecyclerView.Adapter<FavoriteAdapter.VideoViewHolder>() {

    lateinit var mContext: Context
    /**
     * Recreated on every onCreateViewHolder call, so all holders read favorite state through the
     * most recently created instance.
     */
    lateinit var tinyDB: TinyDB

    var favoriteList: ArrayList<String> = ArrayList<String>()

    /**
     * Receives the item link and an action tag; the adapter performs no download, share, favorite
     * or playback work itself.
     */
    interface GetVideoPosition {
        fun getCurrentPosition(link: String, tag: String)
    }

    inner class VideoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var txtTitle: TextView =
            itemView.findViewById(R.id.txtTitle)
        var txtDesc: TextView =
            itemView.findViewById(R.id.txtDesc)
        var mProgressBar: ProgressBar = itemView.findViewById(R.id.progressBar)
        var mainLayout: ConstraintLayout =
            itemView.findViewById(R.id.mainLayout)

        var download: ImageView = itemView.findViewById(R.id.download)
        var share: ImageView = itemView.findViewById(R.id.share)
        var favorite: ImageView = itemView.findViewById(R.id.favorite)
        var playPause: ImageView = itemView.findViewById(R.id.playPause)

        var playPauseView: View = itemView.findViewById(R.id.playPauseView)

        /**
         * Selecting the title lets a marquee-ellipsized TextView scroll.
         */
        init {
            txtTitle.setSelected(true)
        }

        fun setVideoData(post: String) {
            // The file name is repeated four times with space gaps, so a name like "a.mp4" becomes
            // one long line of four copies to scroll through.
            txtTitle.setText(
                Constants.getFileName(post) + "      " + Constants.getFileName(post) + "       " + Constants.getFileName(
                    post
                ) + "      " + Constants.getFileName(post)
            )
            mProgressBar.visibility = View.VISIBLE

            download.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    getVideoView.getCurrentPosition(post, "download")
                }
            })

            share.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    getVideoView.getCurrentPosition(post, "share")
                }
            })

            // Sets the initial icon: a pressed heart if the link is in the stored favorite list, a
            // plain heart otherwise.
            if (tinyDB.getListString("favorite").contains(post)) {
                favorite.setImageResource(R.drawable.side_like_press_button)
            } else {
                favorite.setImageResource(R.drawable.side_like_button)
            }

            favorite.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    getVideoView.getCurrentPosition(post, "favorite")
                    // Re-reads the store after the callback, so the icon flips only if the
                    // callback changed the favorite list before returning.
                    if (tinyDB.getListString("favorite").contains(post)) {
                        favorite.setImageResource(R.drawable.side_like_press_button)
                    } else {
                        favorite.setImageResource(R.drawable.side_like_button)

                    }
                }
            })

            // Every bind resets the overlay icon to pause, because a recycled holder can still
            // show the icon from an earlier item.
            playPause.setImageResource(R.drawable.pause_button)
            playPauseView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    fadeInFadeOut(playPause)
                    getVideoView.getCurrentPosition(post, "playPause")
                }
            })
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoViewHolder {
        mContext = parent.context
        tinyDB = TinyDB(parent.context)
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_videos_container, parent, false)
        return VideoViewHolder(view)
    }

    override fun onBindViewHolder(holder: VideoViewHolder, position: Int) {
        // Tags the row root with its list index, so code that holds the view can read back which
        // item it shows.
        holder.mainLayout.setTag(position);
        holder.mProgressBar.visibility = View.VISIBLE
        holder.setVideoData(mVideoItems.get(position))
    }

    override fun getItemCount(): Int {
        return mVideoItems.size
    }

    fun fadeInFadeOut(playPause: ImageView) {
        // Runs for 2000 ms with 100 ms ticks, and each tick makes the icon visible, so it shows
        // for about two seconds before onFinish hides it. Each click starts its own timer, and the
        // first timer to finish hides the icon.
        object : CountDownTimer(2000, 100) {
            override fun onTick(millisUntilFinished: Long) {
                playPause.beVisible()
            }

            override fun onFinish() {
                playPause.beGone()
            }
        }.start()
    }

    fun View.beVisible() {
        visibility = View.VISIBLE
    }

    fun View.beGone() {
        visibility = View.GONE
    }

    /**
     * Toggles membership: a stored link is removed, a missing one is appended, and then the whole
     * list is written back under the same key.
     */
    private fun markFavorite(link: String, tag: String) {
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
