/*
 * Shows frame images in a RecyclerView using the same effect_child_item row as EffectAdapter,
 * loading each Int in items through Glide and passing taps to the OnFrameClick set through
 * setClickListner.
 */
package com.my.photomovie.effect.priya.other

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.my.photomovie.effect.R
import kotlinx.android.synthetic.main.effect_child_item.view.*

import java.util.ArrayList

class FrameAdapter(val context: Context, val items: ArrayList<Int>) :
    RecyclerView.Adapter<FrameAdapter.ViewHolder>() {
    /**
     * Null until setClickListner runs, so earlier taps are dropped by the safe call in
     * onBindViewHolder.
     */
    var onFrameClick: OnFrameClick? = null
    fun setClickListner(onFrameClick: OnFrameClick) {
        this.onFrameClick = onFrameClick
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context).inflate(R.layout.effect_child_item, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        Log.d("Image $position", "" + items[position])

        // Glide treats an Int passed to load as an Android resource ID, so each entry in items
        // names a resource rather than a URL or path.
        Glide.with(context)
            .load(items[position])
            .into(holder.itemView.ivSelectedImage)

        holder.itemView.setOnClickListener {
            this.onFrameClick?.onClick(position)
        }
    }


    override fun getItemCount(): Int {
        return items.size
    }

    interface OnFrameClick {
        fun onClick(position: Int)
    }

}
