package com.belrazo.binder.ui.search.global;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.constraint.ConstraintLayout;
import android.support.design.button.MaterialButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.common.settings.AppSettings;
import com.belrazo.binder.model.entity.BinderInfo;
import com.belrazo.binder.model.interactor.GlobalSearchInteractor;
import com.belrazo.binder.ui.app.AppContext;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.binder.ui.widget.ProgressBar;
import com.belrazo.mepsdk.R;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Search results shown under a horizontal type selector. Includes an empty/error panel, a progress
 * bar, and a load-more request when scrolling stops at the end.
 */
public class GlobalSearchResultLayout extends ConstraintLayout {
    private static final String TAG = GlobalSearchResultLayout.class.getSimpleName();
    private TextView countView;
    private LinearLayout centerEmptyLayout;
    private Context context;
    private MaterialButton emptyButton;
    private View emptyView;
    private TextView errorTitleView;
    private TextView errorMessageView;
    private boolean isScrolling;
    private ResultActionListener resultActionListener;
    private SearchResultAdapter resultAdapter;
    private RecyclerView resultRecyclerView;
    private int selectedPosition = 0;
    private ProgressBar progressBar;
    private SearchTypeAdapter.TypeActionListener typeActionListener;
    private SearchTypeAdapter typeAdapter;
    private RecyclerView typeRecyclerView;

    interface ResultActionListener {
        void onEmptyActionClick();

        void onRetryClick();

        void onLoadMore();
    }

