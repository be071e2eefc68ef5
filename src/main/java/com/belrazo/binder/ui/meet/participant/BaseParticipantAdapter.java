/*
 * Keeps a list of participant entries and shows each one in a row inflated from the participant
 * layout. Subclasses fill the list through the protected field. A tap on a row is passed to the
 * context menu listener, along with this adapter, the row's holder, its current position and a
 * button value of 0.
 */
package com.belrazo.binder.ui.meet.participant;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.model.entity.CoBrowseTab;
import com.belrazo.mepsdk.R;

import java.util.ArrayList;
import java.util.List;

/** Rows of participants; a row's tap asks for its context menu. */
public class BaseParticipantAdapter extends RecyclerView.Adapter<ParticipantItem> {

    /** Told when a row asks for its context menu. */
    public interface ContextMenuListener {
        void onItemContextMenu(BaseParticipantAdapter listAdapter, ParticipantItem item, int position, int button, View view);
    }

    protected final Context context;
    protected final List<CoBrowseTab> items = new ArrayList<>();
    private ContextMenuListener contextMenuListener;

    public BaseParticipantAdapter(Context context) {
        this.context = context;
    }

    public void setContextMenuListener(ContextMenuListener listener) {
        this.contextMenuListener = listener;
    }

    /**
     * Returns null for any position outside the list, so with 3 items, positions -1 and 3 both
     * give null.
     */
    public CoBrowseTab getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ParticipantItem onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ParticipantItem(LayoutInflater.from(context).inflate(R.layout.item_meet_participant, parent, false));
    }

    @Override
    public void onBindViewHolder(final ParticipantItem holder, int position) {
        // Unlike getItem, this does no range check; the position comes from RecyclerView and must
        // lie within the current list.
        holder.bind(items.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is no listener until one is set, and a subclass may clear it; in either
                // case a tap does nothing.
                if (contextMenuListener != null) {
                    // The position is read when the tap happens, not when the row was bound. A row
                    // that has moved since binding therefore reports where it is now.
                    contextMenuListener.onItemContextMenu(BaseParticipantAdapter.this, holder, holder.getAdapterPosition(), 0, v);
                }
            }
        });
    }
}
