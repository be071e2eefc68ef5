/*
 * Lets a context menu report which adapter row it was opened on, by storing that row's position
 * when a child asks for the menu and handing it out as the menu info.
 */
package com.belrazo.binder.ui.meet.participant;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;

/** A RecyclerView whose context menu tells the position of the row it was opened on. */
public class ContextMenuRecyclerView extends RecyclerView {

    /** The row that a context menu belongs to. */
    public static class ContextInfo implements ContextMenu.ContextMenuInfo {
        public final int position;

        public ContextInfo(int position) {
            this.position = position;
        }
    }

    private ContextInfo contextInfo;

    public ContextMenuRecyclerView(Context context) {
        super(context);
    }

    public ContextMenuRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This is null until a menu has been opened on a row; after that it keeps the position of the
     * last such row.
     */
    @Override
    protected ContextMenu.ContextMenuInfo getContextMenuInfo() {
        return contextInfo;
    }

    @Override
    public boolean showContextMenuForChild(View originalView) {
        int position = getChildAdapterPosition(originalView);
        // A child with no adapter position gets no menu, and the stored info is left as it was.
        if (position == NO_POSITION) {
            return false;
        }
        // The position is stored before the call to super, because building the menu asks this
        // view for its menu info.
        contextInfo = new ContextInfo(position);
        return super.showContextMenuForChild(originalView);
    }
}
