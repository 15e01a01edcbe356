/*
 * Feeds the wallpaper grid, mixing picture cells with banner ad rows. addDataToAdapter builds its
 * own list with an empty Wallpaper at every ad position, so list indexes match adapter positions
 * and getData can be indexed by a clicked position. getItemViewType picks the row kind from the
 * position alone. onBindViewHolder then either loads the URL with Picasso or requests an ad.
 */
package com.pelbevio.wallpaperstwdgame

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.gms.ads.AdRequest
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.item_ads.view.*
import kotlinx.android.synthetic.main.item_image.view.*

class WallpaperAdapter(private val itemClickListener: OnItemClickListener): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // Owned by the adapter; addDataToAdapter copies into it, with an empty Wallpaper at each ad
    // position, and never keeps the caller's list.
    private var data: MutableList<Wallpaper> = mutableListOf()

    private fun setData(data: MutableList<Wallpaper>){
        this.data = data
    }

    fun getData(): List<Wallpaper>{
        return data
    }

    fun addDataToAdapter(data: List<Wallpaper>){
        this.data.clear()
        for (item in data) {
            // Checks the position the next entry will take. From empty, index 0 gets a placeholder
            // and the first item lands at 1, so three items give [ad, a, b, c]. An empty input
            // adds no ad.
            if (getItemViewType(this.data.size) == 1) this.data.add(Wallpaper())
            this.data.add(item)
        }
        notifyDataSetChanged()
    }

    fun clear(){
        data.clear()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder = ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_image, parent, false), itemClickListener)
        val ads = ViewHolderAds(LayoutInflater.from(parent.context).inflate(R.layout.item_ads, parent, false))

        return when(viewType){
            0 -> holder
            1 -> ads
            else -> holder
        }

    }

    // Every 22nd position shows an ad
    override fun getItemViewType(position: Int): Int {
        // Positions 0, 22, 44 and so on are ads; all others get the default type 0 from super.
        return if (position % 22 == 0) {
            1
        } else super.getItemViewType(position)
    }

    override fun getItemCount() = data.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Ad rows skip their empty data[position] and make a new ad request on every bind.
        if (holder.itemViewType == 0) (holder as ViewHolder).bind(data[position])
        if (holder.itemViewType == 1) (holder as ViewHolderAds).view.adView.loadAd(AdRequest.Builder().build())
    }



    class ViewHolder(var view: View,private val itemClickListener: OnItemClickListener
    ): RecyclerView.ViewHolder(view)  {

        init {
            // adapterPosition is read at tap time rather than at creation, since holders are
            // reused for different positions.
            view.rootView.setOnClickListener {
                itemClickListener.onClickPosition(adapterPosition)
            }
        }

        fun bind(item: Wallpaper){
            // Skips Picasso for an empty URL, leaving the ImageView as it was last drawn.
            if (item.url.isNotEmpty()) {
                Picasso.get()
                    .load(item.url)
                    .fit()
                    .centerCrop()
                    .into(view.ivWallpaper)

            }
        }

    }

    class ViewHolderAds(var view: View): RecyclerView.ViewHolder(view)



}
