/*
 * Lays out search results in one RecyclerView list: position 0 is the header, positions 1 to n are
 * the results, and position n+1 is the footer while load-more is enabled and the list is not
 * empty. setData replaces the results and addData appends them; both, like setLoadMoreState,
 * rebind the whole list, so the header count and footer text follow. Bound rows bold the current
 * keywords in each name, a tapped result opens its item, and the footer forwards load-more or
 * retry taps to the ResultActionListener according to the current mode.
 */
package com.belrazo.binder.ui.search.global;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.interactor.GlobalSearchInteractor;
import com.belrazo.binder.ui.common.ContainerIds;
import com.belrazo.binder.ui.flow.todo.TodoDetailsFragment;
import com.belrazo.binder.ui.util.FragmentLauncher;
import com.belrazo.binder.ui.vo.BinderTodoVO;
import com.belrazo.mepsdk.R;

import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.List;

/**
 * The results of a search under a header (their count and the filter button), with a footer
 * that tells the load-more state while more pages may follow. A tapped result opens its item.
 */
class SearchResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View types; getItemViewType derives them from position, and onCreateViewHolder picks a
     * layout from them.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_RESULT = 1;
    private static final int TYPE_FOOTER = 2;

    /** Load-more modes: more can be loaded, a page is loading, loading failed. */
    static final int LOAD_MORE_IDLE = 0;
    static final int LOAD_MORE_LOADING = 1;
    static final int LOAD_MORE_FAILED = 2;

    private final Context context;
    /**
     * The adapter's own list: setData and addData copy the given items into it.
     */
    private final List<GlobalSearchInteractor.SearchResult> results = new ArrayList<>();
    /**
     * Read by highlight at bind time; setting it does not notify, so rows change only when next
     * rebound.
     */
    private String keyWords;
    /**
     * Together with a non-empty result list, decides whether the footer row exists.
     */
    private boolean loadMoreEnabled;
    /**
     * One of the LOAD_MORE_ values; picks the footer text and what a footer tap does.
     */
    private int loadMoreMode;
    private View.OnClickListener onFilterClickListener;
    private GlobalSearchResultLayout.ResultActionListener resultActionListener;

    SearchResultAdapter(Context context) {
        this.context = context;
    }

    void setData(List<GlobalSearchInteractor.SearchResult> list) {
        results.clear();
        results.addAll(list);
        // Rebinds every row, so the header count follows the new list.
        notifyDataSetChanged();
    }

    void addData(List<GlobalSearchInteractor.SearchResult> list) {
        // Adds after the existing results, as a loaded page does; the header count also rebinds.
        results.addAll(list);
        notifyDataSetChanged();
    }

    void setKeyWords(String keyWords) {
        this.keyWords = keyWords;
    }

    /**
     * Both values change together and the list rebinds, so the footer appears, disappears or
     * changes text at once.
     */
    void setLoadMoreState(boolean enabled, int mode) {
        this.loadMoreEnabled = enabled;
        this.loadMoreMode = mode;
        notifyDataSetChanged();
    }

    void setOnFilterClickListener(View.OnClickListener onFilterClickListener) {
        this.onFilterClickListener = onFilterClickListener;
    }

    void setOnResultActionListener(GlobalSearchResultLayout.ResultActionListener resultActionListener) {
        this.resultActionListener = resultActionListener;
    }

    /**
     * An empty list shows no footer even with load-more enabled, so nothing can be loaded after
     * zero results.
     */
    private boolean hasFooter() {
        return loadMoreEnabled && !results.isEmpty();
    }

    @Override
    public int getItemCount() {
        // Header plus results plus an optional footer: 3 results with a footer gives 5 rows.
        return 1 + results.size() + (hasFooter() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) return TYPE_HEADER;
        // With 3 results, positions 1 to 3 are results and position 4 is the footer.
        return position <= results.size() ? TYPE_RESULT : TYPE_FOOTER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        int layout = viewType == TYPE_HEADER ? R.layout.layout_search_result_header
                : viewType == TYPE_RESULT ? R.layout.layout_search_result_item : R.layout.layout_search_result_footer;
        // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass; binding finds
        // the child views each time.
        return new RecyclerView.ViewHolder(inflater.inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        View view = holder.itemView;
        switch (getItemViewType(position)) {
            // The count is of the results this adapter holds, that is, after the presenter's scope
            // filter.
            case TYPE_HEADER:
                ((TextView) view.findViewById(R.id.tv_result_header_count)).setText(
                        String.format(context.getString(R.string.x_Results), String.valueOf(results.size())));
                view.findViewById(R.id.btn_result_filter).setOnClickListener(onFilterClickListener);
                break;
            case TYPE_RESULT:
                // Position 0 is the header, so result i sits at position i+1.
                final GlobalSearchInteractor.SearchResult result = results.get(position - 1);
                // A result with no name shows an empty title; highlight needs a non-null string.
                String name = result.getEntity().getString("name");
                ((TextView) view.findViewById(R.id.tv_result_name)).setText(highlight(name == null ? "" : name));
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener closes over this bind's result, so a recycled row opens
                        // whatever it was last bound to.
                        open(result);
                    }
                });
                break;
            default:
                // Any other view type is the footer.
                TextView footer = (TextView) view.findViewById(R.id.tv_result_footer);
                footer.setText(loadMoreMode == LOAD_MORE_LOADING ? R.string.global_search_loading
                        : loadMoreMode == LOAD_MORE_FAILED ? R.string.Try_again : R.string.global_search_load_more);
                footer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps while a page loads, or with no listener set, do nothing, so one
                        // page is never asked for twice from here.
                        if (resultActionListener == null || loadMoreMode == LOAD_MORE_LOADING) return;
                        if (loadMoreMode == LOAD_MORE_FAILED) {
                            resultActionListener.onRetryClick();
                        } else {
                            resultActionListener.onLoadMore();
                        }
                    }
                });
        }
    }

    /**
     * Opens the item found as the Overview's lists open theirs: a to-do in its detail screen, a
     * file or a file to sign in the file viewer.
     */
    private void open(GlobalSearchInteractor.SearchResult result) {
        // Anything but a to-do goes to the file opener with its binder object and extra data.
        Entity entity = result.getEntity();
        if (!(entity instanceof BinderTodo)) {
            ContainerIds.openFile(context, result.getBinderObject(), entity, false, result.getExtra());
            return;
        }
        // A to-do is copied into its view object, wrapped with Parcels and passed with the fixed
        // start tag and its feed sequence.
        BinderTodoVO vo = new BinderTodoVO();
        vo.copyFrom((BinderTodo) entity);
        Bundle args = new Bundle();
        args.putParcelable("BinderTodoVO", Parcels.wrap(vo));
        args.putInt("arg_start_from_tag", 4);
        args.putLong("feed_sequence", result.getFeedSequence());
        // The detail fragment is hosted by the activity class that ContainerIds returns for the
        // fixed id.
        FragmentLauncher.launch(context, ContainerIds.getActivityClass(8), TodoDetailsFragment.class.getName(), args, TodoDetailsFragment.TAG);
    }

    /** The name with each occurrence of the keywords in bold. */
    private CharSequence highlight(String name) {
        // A blank keyword returns the plain name with no spans.
        SpannableString text = new SpannableString(name);
        if (TextUtils.isEmpty(keyWords)) return text;
        // Both sides are lower-cased, so matching ignores case while the spans fall on the name's
        // original letters.
        String lower = name.toLowerCase();
        String key = keyWords.toLowerCase();
        // Each search resumes after the previous match: keyword ab in Abab bolds 0 to 2 and 2 to
        // 4, and aa in aaa bolds only 0 to 2.
        for (int i = lower.indexOf(key); i >= 0; i = lower.indexOf(key, i + key.length())) {
            text.setSpan(new StyleSpan(Typeface.BOLD), i, i + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }
}
