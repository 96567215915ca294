/*
 * Shows a thumbnail for each File in the given list by passing the file's absolute path to Glide.
 * The list from the constructor is kept for counting and lookup. The context that Glide needs is
 * captured when holders are created and reused by every bind.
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

import java.io.File

class GetVideoAdapter(list: List<File>) :
    RecyclerView.Adapter<GetVideoAdapter.MyViewHolder>() {
    lateinit var mContext: Context
    var myList: List<File>

    init {
        myList = list
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val image: ImageView

        init {
            image = itemView.findViewById(R.id.image)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        // Captured here because onBindViewHolder needs it for Glide, and creating a holder always
        // comes before binding it.
        mContext = parent.context
        val view: View = LayoutInflater.from(mContext)
            .inflate(R.layout.screenshot_adapter_layout, parent, false)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return myList.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        Glide.with(mContext).load(myList[position].absolutePath).into(holder.image)
        // Clicks on a thumbnail are consumed without any action.
        holder.image.setOnClickListener { }
    }
}
