/*
 * Shows a vertical list of category rows, each with a title and its own horizontal RecyclerView
 * filled by a new SubCatAdapter built from that row's myList. onCreateViewHolder stores the
 * parent's context in mContext, and onBindViewHolder later uses it for the inner layout manager.
 * Binding therefore depends on a view holder having been created first.
 */
package com.elvovik.mypicstatus.snackvideo.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elvovik.mypicstatus.R
import com.elvovik.mypicstatus.snackvideo.pojo.AllCatResponse

class AllCatAdapter(list: List<AllCatResponse>) : RecyclerView.Adapter<AllCatAdapter.MyViewHolder>() {
    lateinit var mContext: Context
    var catList: List<AllCatResponse> = list
    /**
     * Holds only the adapter made by the latest onBindViewHolder call; each bind replaces it, so
     * it does not refer to any particular row.
     */
    lateinit var subCatAdapter: SubCatAdapter

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        mContext = parent.context
        var view = LayoutInflater.from(mContext).inflate(R.layout.all_cat_adapter_layout, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

        holder.tvTitle.text = catList.get(position).title
        val myList=catList.get(position).myList
        subCatAdapter = SubCatAdapter(myList)

        holder.rvHorizontal!!.setHasFixedSize(true)
        holder.rvHorizontal!!.layoutManager = LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false)
        holder.rvHorizontal!!.adapter = subCatAdapter
        // Nested scrolling is turned off so the inner horizontal list does not join in nested
        // scrolling with the outer vertical list.
        holder.rvHorizontal!!.isNestedScrollingEnabled = false

    }

    override fun getItemCount(): Int {
        return catList.size
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvTitle: TextView = itemView.findViewById(R.id.tvTitle)
        var btnMore: ImageView = itemView.findViewById(R.id.btnMore)
        var rvHorizontal: RecyclerView = itemView.findViewById(R.id.rvHorizontal)
     }

}
