/*
 * Shows a list of effect GIFs in a RecyclerView, one effect_child_item row per string in items,
 * and passes taps to the OnEffectClick set through setClickListner.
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

class EffectAdapter(val context: Context, val items: ArrayList<String>) :
    RecyclerView.Adapter<EffectAdapter.ViewHolder>() {
    /**
     * Stays null until setClickListner runs, so taps before then do nothing because of the safe
     * call below.
     */
    var onEffectClick: OnEffectClick? = null
    fun setClickListner(onEffectClick: OnEffectClick) {
        this.onEffectClick = onEffectClick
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

        // asGif makes Glide decode the string's target as an animated GIF before showing it in
        // ivSelectedImage.
        Glide.with(context)
            .asGif()
            .load(items[position])
            .into(holder.itemView.ivSelectedImage)
        // Reports the position given to this bind call, which the listener uses as an index into
        // items.
        holder.itemView.setOnClickListener {
            this.onEffectClick?.onClick(position)
        }

    }


    override fun getItemCount(): Int {
        return items.size
    }

    interface OnEffectClick {
        fun onClick(position: Int)
    }

}
