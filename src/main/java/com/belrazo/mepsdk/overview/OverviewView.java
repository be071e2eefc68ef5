/*
 * Callbacks a presenter uses to push results to the UI: file, e-sign and to-do search results, the
 * last two with a total count, plus copy outcome.
 */
package com.belrazo.mepsdk.overview;

import com.belrazo.binder.common.base.BaseView;
import com.belrazo.binder.model.interactor.GlobalSearchInteractor;

import java.util.List;

public interface OverviewView extends BaseView {
    void showFileItems(List<GlobalSearchInteractor.SearchResult> items);

    void showESignItems(List<GlobalSearchInteractor.SearchResult> items, int totalCount);

    void showTodoItems(List<GlobalSearchInteractor.SearchResult> items, int totalCount);

    void onCopySuccess();

    void onCopyFailed(int code, String msg);

}
