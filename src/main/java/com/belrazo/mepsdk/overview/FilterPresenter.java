package com.belrazo.mepsdk.overview;

import com.belrazo.binder.common.base.Presenter;

/**
 * Presenter that keeps the selected filter index for an EsignListView.
 */
public interface FilterPresenter extends Presenter<EsignListView, Void> {


    public int getFilter();


    /**
     * Apply filter with the given type.
     */
    public void applyFilter(int type, boolean loadAlways);
}
