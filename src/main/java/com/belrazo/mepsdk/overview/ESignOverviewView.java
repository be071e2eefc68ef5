package com.belrazo.mepsdk.overview;

import com.belrazo.binder.common.base.BaseView;
import com.belrazo.binder.model.interactor.GlobalSearchInteractor;

import java.util.List;

public interface ESignOverviewView extends BaseView {
    /**
     * hasMore says whether more results remain after these ones.
     */
    void showESignItems(List<GlobalSearchInteractor.SearchResult> item, boolean hasMore);
    void refresh();
    void showError(int errorCode);

    /** Asks for the next page again a little later, after a failed load. */
    void scheduleLoadMore();
}
