/*
 * Turns the search box, history keyword taps, type choices, retry and load more into presenter
 * searches through search, which always sends the current keyword, the binder scope and the type
 * filter. The presenter answers through the GlobalSearchView methods. showProgress swaps the
 * condition layout for the result layout, and the result methods set load more from the
 * presenter's fullPage flag. keyword, type and lastLoadMore are kept between calls so that a type
 * change or a retry can repeat the last search.
 */
package com.belrazo.binder.ui.search.global;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.belrazo.binder.common.base.BaseMvpFragment;
import com.belrazo.binder.model.entity.BinderInfo;
import com.belrazo.binder.model.interactor.GlobalSearchInteractor;
import com.belrazo.mepsdk.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The global search screen: a search box over the idle conditions (keyword history, kinds of
 * item) or the results of the last search. The argument "binder_id" narrows the search to one
 * binder.
 */
public class GlobalSearchFragment extends BaseMvpFragment<GlobalSearchPresenter> implements GlobalSearchView,
        GlobalSearchConditionLayout.KeywordSelectListener, GlobalSearchResultLayout.ResultActionListener,
        SearchTypeAdapter.TypeActionListener {
    private EditText searchBox;
    private GlobalSearchConditionLayout conditionLayout;
    private GlobalSearchResultLayout resultLayout;
    /**
     * Null searches everywhere; otherwise it holds the binder id.
     */
    private String scope;
    private String keyword;
    /**
     * Empty means no type filter. The value is kept across keyword changes.
     */
    private String type = "";
    /**
     * Records whether the last request was a load more, so that a retry repeats the same kind.
     */
    private boolean lastLoadMore;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scope = getArguments() != null ? getArguments().getString("binder_id") : null;
        // The presenter is made here but attached only in onViewCreated, after onCreateView has
        // found the layouts that its calls use.
        presenter = new GlobalSearchPresenterImpl();
        presenter.initialize(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_global_search, container, false);
        searchBox = (EditText) root.findViewById(R.id.global_search_input);
        conditionLayout = (GlobalSearchConditionLayout) root.findViewById(R.id.global_search_conditions);
        resultLayout = (GlobalSearchResultLayout) root.findViewById(R.id.global_search_results);
        conditionLayout.setActionListener(this);
        conditionLayout.setTypeActionListener(this);
        resultLayout.setTypeActionListener(this);
        resultLayout.setOnResultActionListener(this);
        if (scope != null) {
            BinderInfo binder = new BinderInfo(scope);
            conditionLayout.setFromBinderSearch(binder);
            resultLayout.setFromBinderSearch(binder);
        }
        searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Other editor actions return false, so default handling goes on. The text is
                // trimmed, and onKeywordSelected ignores an empty one.
                if (actionId != EditorInfo.IME_ACTION_SEARCH) return false;
                onKeywordSelected(v.getText().toString().trim());
                return true;
            }
        });
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenter.attachView(this);
    }

    private void search(boolean loadMore) {
        lastLoadMore = loadMore;
        // A non-empty type becomes a one-item filter list; an empty type sends no filter.
        List<String> filters = TextUtils.isEmpty(type) ? new ArrayList<String>() : Collections.singletonList(type);
        presenter.search(keyword, scope, filters, null, null, loadMore);
    }

    @Override
    public void onKeywordSelected(String keyword) {
        if (TextUtils.isEmpty(keyword)) return;
        this.keyword = keyword;
        // The box is rewritten only when it differs. For example, a history tap fills it, and
        // typed " abc " becomes "abc".
        if (!keyword.equals(searchBox.getText().toString())) searchBox.setText(keyword);
        conditionLayout.addSearchHistory(keyword);
        resultLayout.setKeyWords(keyword);
        resultLayout.setSelectPos(type);
        search(false);
    }

    @Override
    public void onTypeSelected(String type) {
        this.type = type;
        // Without a keyword the type is only stored, and it applies at the next keyword.
        if (!TextUtils.isEmpty(keyword)) {
            resultLayout.setSelectPos(type);
            search(false);
        }
    }

    @Override
    public void onEmptyActionClick() {
        // Once the keyword is cleared, a type change no longer searches.
        keyword = null;
        searchBox.setText("");
        resultLayout.setVisibility(View.GONE);
        conditionLayout.setVisibility(View.VISIBLE);
        conditionLayout.refreshHistoryVisibility();
    }

    @Override
    public void onRetryClick() {
        // Retrying a failed load more sets the loading state again before searching.
        if (lastLoadMore) {
            onLoadMore();
        } else {
            search(false);
        }
    }

    @Override
    public void onLoadMore() {
        resultLayout.setLoadMoreState(true, SearchResultAdapter.LOAD_MORE_LOADING);
        search(true);
    }

    @Override
    public void showProgress() {
        conditionLayout.setVisibility(View.GONE);
        resultLayout.setVisibility(View.VISIBLE);
        resultLayout.showLoading();
    }

    @Override
    public void hideProgress() {
        resultLayout.hideProgress();
    }

    @Override
    public void showSearchResults(List<GlobalSearchInteractor.SearchResult> results) {
        resultLayout.setResultData(results);
        // The cast needs the presenter to be GlobalSearchPresenterImpl, which onCreate makes. Load
        // more is offered as its fullPage flag says.
        resultLayout.setLoadMoreState(((GlobalSearchPresenterImpl) presenter).fullPage, SearchResultAdapter.LOAD_MORE_IDLE);
    }

    @Override
    public void appendSearchResults(List<GlobalSearchInteractor.SearchResult> results) {
        resultLayout.addResultData(results);
        resultLayout.setLoadMoreState(((GlobalSearchPresenterImpl) presenter).fullPage, SearchResultAdapter.LOAD_MORE_IDLE);
    }

    @Override
    public void showNoResults() {
        resultLayout.setResultData(new ArrayList<GlobalSearchInteractor.SearchResult>());
        // An empty result turns load more off.
        resultLayout.setLoadMoreState(false, SearchResultAdapter.LOAD_MORE_IDLE);
    }

    @Override
    public void showMessage(String message) {
        // The message text is not shown. The result layout shows its own error, and load more is
        // marked failed.
        resultLayout.setLoadMoreState(false, SearchResultAdapter.LOAD_MORE_FAILED);
        resultLayout.showSearchError();
    }
}
