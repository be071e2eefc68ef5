/*
 * Declares the callbacks through which an e-sign list view receives result items with a more-pages
 * flag, and filter state updates.
 */
package com.belrazo.mepsdk.overview;

import com.belrazo.binder.common.base.BaseView;
import com.belrazo.binder.model.interactor.GlobalSearchInteractor;

import java.util.List;

public interface EsignListView extends BaseView {

    void showItems(List<GlobalSearchInteractor.SearchResult> items, boolean hasMore);

    void refreshFilter(int index, boolean canClear);
}