    public GlobalSearchResultLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        initViews(context);
    }

    /**
     * Resets the panel to the "no results" form and undoes showSearchError: the button is shown
     * and the message hidden. The panel stays visible until the adapter holds more than one item,
     * so a count of 1 still shows it.
     */
    private void updateEmptyState() {
        SearchResultAdapter searchResultAdapter = this.resultAdapter;
        if (searchResultAdapter == null || this.emptyView == null) {
            return;
        }
        this.emptyView.setVisibility(searchResultAdapter.getItemCount() + (-1) > 0 ? 8 : 0);
        this.emptyButton.setVisibility(0);
        this.errorTitleView.setText(AppContext.getString(R.string.No_Results_Found));
        this.errorMessageView.setVisibility(8);
    }

    /**
     * Measures with UNSPECIFIED specs (0, 0) so the view takes its natural size, lays it out at
     * that size and returns its drawing cache. The view does not need to be attached.
     */
    private Bitmap captureViewBitmap(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(0, 0), View.MeasureSpec.makeMeasureSpec(0, 0));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        return view.getDrawingCache();
    }

    private void initViews(Context context) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.layout_global_search_result, this);
        this.typeRecyclerView = (RecyclerView) inflate.findViewById(R.id.recyclerView_type);
        // Orientation 0 is horizontal, so the types scroll sideways.
        this.typeRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), 0, false));
        SearchTypeAdapter searchTypeAdapter = new SearchTypeAdapter(getContext(), 1);
        this.typeAdapter = searchTypeAdapter;
        // The field is still null during construction. setTypeActionListener installs the real
        // listener later.
        searchTypeAdapter.setTypeActionListener(this.typeActionListener);
        this.typeRecyclerView.setAdapter(this.typeAdapter);
        this.resultRecyclerView = (RecyclerView) inflate.findViewById(R.id.search_result_recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        this.resultRecyclerView.setLayoutManager(linearLayoutManager);
        SearchResultAdapter searchResultAdapter = new SearchResultAdapter(context);
        this.resultAdapter = searchResultAdapter;
        this.resultRecyclerView.setAdapter(searchResultAdapter);
        this.resultRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // State 0 is idle, meaning scrolling has stopped.
                if (newState == 0) {
                    GlobalSearchResultLayout.this.isScrolling = false;
                    LinearLayoutManager linearLayoutManager2 = null;
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    if (layoutManager instanceof LinearLayoutManager) {
                        linearLayoutManager2 = (LinearLayoutManager) layoutManager;
                    }
                    int lastVisiblePosition = linearLayoutManager2 != null ? linearLayoutManager2.findLastVisibleItemPosition() : -1;
                    // Scrolling stopped on the last item: ask for more results
                    if (lastVisiblePosition != recyclerView.getLayoutManager().getItemCount() - 1 || GlobalSearchResultLayout.this.resultActionListener == null) {
                        return;
                    }
                    GlobalSearchResultLayout.this.resultActionListener.onLoadMore();
                    return;
                }
                GlobalSearchResultLayout.this.isScrolling = true;
            }
        });
        this.centerEmptyLayout = (LinearLayout) inflate.findViewById(R.id.search_center_empty_layout);
        this.errorTitleView = (TextView) inflate.findViewById(R.id.tv_search_error_title);
        this.errorMessageView = (TextView) inflate.findViewById(R.id.tv_search_error_msg);
        this.emptyView = inflate.findViewById(R.id.search_result_empty);
        this.emptyButton = (MaterialButton) inflate.findViewById(R.id.button_result_empty);
        // setForceDarkAllowed exists only from API 29. In dark mode, force-dark is turned off so
        // the grey text on opaque black stays as set (-16777216 is 0xFF000000).
        if (Build.VERSION.SDK_INT >= 29) {
            if (UiUtils.isDarkMode(this.context)) {
                this.emptyButton.setForceDarkAllowed(false);
                this.emptyButton.setTextColor(AppContext.getColor(R.color.mxGrey40));
                this.emptyButton.setBackgroundTintList(ColorStateList.valueOf(-16777216));
            } else {
                this.emptyButton.setBackgroundTintList(ColorStateList.valueOf(AppContext.getColor(R.color.transparent_color)));
                this.emptyButton.setTextColor(AppContext.getColor(R.color.mxCommon3_60));
            }
        }
        this.emptyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (GlobalSearchResultLayout.this.resultActionListener != null) {
                    GlobalSearchResultLayout.this.resultActionListener.onEmptyActionClick();
                }
            }
        });
        this.countView = (TextView) inflate.findViewById(R.id.tv_result_count);
        this.progressBar = (ProgressBar) inflate.findViewById(R.id.search_progressbar);
    }

    /**
     * Appends a page of results. The list must not be null, because its size is logged first.
     */
    public void addResultData(List<GlobalSearchInteractor.SearchResult> list) {
        Log.i(TAG, "addResultData item.size==" + list.size());
        SearchResultAdapter searchResultAdapter = this.resultAdapter;
        if (searchResultAdapter != null) {
            searchResultAdapter.addData(list);
        }
        updateEmptyState();
    }

    public void hideProgress() {
        ProgressBar progressBar = this.progressBar;
        if (progressBar != null) {
            progressBar.setVisibility(8);
        }
    }

    public void setFromBinderSearch(BinderInfo binderInfo) {
        SearchTypeAdapter searchTypeAdapter = this.typeAdapter;
        if (searchTypeAdapter != null) {
            searchTypeAdapter.setFromBinderSearch(binderInfo);
        }
    }

    public void setKeyWords(String keyWords) {
        SearchResultAdapter searchResultAdapter = this.resultAdapter;
        if (searchResultAdapter != null) {
            searchResultAdapter.setKeyWords(keyWords);
        }
    }

    public void setLoadMoreState(boolean enabled, int mode) {
        this.resultAdapter.setLoadMoreState(enabled, mode);
    }

    public void setOnFilterClickListener(View.OnClickListener onClickListener) {
        SearchResultAdapter searchResultAdapter = this.resultAdapter;
        if (searchResultAdapter != null) {
            searchResultAdapter.setOnFilterClickListener(onClickListener);
        }
    }

    /**
     * Held in two places: the adapter gets it, and this layout uses it for load-more, retry and
     * the empty button.
     */
    public void setOnResultActionListener(ResultActionListener resultActionListener) {
        SearchResultAdapter searchResultAdapter = this.resultAdapter;
        if (searchResultAdapter != null) {
            searchResultAdapter.setOnResultActionListener(resultActionListener);
        }
        this.resultActionListener = resultActionListener;
    }

    /**
     * A new result set resets the selected position and scrolls back to the top.
     */
    public void setResultData(List<GlobalSearchInteractor.SearchResult> list) {
        Log.i(TAG, "item.size==" + list.size());
        this.selectedPosition = 0;
        SearchResultAdapter searchResultAdapter = this.resultAdapter;
        if (searchResultAdapter != null) {
            searchResultAdapter.setData(list);
        }
        RecyclerView recyclerView = this.resultRecyclerView;
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
        updateEmptyState();
    }

    public void setSelectPos(String type) {
        SearchTypeAdapter searchTypeAdapter = this.typeAdapter;
        if (searchTypeAdapter != null) {
            searchTypeAdapter.setSelectPos(type);
        }
    }

    public void setTypeActionListener(SearchTypeAdapter.TypeActionListener typeActionListener) {
        this.typeActionListener = typeActionListener;
        SearchTypeAdapter searchTypeAdapter = this.typeAdapter;
        if (searchTypeAdapter != null) {
            searchTypeAdapter.setTypeActionListener(typeActionListener);
        }
    }

    /**
     * Builds the message with actionText after it. The clickable span turns taps on the action
     * into onRetryClick. Flag 33 is SPAN_EXCLUSIVE_EXCLUSIVE.
     */
    public void showErrorWithRetry(String actionText, String message) {
        StringBuffer stringBuffer = new StringBuffer(message);
        stringBuffer.append(actionText);
        SpannableString spannableString = new SpannableString(stringBuffer);
        TextView textView = new TextView(getContext());
        textView.setText(actionText);
        textView.setTextColor(AppSettings.getInstance().getBrandColor());
        // Gravity 16 is CENTER_VERTICAL.
        textView.setGravity(16);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                if (GlobalSearchResultLayout.this.resultActionListener != null) {
                    GlobalSearchResultLayout.this.resultActionListener.onRetryClick();
                }
            }
        }, stringBuffer.indexOf(actionText), stringBuffer.indexOf(actionText) + actionText.length(), 33);
        // The action text is drawn as an image of a rendered TextView
        BitmapDrawable bitmapDrawable = new BitmapDrawable(captureViewBitmap(textView));
        // After the layout pass in captureViewBitmap, the TextView's width and height equal its
        // measured size, so the drawable matches the bitmap.
        bitmapDrawable.setBounds(0, 0, textView.getWidth(), textView.getHeight());
        // Flag 18 is SPAN_INCLUSIVE_EXCLUSIVE. The image replaces the drawn action text at the end
        // of the string.
        spannableString.setSpan(new ImageSpan(bitmapDrawable), stringBuffer.length() - actionText.length(), stringBuffer.length(), 18);
        this.errorMessageView.setText(spannableString);
        // A transparent highlight (0) keeps the tapped span from flashing a selection colour.
        this.errorMessageView.setHighlightColor(0);
        // Without LinkMovementMethod the ClickableSpan never receives taps.
        this.errorMessageView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Clears the current results and shows the progress bar, which stays until hideProgress is
     * called.
     */
    public void showLoading() {
        SearchResultAdapter searchResultAdapter = this.resultAdapter;
        if (searchResultAdapter != null) {
            searchResultAdapter.setData(new ArrayList<>());
        }
        View view = this.emptyView;
        if (view != null) {
            view.setVisibility(8);
        }
        ProgressBar progressBar = this.progressBar;
        if (progressBar != null) {
            progressBar.setVisibility(0);
        }
    }

    /**
     * Error form of the panel: the count reads zero, the empty button is hidden and the message
     * carries a tappable retry.
     */
    public void showSearchError() {
        TextView textView = this.countView;
        if (textView != null) {
            textView.setText(String.format(AppContext.getString(R.string.x_Results), "0"));
        }
        View view = this.emptyView;
        if (view != null) {
            view.setVisibility(0);
        }
        TextView textView2 = this.errorTitleView;
        if (textView2 != null) {
            textView2.setText(R.string.Something_went_wrong);
        }
        MaterialButton materialButton = this.emptyButton;
        if (materialButton != null) {
            materialButton.setVisibility(8);
        }
        TextView textView3 = this.errorMessageView;
        if (textView3 != null) {
            textView3.setVisibility(0);
            showErrorWithRetry(AppContext.getString(R.string.Try_again), AppContext.getString(R.string.We_were_not_able_to_complete_your_search));
        }
        LinearLayout linearLayout = this.centerEmptyLayout;
        if (linearLayout != null) {
            ViewGroup.LayoutParams layoutParams = linearLayout.getLayoutParams();
            // -2 is WRAP_CONTENT, so the centred panel shrinks to fit its contents.
            layoutParams.width = -2;
            layoutParams.height = -2;
            this.centerEmptyLayout.setLayoutParams(layoutParams);
        }
    }
}
