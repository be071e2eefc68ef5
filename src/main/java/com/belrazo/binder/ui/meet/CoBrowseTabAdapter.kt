/*
 * Binds each visible co-browse tab to a grid cell with its title, subtitle, icon, an accent border
 * when active and a close button, and forwards cell clicks to the listener its owner supplies. The
 * owner replaces the tabs list and triggers any change notification itself; the adapter neither
 * copies nor watches the list.
 */
package com.belrazo.binder.ui.meet

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.belrazo.binder.common.settings.AppSettings
import com.belrazo.mepsdk.R
import com.belrazo.mxcb.BrowserTab

class CoBrowseTabAdapter(val listener: ControlEventSource) : RecyclerView.Adapter<CoBrowseTabViewHolder>() {

    /**
     * Replaced wholesale by the owner, which must call notifyDataSetChanged after any change once
     * the list is displayed.
     */
    var tabs: List<BrowserTab> = ArrayList()

    override fun getItemCount(): Int {
        return tabs.size;
    }

    override fun onBindViewHolder(holder: CoBrowseTabViewHolder, position: Int) {
        val tab: BrowserTab = tabs.get(position)

        holder.title.text = tab.getTitle()
        holder.subtitle.text = tab.getSubtitle()

        val url: String? = tab.getIconUrl()
        if (url != null) {
            Glide.with(holder.icon)
                    .load(url)
                    .into(holder.icon);
        } else {
            // View holders are recycled, so the pending Glide request is cleared; otherwise a load
            // started for an earlier tab could finish into this icon.
            Glide.with(holder.icon).clear(holder.icon)
            holder.icon.setImageDrawable(null)
        }

        if (tab.isActive()) {
            holder.border.visibility = View.VISIBLE;
            // The border drawable is tinted with the app's accent color filter each time an active
            // tab is bound.
            holder.border.background.setColorFilter(AppSettings.getInstance().getAccentColorFilter())
        } else {
            holder.border.visibility = View.GONE;
        }

        // The only tab cannot be closed unless the session allows it
        if (itemCount == 1 && !LiveMeetManager.getInstance().isVideoEnabled) {
            holder.close.visibility = View.GONE;
        } else {
            // Shown when there are two or more tabs, or a single tab while video is enabled; for
            // example, one tab with video off hides it.
            holder.close.visibility = View.VISIBLE;
            // Each bind replaces the click listener, so a recycled holder always acts on the tab
            // bound last and never on an earlier one.
            holder.close.setOnClickListener { v -> listener.removeListener(tab) }
        }

        // Tapping the cell body reports the tab through addListener, while the close button uses
        // removeListener.
        holder.itemView.setOnClickListener { view -> listener.addListener(tab) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CoBrowseTabViewHolder {
        val itemView: View = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_cobrowse_tab, parent, false)
        return CoBrowseTabViewHolder(itemView)
    }
}
