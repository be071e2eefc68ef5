package com.belrazo.binder.ui.meet.participant;

import android.content.Context;
import android.view.View;

import com.belrazo.binder.model.entity.CoBrowseTab;

import java.io.Closeable;
import java.util.List;

/** The live meet's roster, one row for each participant, kept in step with roster events. */
public class ParticipantAdapter extends BaseParticipantAdapter implements Closeable {

    /** Told of clicks on a row's buttons. */
    public interface ParticipantListener extends View.OnClickListener {
    }

    private ParticipantListener itemClickListener;

    public ParticipantAdapter(Context context) {
        super(context);
    }

    public void setItemClickListener(ParticipantListener listener) {
        this.itemClickListener = listener;
    }

    public void setItems(List<CoBrowseTab> users) {
        items.clear();
        items.addAll(users);
    }

    public void addItems(List<CoBrowseTab> users) {
        for (CoBrowseTab user : users) {
            add(user);
        }
    }

    public void add(CoBrowseTab user) {
        if (find(user.getRosterId()) == null) {
            items.add(user);
            notifyItemInserted(items.size() - 1);
        }
    }

    public void removeItems(List<CoBrowseTab> users) {
        for (CoBrowseTab user : users) {
            int index = indexOf(user.getRosterId());
            if (index >= 0) {
                items.remove(index);
                notifyItemRemoved(index);
            }
        }
    }

    /** The list becomes the given roster. */
    public void setRoster(List<CoBrowseTab> users) {
        setItems(users);
        notifyDataSetChanged();
    }

    public void update() {
        notifyDataSetChanged();
    }

    public void updateItem(CoBrowseTab user) {
        int index = indexOf(user.getRosterId());
        if (index >= 0) {
            items.set(index, user);
            notifyItemChanged(index);
        }
    }

    public CoBrowseTab find(String rosterId) {
        int index = indexOf(rosterId);
        return index < 0 ? null : items.get(index);
    }

    /** The row of the participant with this roster id, or -1 (rows are told apart by roster id alone). */
    private int indexOf(String rosterId) {
        for (int i = 0; i < items.size(); i++) {
            if (rosterId != null && rosterId.equals(items.get(i).getRosterId())) {
                return i;
            }
        }
        return -1;
    }

    /** The adapter lets go of its rows and listeners when its screen goes. */
    @Override
    public void close() {
        items.clear();
        itemClickListener = null;
        setContextMenuListener(null);
    }
}
