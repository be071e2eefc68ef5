package com.belrazo.mepsdk.overview;

import com.belrazo.binder.common.base.BaseView;
import com.belrazo.binder.model.interactor.GlobalSearchInteractor;

import java.util.List;

public interface TodoListView extends BaseView {

    void showTodoList(List<GlobalSearchInteractor.SearchResult> list, boolean hasTodo);

    void showFilterChanged(int filter);

    /** Asks for the next page again a little later, after a failed load. */
    void scheduleReload();
}
