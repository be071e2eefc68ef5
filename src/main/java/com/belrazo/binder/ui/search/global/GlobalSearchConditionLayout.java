/*
 * Renders the pre-search panel of global search, which shows one of three children at a time: an
 * empty placeholder, a list of recent keywords, or a list of search types fed by
 * SearchTypeAdapter. Recent keywords are kept in preferences as a JSON string array stored under
 * the current user's id. Every read and write goes through getSearchHistory and setSearchHistory,
 * and the HistoryAdapter only mirrors that list. Tapping a keyword reports it through
 * KeywordSelectListener, and deleting one rewrites the stored list at once.
 * refreshHistoryVisibility picks between placeholder and history from what is stored, while
 * showTypeLayout switches to the type list.
 */
package com.belrazo.binder.ui.search.global;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belrazo.binder.model.entity.BinderInfo;
import com.belrazo.binder.model.interactor.SessionManager;
import com.belrazo.binder.ui.util.PrefsUtils;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.widget.MXNoDataView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GlobalSearchConditionLayout extends ConstraintLayout {
    /**
     * Kept for the preference reads and writes, which need a Context.
     */
    private Context context;
    /**
     * Receives a keyword tapped in the history list; taps are ignored while it is null.
     */
    private KeywordSelectListener actionListener;
    private HistoryAdapter historyAdapter;
    private MXNoDataView emptyView;
    private ConstraintLayout historyLayout;
    private RecyclerView historyRecyclerView;
    private RecyclerView typeRecyclerView;
    /**
     * Also forwarded to typeAdapter by setTypeActionListener.
     */
    private SearchTypeAdapter.TypeActionListener typeActionListener;
    private SearchTypeAdapter typeAdapter;
    private ConstraintLayout typeLayout;

    interface KeywordSelectListener {
        void onKeywordSelected(String keyword);
    }

    public GlobalSearchConditionLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        initViews(context);
    }

    /**
     * Reads the stored JSON for the current user's id and parses it with Gson into an ArrayList,
     * and an absent or empty value yields a new empty ArrayList. Both branches build the list per
     * call, so callers may edit the result before writing it back through setSearchHistory.
     */
    private List<String> getSearchHistory() {
        List<String> list;
        // The preference key is the user id itself, so each signed-in user has a separate history;
        // the default makes a missing entry fall into the empty-list branch.
        String json = (String) PrefsUtils.get(this.context, SessionManager.getInstance().getCurrentUser().getId(), "");
        if (!TextUtils.isEmpty(json)) {
            TypeToken<ArrayList<String>> typeToken = new TypeToken<ArrayList<String>>() {
            };
            Gson gson = new Gson();
            list = (List) gson.fromJson(json, typeToken.getType());
        } else {
            list = new ArrayList<>();
        }
        return list;
    }

    /**
     * Inflates the panel's layout with this view as root, then wires a vertical list of search
     * types and a vertical list of history keywords. It ends with refreshHistoryVisibility, so the
     * panel starts on either the placeholder or the saved keywords, not the type list.
     */
    private void initViews(Context context) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.layout_global_search_conditions, this);
        this.emptyView = (MXNoDataView) inflate.findViewById(R.id.global_search_empty);
        this.typeLayout = (ConstraintLayout) inflate.findViewById(R.id.global_search_type);
        this.typeRecyclerView = (RecyclerView) inflate.findViewById(R.id.global_search_type_recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        this.typeRecyclerView.setLayoutManager(linearLayoutManager);
        SearchTypeAdapter searchTypeAdapter = new SearchTypeAdapter(context, 2);
        this.typeAdapter = searchTypeAdapter;
        this.typeRecyclerView.setAdapter(searchTypeAdapter);
        this.historyLayout = (ConstraintLayout) inflate.findViewById(R.id.global_search_history_layout);
        this.historyRecyclerView = (RecyclerView) inflate.findViewById(R.id.global_search_history);
        LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(context);
        // The adapter holds an empty list until showHistoryView or addSearchHistory supplies one.
        HistoryAdapter historyAdapter = new HistoryAdapter();
        this.historyAdapter = historyAdapter;
        this.historyRecyclerView.setAdapter(historyAdapter);
        this.historyRecyclerView.setLayoutManager(linearLayoutManager2);
        refreshHistoryVisibility();
    }

    /**
     * Placeholder state: shows emptyView and hides both the type and history panels. The null
     * checks let it run even if an id was not found in the inflated layout.
     */
    private void showEmptyView() {
        LinearLayout linearLayout = this.emptyView;
        if (linearLayout != null) {
            linearLayout.setVisibility(0);
        }
        ConstraintLayout constraintLayout = this.typeLayout;
        if (constraintLayout != null) {
            constraintLayout.setVisibility(8);
        }
        ConstraintLayout constraintLayout2 = this.historyLayout;
        if (constraintLayout2 != null) {
            constraintLayout2.setVisibility(8);
        }
    }

    /**
     * History state: reloads the adapter from preferences before showing the history panel, so the
     * rows match what is stored rather than what the adapter last held, and hides the placeholder
     * and type panels.
     */
    private void showHistoryView() {
        LinearLayout linearLayout = this.emptyView;
        if (linearLayout != null) {
            linearLayout.setVisibility(8);
        }
        HistoryAdapter historyAdapter = this.historyAdapter;
        if (historyAdapter != null) {
            historyAdapter.setHistory(getSearchHistory());
            this.historyAdapter.notifyDataSetChanged();
        }
        ConstraintLayout constraintLayout = this.typeLayout;
        if (constraintLayout != null) {
            constraintLayout.setVisibility(8);
        }
        ConstraintLayout constraintLayout2 = this.historyLayout;
        if (constraintLayout2 != null) {
            constraintLayout2.setVisibility(0);
        }
    }

    /**
     * Moves keyword to the front of the stored history, dropping an older copy and trimming the
     * list to five entries. It then writes the list back and hands the same list object to the
     * adapter.
     */
    public void addSearchHistory(String keyword) {
        List<String> searchHistory = getSearchHistory();
        if (searchHistory != null) {
            Iterator<String> iterator = searchHistory.iterator();
            while (true) {
                if (!iterator.hasNext()) {
                    break;
                }
                String next = iterator.next();
                if (keyword.equals(next)) {
                    // Only the first equal entry is removed, and the loop breaks right after the
                    // direct list removal, since advancing the iterator after it would throw
                    // ConcurrentModificationException.
                    searchHistory.remove(next);
                    break;
                }
            }
            // Index 0 holds the newest keyword, which is also the top row of the history list.
            searchHistory.add(0, keyword);
            // Only the five most recent keywords are persisted
            if (searchHistory.size() <= 5) {
                setSearchHistory(searchHistory);
            } else {
                // Example: stored [a,b,c,d,e] plus f becomes [f,a,b,c,d,e], and clearing the
                // sublist from 5 to 6 leaves [f,a,b,c,d]; plus c instead gives [c,a,b,d,e] through
                // the first branch.
                searchHistory.subList(5, searchHistory.size()).clear();
                setSearchHistory(searchHistory);
            }
        }
        // Panel visibility is left as it was here; switching panels is left to
        // refreshHistoryVisibility or showTypeLayout.
        HistoryAdapter historyAdapter = this.historyAdapter;
        if (historyAdapter != null) {
            historyAdapter.setHistory(searchHistory);
            this.historyAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Chooses the placeholder when no keyword is stored and the history panel otherwise.
     * Preferences are read up to three times per call: once or twice in the condition and again
     * inside showHistoryView.
     */
    public void refreshHistoryVisibility() {
        if (getSearchHistory() == null || getSearchHistory().size() == 0) {
            showEmptyView();
        } else {
            showHistoryView();
        }
    }

    public void setActionListener(KeywordSelectListener keywordSelectListener) {
        this.actionListener = keywordSelectListener;
    }

    /**
     * Passes the binder to the type list only; history is unaffected.
     */
    public void setFromBinderSearch(BinderInfo binderInfo) {
        SearchTypeAdapter searchTypeAdapter = this.typeAdapter;
        if (searchTypeAdapter != null) {
            searchTypeAdapter.setFromBinderSearch(binderInfo);
        }
    }

    /**
     * Serializes the list to JSON and stores it under the current user's id, replacing the
     * previous value; a null list writes nothing.
     */
    private void setSearchHistory(List<String> list) {
        if (list != null) {
            Gson gson = new Gson();
            PrefsUtils.put(this.context, SessionManager.getInstance().getCurrentUser().getId(), gson.toJson(list));
        }
    }

    /**
     * Stores the listener and forwards it to the type adapter built in initViews.
     */
    public void setTypeActionListener(SearchTypeAdapter.TypeActionListener typeActionListener) {
        this.typeActionListener = typeActionListener;
        SearchTypeAdapter searchTypeAdapter = this.typeAdapter;
        if (searchTypeAdapter != null) {
            searchTypeAdapter.setTypeActionListener(typeActionListener);
        }
    }

    /**
     * Type state: hides the placeholder and history panels and shows the type panel. The
     * visibility check makes repeated calls do nothing once the type panel is showing.
     */
    public void showTypeLayout() {
        if (this.typeLayout.getVisibility() != 0) {
            LinearLayout linearLayout = this.emptyView;
            if (linearLayout != null) {
                linearLayout.setVisibility(8);
            }
            ConstraintLayout constraintLayout = this.typeLayout;
            if (constraintLayout != null) {
                constraintLayout.setVisibility(0);
            }
            ConstraintLayout constraintLayout2 = this.historyLayout;
            if (constraintLayout2 != null) {
                constraintLayout2.setVisibility(8);
            }
        }
    }

    /**
     * Binds history keywords to rows. A tap on a row reports its keyword through the outer
     * actionListener, and a tap on its delete icon removes that keyword.
     */
    class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder> {
        /**
         * Replaced, not copied, by setHistory, so edits made here change the very list the outer
         * class passed in.
         */
        private List<String> history = new ArrayList();

        public HistoryAdapter() {
        }

        @Override
        public int getItemCount() {
            return this.history.size();
        }

        @Override
        public void onBindViewHolder(HistoryViewHolder historyViewHolder, int position) {
            // The keyword is captured per bind, so when a holder is reused for another position
            // its listeners are replaced and act on the new keyword.
            final String keyword = this.history.get(position);
            historyViewHolder.contentView.setText(keyword);
            historyViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (GlobalSearchConditionLayout.this.actionListener != null) {
                        GlobalSearchConditionLayout.this.actionListener.onKeywordSelected(keyword);
                    }
                }
            });
            historyViewHolder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Removes the first equal entry from the shared list and redraws, then
                    // persists that list so storage matches the rows. When the last keyword goes,
                    // the panel falls back to the placeholder.
                    HistoryAdapter.this.history.remove(keyword);
                    GlobalSearchConditionLayout.this.historyAdapter.notifyDataSetChanged();
                    GlobalSearchConditionLayout.this.setSearchHistory(HistoryAdapter.this.history);
                    if (HistoryAdapter.this.history.size() == 0) {
                        GlobalSearchConditionLayout.this.refreshHistoryVisibility();
                    }
                }
            });
        }

        @Override
        public HistoryViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return new HistoryViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_search_history_item, viewGroup, false));
        }

        /**
         * Keeps the given reference; both callers in the outer class follow it with
         * notifyDataSetChanged.
         */
        public void setHistory(List<String> list) {
            this.history = list;
        }

        /**
         * Holds the keyword text and delete icon, looked up once per inflated row.
         */
        class HistoryViewHolder extends RecyclerView.ViewHolder {
            private TextView contentView;
            private ImageView deleteIcon;

            public HistoryViewHolder(View view) {
                super(view);
                this.contentView = (TextView) view.findViewById(R.id.search_history_content);
                this.deleteIcon = (ImageView) view.findViewById(R.id.search_history_icon_delete);
            }
        }
    }
}
