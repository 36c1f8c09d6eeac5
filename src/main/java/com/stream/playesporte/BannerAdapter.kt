/*
 * Feeds the banner pager. Each page loads its item's imagem URL into the ImageView with Glide, and
 * a tap hands the item's link to the owner's onClick callback. The adapter holds a reference to
 * the list it was given, so the owner must notify it after changing that list.
 */
package com.stream.playesporte

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide

class BannerAdapter(
    private val lista: List<BannerItem>,
    private val onClick: (String) -> Unit
) : RecyclerView.Adapter<BannerAdapter.BannerViewHolder>() {

    class BannerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageBanner: ImageView = itemView.findViewById(R.id.imageBanner)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BannerViewHolder {
        // ViewPager2 requires each page to match the pager's size, which banner_item does.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.banner_item, parent, false)
        return BannerViewHolder(view)
    }

    override fun onBindViewHolder(holder: BannerViewHolder, position: Int) {
        val banner = lista[position]

        // Glide.with(context) ties the load to that context, so the request stops when the screen
        // holding it is destroyed.
        Glide.with(holder.itemView.context)
            .load(banner.imagem)
            .into(holder.imageBanner)

        // The listener is set again on every bind. A recycled holder therefore always reports the
        // link of the banner it now shows, not the one it was created for.
        holder.itemView.setOnClickListener {
            onClick(banner.link)
        }
    }

    override fun getItemCount(): Int = lista.size
}
