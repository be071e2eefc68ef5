/*
 * Lists portal organizations in a RecyclerView. Portals are appended through addPortals, each row
 * is filled by PortalViewHolder, and a row tap passes that row's OrgEntity to the
 * PortalClickListener.
 */
package com.belrazo.mepwl.login;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.model.entity.OrgEntity;
import com.belrazo.mepwl.R;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The portal list adapter
 */
public class PortalListAdapter extends RecyclerView.Adapter<PortalViewHolder> {

    private final Context context;
    /**
     * Starts with capacity 3 and only grows. Nothing in this adapter removes entries.
     */
    private final List<OrgEntity> portals;
    private PortalClickListener listener;

    public PortalListAdapter(Context context, PortalClickListener listener) {
        this.context = context;
        this.portals = new ArrayList<>(3);
        this.listener = listener;
    }

    private void handleItemClick(OrgEntity portal) {
        Log.d("PortalListAdapter", "handleItemClick: domain={}", portal.getOrgDomain());
        // With a null listener, a tap is only logged.
        if (this.listener != null) {
            this.listener.onPortalClicked(portal);
        }
    }

    private void onItemClick(OrgEntity portal, View view) {
        handleItemClick(portal);
    }

    @Override
    public int getItemCount() {
        return portals.size();
    }

    /**
     * Appends without removing duplicates, so a portal added twice shows twice. The whole list is
     * then redrawn.
     */
    public void addPortals(Collection<OrgEntity> newPortals) {
        portals.addAll(newPortals);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(PortalViewHolder holder, int position) {
        OrgEntity portal = portals.get(position);
        holder.bind(portal);
        // The listener is set on every bind, so each tap reports the portal bound at that moment.
        holder.itemView.setOnClickListener(v -> onItemClick(portal, v));
    }

    @Override
    public PortalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.mx_portal_list_item_layout, parent, false);

        PortalViewHolder portalViewHolder = new PortalViewHolder(view);
        // Holders are marked non-recyclable, so rows scrolled away are not reused for other
        // positions.
        portalViewHolder.setIsRecyclable(false);

        return portalViewHolder;
    }
}
