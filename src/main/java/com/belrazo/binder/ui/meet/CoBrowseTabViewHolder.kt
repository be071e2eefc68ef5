/*
 * Holds the views of one co-browse tab row, each looked up once by id from the item view, so a
 * RecyclerView adapter can fill icon, title, subtitle, close button and border directly.
 */
package com.belrazo.binder.ui.meet

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.belrazo.mepsdk.R

class CoBrowseTabViewHolder(parent: View) : RecyclerView.ViewHolder(parent) {
    val icon: ImageView = itemView.findViewById(R.id.cb_tab_icon)
    val title: TextView = itemView.findViewById(R.id.cb_tab_title)
    val subtitle: TextView = itemView.findViewById(R.id.cb_tab_subtitle)
    val close: ImageView = itemView.findViewById(R.id.cb_tab_close)
    val border: View = itemView.findViewById(R.id.cb_tab_border)
}
