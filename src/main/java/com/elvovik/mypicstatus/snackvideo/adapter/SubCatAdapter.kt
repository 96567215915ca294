/*
 * Shows image previews for Post items, loading each post's file_name value with Glide into one
 * ImageView per row. The row count is capped, so only the leading posts ever get a row. The
 * context that Glide needs is captured when a holder is created.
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

class SubCatAdapter(list: List<Post>) : RecyclerView.Adapter<SubCatAdapter.MyViewHolder>() {
    lateinit var mContext: Context
    var myList: List<Post>

    lateinit var videoAdapter: VideosAdapter

    init {
        myList = list
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var imageView: ImageView

        init {
            imageView = itemView.findViewById(R.id.imageView)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        mContext = parent.context
        val view: View = LayoutInflater.from(mContext)
            .inflate(R.layout.sub_cat_adapter_layout, parent, false)
        return MyViewHolder(view)
    }

    /**
     * For example, 8 posts give 5 rows at positions 0 to 4, and 3 posts give 3 rows, so binding
     * never indexes past the list or the cap.
     */
    override fun getItemCount(): Int {
        // Shows at most five items.
        return minOf(5, myList.size)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // file_name is passed straight to Glide as the load source, so it must hold a value Glide
        // can resolve, such as a URL or a file path.
        Glide.with(mContext).load(myList.get(position).file_name).into(holder.imageView)
    }
}
