/*
 * Displays a list of category images where the row whose index equals the shared currentPos is
 * shown in its pressed form. Each row loads two images with Glide: the normal file_name and a
 * variant whose path has "press" inserted after the category folder. Tapping the unpressed image
 * records that row as currentPos and reports its file name to the GetCategoryPosition callback. It
 * then triggers a full rebind so the previously selected row reverts. currentPos starts at 0, so
 * the first row appears selected before any tap.
 */
package com.elvovik.mypicstatus.snackvideo.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.elvovik.mypicstatus.R
import com.elvovik.mypicstatus.snackvideo.pojo.Post
import com.elvovik.mypicstatus.snackvideo.utils.TinyDB

class CategoryAdapter(
    private val mVideoItems: List<Post>,
    val getVideoView: GetCategoryPosition
) : RecyclerView.Adapter<CategoryAdapter.VideoViewHolder>() {
    var favoriteList = ArrayList<String>()
    lateinit var tinyDB: TinyDB
    lateinit var mContext: Context
     /**
      * Index of the selected row, compared against each bound position, so it only stays
      * meaningful while the list order is fixed.
      */
     var currentPos=0

    interface GetCategoryPosition {
        fun getCurrentPosition(
            link: String,
            tag: String
        )
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoViewHolder {
        mContext = parent.context
        tinyDB = TinyDB(mContext)
        return VideoViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.category_adapter_layout,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: VideoViewHolder, position: Int) {
        holder.setVideoData(mVideoItems[position],position)
    }

    override fun getItemCount(): Int {
        return mVideoItems.size
    }

    fun beVisible(view: View) {
        view.visibility = View.VISIBLE
    }

    fun beGone(view: View) {
        view.visibility = View.GONE
    }

    inner class VideoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var unpressImage: ImageView = itemView.findViewById(R.id.unpressImage)
        var pressImage: ImageView = itemView.findViewById(R.id.pressImage)

        fun setVideoData(post: Post, position: Int) {
            // the pressed-state image sits in the "press" subfolder of the category folder
            Glide.with(mContext).load(
                post.file_name.replace("Prashi_Snakvideo_Category", "Prashi_Snakvideo_Category/press",false)
            ).into(pressImage)
            Glide.with(mContext).load(
                post.file_name
            ).into(unpressImage)

          unpressImage.setOnClickListener {
                currentPos = position
                beGone(unpressImage)
                getVideoView.getCurrentPosition(post.file_name, "")
                // Only this row was changed directly; rebinding every row lets the previously
                // selected row hide its pressed image and show the unpressed one again.
                notifyDataSetChanged()
            }
           if(currentPos==position){
                beGone(unpressImage)
                beVisible(pressImage)
            }else{
                beVisible(unpressImage)
                beGone(pressImage)
            }

        }
    }
}
