/*
 * Binds a list of video files to RecyclerView rows, each playing its file in a VideoView. Binding
 * passes the file's absolute path to the holder, which loads it, starts playback once it is
 * prepared, and toggles pause and play on tap while briefly showing the icon. Share taps go back
 * to the host through GetVideoPosition, with the path and the tag "share". onCreateViewHolder sets
 * the context and the TinyDB store, so the favorites toggle that uses TinyDB only works after at
 * least one holder has been created.
 */
package com.elvovik.mypicstatus.snackvideo.adapter

import android.content.Context
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.VideoView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.elvovik.mypicstatus.R
import com.elvovik.mypicstatus.snackvideo.utils.Constants
import com.elvovik.mypicstatus.snackvideo.utils.TinyDB

import java.io.File

class DownloadAdapter(
    private val mVideoItems: List<File>,
    val getVideoView: GetVideoPosition)
    : RecyclerView.Adapter<DownloadAdapter.VideoViewHolder>() {
    lateinit var mContext: Context
    lateinit var tinyDB: TinyDB
    /**
     * Replaced by whatever is read from the "favorite" key on each toggle, so it holds the last
     * list written back.
     */
    var favoriteList = ArrayList<String>()

    interface GetVideoPosition{
        // The tag names the action. This adapter only ever sends "share".
        fun getCurrentPosition(link:String,tag:String)
    }
    inner class VideoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var mVideoView: VideoView = itemView.findViewById(R.id.videoView)
        var txtTitle: TextView = itemView.findViewById<TextView>(R.id.txtTitle)
        var txtDesc: TextView = itemView.findViewById<TextView>(R.id.txtDesc)
        var mainLayout: ConstraintLayout = itemView.findViewById<ConstraintLayout>(R.id.mainLayout)
        var share: ImageView = itemView.findViewById(R.id.share)
        var playPause: ImageView = itemView.findViewById(R.id.playPause)
        init {
            txtTitle.isSelected = true
        }
        fun setVideoData(post: String) {
            // The file name from Constants.getFileName is shown twice, with eight spaces between
            // the copies.
            txtTitle.text = Constants.getFileName(post) + "        " + Constants.getFileName(post)
            mVideoView.setVideoPath(post)
            // Playback starts on its own once the file is prepared, so the pause icon is set
            // below to match.
            mVideoView.setOnPreparedListener { mVideoView.start() }
            share.setOnClickListener{
                getVideoView.getCurrentPosition(post,"share")
            }
            playPause.setImageResource(R.drawable.pause_button)
            // The branch follows the state before the tap, so the icon set afterwards matches the
            // new state. A playing video is paused and shows the play icon.
            mVideoView.setOnClickListener{
                fadeInFadeOut(playPause)
                if (mVideoView.isPlaying) {
                    mVideoView.pause()
                    playPause.setImageResource(R.drawable.play_button)
                } else {
                    mVideoView.start()
                    playPause.setImageResource(R.drawable.pause_button)
                }
            }
        }
    }

    /**
     * Both lateinit fields are set again each time a holder is created, from the parent's context.
     */
    override fun onCreateViewHolder(parent: ViewGroup, type: Int): VideoViewHolder {
        mContext = parent.context
        tinyDB = TinyDB(parent.context)
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.item_videos_container_for_download,
            parent,
            false
        )
        return VideoViewHolder(view)
    }

    override fun onBindViewHolder(holder: VideoViewHolder, position: Int) {
        // Tags the root layout with the adapter position at bind time.
        holder.mainLayout.tag = position
        val row: String = mVideoItems[position].absolutePath
        holder.setVideoData(row)
    }

    override fun getItemCount(): Int {
        return mVideoItems.size
    }

    // Shows the play/pause icon for two seconds, then hides it again
    fun fadeInFadeOut(playPause:ImageView) {
        // Runs 2000 ms with a tick every 100 ms. Each tick sets the icon visible again, and it is
        // hidden only when the timer finishes.
        object : CountDownTimer(2000, 100) {
            override fun onTick(millisUntilFinished: Long) {
                beVisible(playPause)
            }
            override fun onFinish() {
                beGone(playPause)
            }
        }.start()
    }
    fun beVisible(view: View) {
        view.setVisibility(View.VISIBLE)
    }
    fun beGone(view: View) {
        view.setVisibility(View.GONE)
    }
    // Toggles the link in the stored favorites list
    private fun markFavorite(link:String,tag:String){
        // If the link is already stored it is removed, otherwise it is added. Either way the whole
        // list is written back under the same key.
        if (tinyDB.getListString("favorite").contains(link)){
            favoriteList = tinyDB.getListString("favorite")
            favoriteList.remove(link)
            tinyDB.putListString("favorite",favoriteList)
        }else{
            favoriteList = tinyDB.getListString("favorite")
            favoriteList.add(link)
            tinyDB.putListString("favorite",favoriteList)
        }
    }
}
