/*
 * Presenter bound to ESignOverviewView and Void, adding per-index selection updates, an item count
 * and clearing.
 */
package com.belrazo.mepsdk.overview;

import com.belrazo.binder.common.base.Presenter;

public interface ClosedTodoOverviewPresenter extends Presenter<ESignOverviewView, Void> {

    void updateItemState(int index, boolean selected);

    int getItemCount();

    void clearItems();
}
