package com.belrazo.mepsdk.overview;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belrazo.binder.common.base.BaseMvpFragment;
import com.belrazo.binder.common.settings.AppSettings;
import com.belrazo.binder.model.entity.BinderInfo;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.interactor.GlobalSearchInteractor;
import com.belrazo.binder.model.interactor.SessionManager;
import com.belrazo.binder.ui.app.AppContext;
import com.belrazo.binder.ui.common.AlertDialogBuilder;
import com.belrazo.binder.ui.common.ContainerIds;
import com.belrazo.binder.ui.files.sign.SignatureActivity;
import com.belrazo.binder.ui.util.FragmentLauncher;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.mepsdk.R;

import java.util.List;

public class EsignOverviewFragment extends BaseMvpFragment<TodoOverviewContract>
        implements TodoOverviewCallbacks, ESignOverviewAdapter.ESignActionListener {

    /**
     * Positions match the presenter's filter indices: 0 selects the assigned-to-me repositories
     * and 1 the assigned-to-others ones.
     */
    private static final int[] filterLabelIds = {
            R.string.Assigned_To_You, R.string.Assigned_To_Others};

    private boolean isFiltered;
    private boolean isCompleted;
    /**
     * Starts true so the first onResume performs the initial load, after onViewCreated has
     * attached the view.
     */
    private boolean shouldRefresh = true;

    private Toolbar toolbar;

    private ConstraintLayout progressGroup;
    private RecyclerView recyclerView;
    private ESignOverviewAdapter adapter;

    private ConstraintLayout emptyGroup;
    private ImageView emptyIllustration;
    private AppCompatTextView emptySubtitle;
    private AppCompatTextView emptyTitle;

    private MenuItem filterMenuItem;

    private final Handler handler = new Handler();

    /**
     * Posted by scheduleRefresh after a completed-mode loadMore error; it fetches the next page
     * again.
     */
    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            presenter.loadMore();
        }
    };

    /**
     * Posted after error 3000; setHasMore(true) re-applies the current filter with forceUpdate,
     * which reloads that filter from scratch.
     */
    private final Runnable loadMoreRunnable = new Runnable() {
        @Override
        public void run() {
            presenter.setHasMore(true);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu is never called and the filter item does not
        // exist.
        setHasOptionsMenu(true);

        if (getArguments() != null) {
            isCompleted = getArguments().getBoolean("is_completed", false);
        }
        // initialize must run before any load, because completedMode decides which repositories
        // getRepo returns.
        presenter = new EsignOverviewPresenter();
        presenter.initialize(isCompleted);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        MenuInflater menuInflater = inflater;
        menuInflater.inflate(R.menu.menu_overview_filter, menu);

        filterMenuItem = menu.findItem(R.id.menu_filter);
        if (filterMenuItem != null) {
            // The initial title is enabled and tinted with the theme colour.
            setFilterTitle(AppContext.getString(R.string.Filters), true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_overview_esign_list, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removing pending retries stops them from calling into the presenter and views after the
        // view hierarchy is gone.
        handler.removeCallbacks(refreshRunnable);
        handler.removeCallbacks(loadMoreRunnable);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            SessionManager.getInstance().exitOverview();
            getActivity().finish();
            return true;
        } else if (id == R.id.menu_filter) {
            // Clearing the flag stops onResume from reloading when the filter screen closes;
            // onActivityResult applies the new filter instead.
            shouldRefresh = false;
            // The request code 2021 must match the check in onActivityResult. The current
            // selection, -1 when none, is passed so the filter screen can preselect it.
            FragmentLauncher.launchForResult(getContext(), this, 2021,
                    ContainerIds.getActivityClass(8),
                    OverviewFilterFragment.class.getName(),
                    OverviewFilterFragment.createArguments(R.string.Show_E_Sign,
                            presenter.getSelectedFilter(), filterLabelIds));
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs once per flagged resume; setHasMore(false) re-applies the current filter without
        // forceUpdate, so no repository is cleaned.
        if (shouldRefresh) {
            presenter.setHasMore(false);
            shouldRefresh = false;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setTitle(isCompleted ? R.string.Completed : R.string.E_Sign);
        setupToolbar();
        bindEmptyViews(view);

        progressGroup = (ConstraintLayout) view.findViewById(R.id.overview_esign_progressbar);
        recyclerView = (RecyclerView) view.findViewById(R.id.overview_esign_recyclerview);
        // Paging on scroll is attached only in completed mode, because in pending mode the
        // presenter fetches every page itself.
        if (isCompleted) {
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);

                    // Pages are requested only once the scroll has settled, not on every fling
                    // frame.
                    if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                        return;
                    }

                    // Check if it reaches the bottom
                    int lastPos = -1;
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    if (layoutManager instanceof LinearLayoutManager) {
                        lastPos = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                    }
                    // Loads only when the last adapter position is visible, for example position
                    // 19 of 20 items. If the layout manager is not linear, lastPos stays -1 and
                    // only an empty list passes this check.
                    if (lastPos != recyclerView.getLayoutManager().getItemCount() - 1) {
                        return;
                    }
                    // Cancels delayed retries so they do not run alongside this explicit load.
                    handler.removeCallbacks(refreshRunnable);
                    handler.removeCallbacks(loadMoreRunnable);
                    if (adapter != null) {
                        // The loading footer set here is cleared again in showTodoList.
                        adapter.setLoadingMore(true);
                    }
                    if (presenter != null) {
                        presenter.loadMore();
                    }
                }
            });
        }

        // The adapter is created after the scroll listener is added, which is why the listener
        // checks it for null.
        adapter = new ESignOverviewAdapter(isCompleted, getContext());
        adapter.setActionListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        // Attaching last ensures presenter callbacks find every view field already bound.
        presenter.attachView(this);
    }

    private void bindEmptyViews(View view) {
        emptyGroup = (ConstraintLayout) view.findViewById(R.id.overview_empty_group);
        emptyIllustration = (ImageView) view.findViewById(R.id.overview_empty_illustration);
        emptyTitle = (AppCompatTextView) view.findViewById(R.id.overview_empty_title);
        emptySubtitle = (AppCompatTextView) view.findViewById(R.id.overview_empty_subtitle);
    }

    @Override
    public void showTodoList(List<GlobalSearchInteractor.SearchResult> todoList, boolean hasMore) {
        showList();
        // Clears the footer shown while the completed list loads its next page.
        adapter.setLoadingMore(false);
        adapter.setItems(todoList, hasMore);
    }

    /**
     * Shows the empty state. The filter title reads Filters_x with a count of 1 when a filter is
     * active and stays enabled so the filter can be changed. With no filter, the plain title is
     * shown disabled.
     */
    @Override
    public void onLoadComplete() {
        setFilterTitle(isFiltered ? AppContext.formatString(R.string.Filters_x, 1) :
                AppContext.getString(R.string.Filters), isFiltered);
        recyclerView.setVisibility(View.GONE);
        emptyGroup.setVisibility(View.VISIBLE);
        // The completed empty state shows only a subtitle, which depends on whether a filter is
        // hiding documents.
        if (isCompleted) {
            // Completed
            emptyTitle.setVisibility(View.GONE);
            emptyIllustration.setVisibility(View.GONE);
            emptySubtitle.setText(isFiltered ? R.string.Change_your_filter_settings_to_see_more_e_sign_documents :
                    R.string.All_completed_e_sign_documents_will_appear_here);
        } else {
            // Pending
            emptyTitle.setVisibility(View.VISIBLE);
            emptyIllustration.setVisibility(View.VISIBLE);
            emptyIllustration.setImageResource(R.drawable.ic_overview_e_sign_empty);
            emptyTitle.setText(R.string.No_E_Sign_Documents);
            emptySubtitle.setText(R.string.View_and_track_the_progress_of_all_your_e_sign_documents_from_here);
        }
    }

    @Override
    public void showError(int res) {
        // error 3000: retry later if the network is available, otherwise tell the user
        if (res == 3000) {
            // Shows the progress group and retries after 1000 ms through loadMoreRunnable;
            // removing it first keeps at most one retry pending.
            if (UiUtils.isNetworkAvailable(AppContext.getContext())) {
                showProgress();
                handler.removeCallbacks(loadMoreRunnable);
                handler.postDelayed(loadMoreRunnable, 1000);
            } else {
                showNoInternetDialog();
            }
        } else {
            showErrorDialog();
        }
    }

    @Override
    public void showProgress() {
        // Both views are null-checked because presenter callbacks are not guarded by the view
        // lifecycle.
        if (recyclerView != null) {
            recyclerView.setVisibility(View.GONE);
        }
        if (progressGroup != null) {
            progressGroup.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideProgress() {
        if (recyclerView != null) {
            recyclerView.setVisibility(View.VISIBLE);
        }
        if (progressGroup != null) {
            progressGroup.setVisibility(View.GONE);
        }
    }

    @Override
    public void scheduleRefresh() {
        // Removing before posting keeps at most one delayed refresh queued however many errors
        // arrive.
        handler.removeCallbacks(refreshRunnable);
        // retry later
        handler.postDelayed(refreshRunnable, 1000);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (2021 == requestCode) {
            // A cancelled filter screen leaves the current filter and title unchanged.
            if (resultCode != Activity.RESULT_OK) {
                return;
            }
            // A missing intent or extra yields -1, which clears the filter. For example, index 1
            // sets isFiltered, enables adapter filtering, and makes applyFilter(1, false, true)
            // clean the assigned-to-others repository, show progress and reload.
            int newIndex = data != null ? data.getIntExtra("selected_index", -1) : -1;
            isFiltered = (newIndex != -1);
            adapter.setFilterEnabled(newIndex != -1);
            presenter.applyFilter(newIndex, false, true);
            // Unlike onLoadComplete, the title stays enabled here whether or not a filter is
            // active.
            setFilterTitle(newIndex == -1 ? AppContext.getString(R.string.Filters) :
                    AppContext.formatString(R.string.Filters_x, 1), true);
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onOpenFile(SignatureFile file, String binderId) {
        // Flags a reload for the next onResume, so the list reflects any signing done in
        // SignatureActivity.
        shouldRefresh = true;

        Bundle bundle = new Bundle();
        bundle.putString("key_binder_id", binderId);

        // The signing screen receives the file's object and item ids in a BinderFileVO wrapped by
        // Parceler, together with the binder id.
        final EntityVO vo = new BinderFileVO();
        vo.setObjectId(file.getObjectId());
        vo.setItemId(file.getId());

        bundle.putParcelable("BinderFileVO", org.parceler.Parcels.wrap(vo));
        // Uses the same container activity class index as the filter screen.
        FragmentLauncher.launch(getContext(), ContainerIds.getActivityClass(8),
                SignatureActivity.class, bundle);
    }

    @Override
    public void onOpenConversation(SignatureFile file, BinderInfo group, long timestamp) {
        // Flags a reload for the next onResume after the conversation is closed.
        shouldRefresh = true;
        ContainerIds.openFile(getContext(), group,
                file, false, timestamp);
    }

    private void setupToolbar() {
        // The casts assume an AppCompatActivity host; the null check skips toolbar setup when the
        // fragment is detached.
        if (getActivity() != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Retries re-apply the current filter through setHasMore(true), which clears the stored index
     * so the same-index guard in applyFilter does not skip the reload.
     */
    private void onNoInternetRetry(DialogInterface dialog, int which) {
        // retry immediately
        presenter.setHasMore(true);
    }

    /**
     * Same retry path as the no-internet dialog: the current filter is re-applied with
     * forceUpdate.
     */
    private void onErrorRetry(DialogInterface dialog, int which) {
        // retry immediately
        presenter.setHasMore(true);
    }

    /**
     * The whole title is coloured with the theme colour when enabled and the disabled card text
     * colour otherwise. Before the menu exists, the span is built but not applied.
     */
    private void setFilterTitle(String title, boolean enabled) {
        SpannableString spannableTitle = new SpannableString(title);
        spannableTitle.setSpan(new ForegroundColorSpan(
                        enabled ? AppSettings.getInstance().getThemeColor() :
                                AppContext.getColor(R.color.card_text_disable_color)),
                0, spannableTitle.length(), 0);
        if (filterMenuItem != null) {
            filterMenuItem.setEnabled(enabled);
            filterMenuItem.setTitle(spannableTitle);
        }
    }

    private void showNoInternetDialog() {
        FragmentActivity activity = getActivity();
        // A detached fragment has no activity to host the dialog, so the error is dropped.
        if (activity == null) {
            return;
        }

        AlertDialogBuilder builder = new AlertDialogBuilder(activity);
        builder.setTitle(R.string.No_Internet_Connection)
                .setMessage(R.string.Please_try_again_once_you_have_a_network_connection)
                .setNegativeButton(R.string.Dismiss, null)
                .setPositiveButton(R.string.Retry, (dialog, which) -> onNoInternetRetry(dialog, which));
        builder.show();
    }

    private void showErrorDialog() {
        FragmentActivity activity = getActivity();
        // Skips the dialog when the fragment has no activity.
        if (activity == null) {
            return;
        }

        AlertDialogBuilder builder = new AlertDialogBuilder(activity);
        builder.setTitle(R.string.Something_went_wrong)
                .setMessage(R.string.We_re_not_sure_what_happened_but_retrying_may_solve_the_issue)
                .setNegativeButton(R.string.Dismiss, null)
                .setPositiveButton(R.string.Retry, (dialog, which) -> onErrorRetry(dialog, which));
        builder.show();
    }

    /**
     * Hides the empty state, which onLoadComplete may have shown for an earlier result.
     */
    private void showList() {
        if (recyclerView != null) {
            recyclerView.setVisibility(View.VISIBLE);
        }
        if (emptyGroup != null) {
            emptyGroup.setVisibility(View.GONE);
        }
    }
}
