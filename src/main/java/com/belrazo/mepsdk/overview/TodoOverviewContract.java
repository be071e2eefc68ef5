/*
 * Presenter contract for the to-do overview: apply a filter index, load more, report the selected
 * filter and set the more-pages flag.
 */
package com.belrazo.mepsdk.overview;

import com.belrazo.binder.common.base.Presenter;

public interface TodoOverviewContract extends Presenter<TodoOverviewCallbacks, Boolean> {

    void applyFilter(int selectedFilter, boolean hasFilter, boolean refreshUi);

    void loadMore();

    int getSelectedFilter();

    void setHasMore(boolean hasMore);
}
