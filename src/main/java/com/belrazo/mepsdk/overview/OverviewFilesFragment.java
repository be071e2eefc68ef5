package com.belrazo.mepsdk.overview;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.belrazo.binder.components.actions.ActionManager;
import com.belrazo.binder.common.base.BaseFragment2;
import com.belrazo.binder.components.binders.select.SelectBinderFragment;
import com.belrazo.binder.settings.BinderConfig;
import com.belrazo.binder.model.entity.BinderInfo;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.File2;
import com.belrazo.binder.model.entity.Page;
import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.binder.model.interactor.GlobalSearchInteractor;
import com.belrazo.binder.ui.app.AppContext;
import com.belrazo.binder.ui.common.AlertDialogBuilder;
import com.belrazo.binder.ui.common.ContainerIds;
import com.belrazo.binder.ui.common.ProgressHelper;
import com.belrazo.binder.ui.files.FileListCallbacks;
import com.belrazo.binder.ui.util.DateUtil;
import com.belrazo.binder.ui.util.DisplayNames;
import com.belrazo.binder.common.file.FileIconHelper;
import com.belrazo.binder.ui.util.FragmentLauncher;
import com.belrazo.binder.ui.util.PageUtils;
import com.belrazo.binder.ui.util.PermissionUtil;
import com.belrazo.binder.ui.util.PrefsUtils;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.widget.ProgressBar;
import com.belrazo.core.BelrazoCore;
import com.belrazo.mepsdk.R;

import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.List;

public class OverviewFilesFragment extends BaseFragment2 implements TodoListView {
    /**
     * Request code that onActivityResult matches to the filter screen's result; other codes go to
     * the superclass.
     */
    private static final int REQUEST_FILTER = 2021;

    /**
     * Labels for the filter screen in index order; the presenter maps index 0 to the
     * created-by-you loader and 1 to the created-by-others loader, so reordering this array
     * changes which list a choice shows.
     */
    private static final int[] FILTER_LABEL_IDS = new int[]{R.string.Created_By_You, R.string.Created_By_Others};

    /**
     * Opens the filter screen; its text shows whether a filter is active, and it is disabled when
     * the list is empty with no filter set.
     */
    private TextView filterButton;
    private View progressGroup;
    private View emptyGroup;
    private ImageView emptyIllustration;
    private TextView emptyTitle;
    private TextView emptySubtitle;
    private RecyclerView filesList;

    private OverviewFilesAdapter adapter;
    private TodoListPresenter presenter;

    /**
     * At most one entity fetch is held at a time; fetchAndOpenFile replaces it and cancelFetchTask
     * releases it.
     */
    private BinderEntityLoader fileFetchTask;

    /**
     * Starts true so the first onResume loads the list. Opening a file sets it again so the list
     * is refreshed on return. Opening the filter screen clears it because onActivityResult applies
     * the new filter itself.
     */
    private boolean needsRefresh = true;
    /**
     * Bound to the creating thread's looper and used to post and debounce loads; its pending
     * runnables are removed in onDestroyView.
     */
    private final Handler handler = new Handler();
    /** The row last long-pressed: a RecyclerView gives its context menu no position. */
    private int contextMenuPosition;

    /**
     * Copy is offered only when the session configuration allows it.
     */
    private boolean canCopyFiles() {
        return BelrazoCore.getInstance().getSessionConfig().isCopyEnabled();
    }

    /**
     * Share needs both the session configuration and the binder configuration to allow it.
     */
    private boolean canShareFiles() {
        return BelrazoCore.getInstance().getSessionConfig().isShareEnabled() && BinderConfig.isShareEnabled();
    }

    /**
     * Releases the running fetch and drops the reference, so a second call, or a call with no
     * fetch, does nothing.
     */
    private void cancelFetchTask() {
        if (fileFetchTask != null) {
            fileFetchTask.cleanup();
            fileFetchTask = null;
        }
    }

    /**
     * Cancelling the progress dialog releases the pending fetch.
     */
    private void onFetchDialogCancel(DialogInterface dialog) {
        cancelFetchTask();
    }

    /**
     * Launches the filter screen for a result, passing the current filter index and the labels;
     * the chosen index comes back in onActivityResult.
     */
    private void showFilterDialog(AppCompatActivity activity, View view) {
        Class<? extends Activity> container = ContainerIds.getActivityClass(8);

        FragmentLauncher.launchForResult(activity, this, REQUEST_FILTER, container,
                OverviewFilterFragment.class.getName(),
                OverviewFilterFragment.createArguments(R.string.Show_Files, presenter.getFilter(), FILTER_LABEL_IDS));

        // Keeps onResume from reloading when the filter screen closes; onActivityResult applies
        // any new filter instead.
        needsRefresh = false;
    }

    /**
     * Asks the presenter for the next page; posted when scrolling reaches the load-more row, and
     * by scheduleReload after a failed page load.
     */
    private final Runnable reloadRunnable = new Runnable() {
        @Override
        public void run() {
            presenter.reload();
        }
    };

    /**
     * Reruns the presenter's first-page load for the current filter; posted one second after a
     * filtered load fails while the network is available.
     */
    private final Runnable loadMoreRunnable = new Runnable() {
        @Override
        public void run() {
            presenter.refresh();
        }
    };

    /**
     * Retry buttons restart the first-page load for the current filter.
     */
    private void onRetryLoad(DialogInterface dialog, int which) {
        presenter.refresh();
    }

    private void onNoInternetRetry(DialogInterface dialog, int which) {
        presenter.refresh();
    }

    /**
     * Loads a rounded, center-cropped image and falls back to a placeholder when the URL is empty:
     * a page placeholder when the page type is 0, otherwise a placeholder for the file extension.
     * Force-dark is allowed only for the first kind, and it is set only on Android 10 and later,
     * where the call exists.
     */
    private void loadThumbnail(ImageView view, String url, File2 file) {
        RequestOptions options = new RequestOptions();
        options.transforms(new CenterCrop(), new RoundedCorners(AppContext.getDimensionPixelSize(R.dimen.dimen_6)));

        Page page = file.getPage();
        if (page != null && page.getPageType() == 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                view.setForceDarkAllowed(true);
            }
            Glide.with(view).load(TextUtils.isEmpty(url) ? PageUtils.createPagePlaceholder(file.getPage()) : url)
                    .apply(options).into(view);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                view.setForceDarkAllowed(false);
            }
            Glide.with(view).load(TextUtils.isEmpty(url) ? FileIconHelper.getPlaceholderRes(FileIconHelper.getFileExtension(file)) : url)
                    .apply(options).into(view);
        }
    }

    /**
     * Looks the file up again in its binder before opening it, so a file deleted since the search
     * shows a dialog instead. Any earlier fetch is cancelled first. A cancellable progress dialog
     * is shown while the activity is attached, and both outcomes hide it and release the loader.
     * Retry buttons call this method again with the same result.
     */
    private void fetchAndOpenFile(GlobalSearchInteractor.SearchResult result) {
        File2 file = (File2) result.getEntity();
        FragmentActivity activity = getActivity();

        cancelFetchTask();
        fileFetchTask = new BinderEntityLoader(result.getBinderId(), "file", file.getFileId(),
                new Callback<Entity>() {
                    private void retryAfterError(GlobalSearchInteractor.SearchResult item, DialogInterface dialog, int which) {
                        fetchAndOpenFile(item);
                    }

                    private void retryAfterConnectedError(GlobalSearchInteractor.SearchResult item, DialogInterface dialog, int which) {
                        fetchAndOpenFile(item);
                    }

                    private void retryAfterOfflineError(GlobalSearchInteractor.SearchResult item, DialogInterface dialog, int which) {
                        fetchAndOpenFile(item);
                    }

                    @Override
                    public void onCompleted(Entity entity) {
                        cancelFetchTask();
                        ProgressHelper.hide();
                        if (entity != null) {
                            openBinderFile(result);
                        } else {
                            showFileDeletedDialog();
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorInfo) {
                        cancelFetchTask();
                        ProgressHelper.hide();

                        // Error code 3000 is split by connectivity: with a network it gets the
                        // generic error dialog, and without one the no-internet dialog; any other
                        // code gets the generic dialog.
                        if (errorCode != 3000) {
                            showErrorDialog((dialog, which) -> retryAfterError(result, dialog, which));
                        } else if (UiUtils.isNetworkAvailable(AppContext.getContext())) {
                            showErrorDialog((dialog, which) -> retryAfterConnectedError(result, dialog, which));
                        } else {
                            showNoInternetDialog((dialog, which) -> retryAfterOfflineError(result, dialog, which));
                        }
                    }
                });

        // Without an attached activity no progress is shown, but the fetch still starts.
        if (activity != null) {
            ProgressHelper.show(activity, true, dialog -> onFetchDialogCancel(dialog));
        }

        fileFetchTask.load();
    }

    /**
     * The dialog is skipped when the fragment is detached, since the builder needs an activity.
     */
    private void showNoInternetDialog(DialogInterface.OnClickListener listener) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        AlertDialogBuilder builder = new AlertDialogBuilder(activity);
        builder.setTitle(R.string.No_Internet_Connection).
                setMessage(R.string.Please_try_again_once_you_have_a_network_connection).
                setNegativeButton(R.string.Dismiss, null).
                setPositiveButton(R.string.Retry, listener);
        builder.show();
    }

    private void showFileDeletedDialog() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        AlertDialogBuilder builder = new AlertDialogBuilder(activity);
        builder.
                setTitle(R.string.No_longer_exists).
                setMessage(R.string.This_content_may_have_been_deleted_or_otherwise_removed).
                setPositiveButton(R.string.Dismiss, null);
        builder.show();
    }

    /**
     * Sets the binder id as the file's object id before opening the viewer; needsRefresh makes
     * onResume reload the list when the user comes back.
     */
    private void openBinderFile(GlobalSearchInteractor.SearchResult result) {
        File2 file = (File2) result.getEntity();
        String binderId = result.getBinderId();

        BinderInfo binder = new BinderInfo(binderId);
        file.setObjectId(binderId);
        ContainerIds.openFile(getActivity(), binder, file, false, result.getExtra());

        needsRefresh = true;
    }

    private void showErrorDialog(DialogInterface.OnClickListener listener) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        AlertDialogBuilder builder = new AlertDialogBuilder(activity);
        builder.setTitle(R.string.Something_went_wrong)
                .setMessage(R.string.We_re_not_sure_what_happened_but_retrying_may_solve_the_issue)
                .setNegativeButton(R.string.Dismiss, null).setPositiveButton(R.string.Retry, listener);
        builder.show();
    }

    /**
     * Reports a failed filtered load from the presenter. For code 3000 with a network available,
     * it shows progress and posts a refresh one second later. Without a network it offers a retry
     * dialog, and other codes get the generic retry dialog.
     */
    @Override
    public void showFilterChanged(int errorCode) {
        if (errorCode != 3000) {
            showErrorDialog((dialog, which) -> onRetryLoad(dialog, which));
        } else if (UiUtils.isNetworkAvailable(AppContext.getContext())) {
            showProgress();
            handler.postDelayed(loadMoreRunnable, 1000);
        } else {
            showNoInternetDialog((dialog, which) -> onNoInternetRetry(dialog, which));
        }
    }

    /**
     * Shows either the empty state or the list. With no items, the empty texts depend on whether a
     * filter is set (index 0 or above), and the filter button is disabled when no filter is set.
     * With items, the banner appears only for the unfiltered list and only while the stored
     * preference, which defaults to true, has not been turned off.
     */
    @Override
    public void showTodoList(List<GlobalSearchInteractor.SearchResult> items, boolean hasMore) {
        if (items.isEmpty()) {
            boolean hasFilter = this.presenter.getFilter() >= 0;
            this.filesList.setVisibility(View.GONE);
            this.emptyGroup.setVisibility(View.VISIBLE);
            this.filterButton.setEnabled(hasFilter);
            this.emptyIllustration.setImageResource(R.drawable.ic_no_shared_files);
            if (hasFilter) {
                this.emptyTitle.setText(R.string.No_Results);
                this.emptySubtitle.setText(R.string.Change_your_Filters_settings_to_see_more_files);
            } else {
                this.emptyTitle.setText(R.string.No_Shared_Files);
                this.emptySubtitle.setText(R.string.Get_a_full_listing_of_all_files_shared_across_your_channels_here);
            }
        } else {
            this.emptyGroup.setVisibility(View.GONE);
            this.filesList.setVisibility(View.VISIBLE);
            this.filterButton.setEnabled(true);
            this.adapter.items = items;
            this.adapter.showLoadMore = hasMore;
            this.adapter.showBanner = this.presenter.getFilter() < 0;
            FragmentActivity activity = getActivity();
            // Without an activity the preference cannot be read, so the banner stays on for an
            // unfiltered list.
            if (this.adapter.showBanner && activity != null) {
                this.adapter.showBanner = (Boolean) PrefsUtils.get(activity, "show_overview_files_banner", true);
            }
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Removing before posting keeps at most one pending page load, so repeated failures retry once
     * per second instead of piling up.
     */
    @Override
    public void scheduleReload() {
        handler.removeCallbacks(reloadRunnable);
        handler.postDelayed(reloadRunnable, 1000);
    }

    @Override
    public void hideProgress() {
        this.progressGroup.setVisibility(View.GONE);
    }

    /**
     * A result other than -1 (RESULT_OK) leaves the filter unchanged; an OK result with no data
     * clears the filter to -1.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (REQUEST_FILTER == requestCode) {
            if (resultCode != -1) {
                return;
            }
            int filter = -1;
            if (data != null) {
                filter = data.getIntExtra("selected_index", -1);
            }

            // Pending loads are dropped before the filter changes, so none queued for the old
            // filter runs after the switch.
            handler.removeCallbacks(loadMoreRunnable);
            handler.removeCallbacks(reloadRunnable);
            this.presenter.setFilter(filter);

            // The button shows a count of one whenever a filter is chosen, since only one can be
            // active.
            if (filter == -1) {
                this.filterButton.setText(R.string.Filters);
            } else {
                this.filterButton.setText(this.getString(R.string.Filters_x, 1));
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Handles only group 123, which onCreateContextMenu adds. The recorded row position is shifted
     * down by one when the banner occupies position 0; for example, with the banner shown, a long
     * press on adapter position 3 selects items[2].
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int groupId = item.getGroupId();
        if (groupId != 123) {
            return super.onContextItemSelected(item);
        }

        GlobalSearchInteractor.SearchResult result;
        if (this.adapter.showBanner) {
            result = this.adapter.items.get(this.contextMenuPosition - 1);
        } else {
            result = this.adapter.items.get(this.contextMenuPosition);
        }
        Entity entity = result.getEntity();

        int itemId = item.getItemId();
        switch (itemId) {
            // Opens the binder picker limited to folders, passing the source binder and a file
            // value object that holds the entity's object id and item id.
            case 100:
                Bundle args = new Bundle();
                args.putString("sourceBoardId", result.getBinderId());
                args.putBoolean("only_show_folders", true);
                args.putInt("action_module", 6);
                args.putString("action_type", "action_copy");
                args.putInt("action_id", 124);

                EntityVO file = new BinderFileVO();
                file.setObjectId(entity.getObjectId());
                file.setItemId(entity.getId());
                args.putParcelable("entity", Parcels.wrap(file));

                Class<? extends Activity> container = ContainerIds.getActivityClass(8);
                FragmentLauncher.launch(getActivity(), container,
                        SelectBinderFragment.class.getName(), args, "select_binder_fragment");
                return true;
            case 200:
                // The action manager is shared, so it is reset before this share sets its
                // activity, entity and callbacks; the presenter serves as the callbacks object.
                ActionManager.getInstance().reset();
                ActionManager.getInstance().setActivity(getActivity());
                ActionManager.getInstance().setEntity(entity);
                ActionManager.getInstance().setCallbacks((FileListCallbacks) this.presenter);
                ActionManager.getInstance().share(true, false, null, 0);
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    /**
     * The adapter and presenter are created once per fragment instance and survive view
     * recreation. The presenter gets the all-files loader plus one loader for files created by the
     * user and one for files created by others.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.adapter = new OverviewFilesAdapter();

        this.presenter = new OverviewFilesPresenterImpl(
                OverviewRepositories.getFileRepo(),
                OverviewRepositories.createFileRepo(GlobalSearchInteractor.SearchSource::createdByMe, "YouCreatedFileRepo"),
                OverviewRepositories.createFileRepo(GlobalSearchInteractor.SearchSource::createdByOthers, "OthersCreatedFileRepo"));
    }

    /**
     * Builds the menu for the row recorded by the long-click listener, adding copy and share
     * entries only when each is allowed; with neither allowed, the menu is empty.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        GlobalSearchInteractor.SearchResult result = this.adapter.items.get(this.adapter.showBanner ? this.contextMenuPosition - 1 : this.contextMenuPosition);
        if (canCopyFiles()) {
            menu.add(123, 100, 0, R.string.Copy_to);
        }
        if (canShareFiles()) {
            menu.add(123, 200, 0, R.string.Share);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_file_list, container, false);
    }

    /**
     * Detaching the presenter makes its late callbacks return early, and removing the posted
     * runnables keeps them from touching views that are gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.presenter.detachView();
        handler.removeCallbacks(reloadRunnable);
        handler.removeCallbacks(loadMoreRunnable);
    }

    /**
     * When needsRefresh is set, pending loads are dropped and the presenter's onDetach shows the
     * current list and fetches a fresh one; this is also how the first load starts.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (this.needsRefresh) {
            handler.removeCallbacks(reloadRunnable);
            handler.removeCallbacks(loadMoreRunnable);
            presenter.onDetach();
            this.needsRefresh = false;
        }
    }

    /**
     * Binds the views, sets the toolbar as the action bar with an up arrow, and wires the filter
     * button and the list. The presenter is attached last, so its callbacks find the views already
     * bound.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AppCompatActivity activity = (AppCompatActivity) this.getActivity();
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.overview_files_toolbar);
        if (activity != null) {
            activity.setSupportActionBar(toolbar);
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                this.setHasOptionsMenu(true);
            }
        }

        this.filterButton = (TextView) view.findViewById(R.id.overview_files_filter);
        this.filterButton.setOnClickListener(v -> showFilterDialog(activity, v));

        this.progressGroup = view.findViewById(R.id.overview_progress_group);
        this.emptyGroup = view.findViewById(R.id.overview_empty_group);
        this.emptyIllustration = (ImageView) view.findViewById(R.id.overview_empty_illustration);
        this.emptyTitle = (TextView) view.findViewById(R.id.overview_empty_title);
        this.emptySubtitle = (TextView) view.findViewById(R.id.overview_empty_subtitle);

        this.filesList = (RecyclerView) view.findViewById(R.id.overview_files_list);
        this.filesList.setLayoutManager(new LinearLayoutManager(getContext()));
        this.filesList.setAdapter(this.adapter);
        // The list hands context menu creation to this fragment, which reads the row recorded by
        // the long-click listener.
        this.filesList.setOnCreateContextMenuListener(this);
        this.filesList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Only the settled state is checked, so a fling triggers at most one page load,
                // when it stops.
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                        if (layoutManager == null) {
                            return;
                        }

                        // The end counts as reached when the load-more row is visible. Without the
                        // banner that row sits at position items.size(); with the banner it is one
                        // further. Example: ten items with the banner put the files at positions 1
                        // to 10 and load-more at 11, so a last visible position of 10 only cancels
                        // a pending load, while 11 posts one.
                        int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                        if (lastVisiblePosition < adapter.items.size()) {
                            handler.removeCallbacks(reloadRunnable);
                            // not the end yet
                        } else if (lastVisiblePosition > adapter.items.size() || !adapter.showBanner) {
                            handler.removeCallbacks(reloadRunnable);
                            handler.post(reloadRunnable);
                        } else {
                            handler.removeCallbacks(reloadRunnable);
                        }
                        break;
                }
            }
        });

        presenter.attachView(this);
    }

    @Override
    public void showProgress() {
        this.progressGroup.setVisibility(View.VISIBLE);
    }

    /**
     * Holds the views of one file row; rows are long-clickable so that a long press can open the
     * list's context menu.
     */
    private static class FileItemViewHolder extends RecyclerView.ViewHolder {
        private final AppCompatImageView previewView;
        private final AppCompatImageView typeIcon;
        private final TextView binderNameView;
        private final TextView fileNameView;
        private final TextView infoView;
        private final View dividerView;

        public FileItemViewHolder(View itemView) {
            super(itemView);
            this.previewView = itemView.findViewById(R.id.overview_file_item_preview);
            this.typeIcon = itemView.findViewById(R.id.overview_file_item_type);
            this.binderNameView = itemView.findViewById(R.id.overview_file_item_binder_name);
            this.fileNameView = itemView.findViewById(R.id.overview_file_item_file_name);
            this.infoView = itemView.findViewById(R.id.overview_file_item_info);
            this.dividerView = itemView.findViewById(R.id.overview_file_item_divider);
            itemView.setLongClickable(true);
        }
    }

    /**
     * Holds the banner row, whose close button dismisses it for good.
     */
    private static class BannerViewHolder extends RecyclerView.ViewHolder {
        private final View closeButton;

        public BannerViewHolder(View itemView) {
            super(itemView);
            this.closeButton = itemView.findViewById(R.id.file_banner_close);
        }
    }

    /**
     * Rows are an optional banner at position 0, one row per item, and an optional load-more row
     * last. The fragment sets the items and both flags directly before calling
     * notifyDataSetChanged.
     */
    private class OverviewFilesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<GlobalSearchInteractor.SearchResult> items = new ArrayList<>();
        private boolean showBanner = false;
        private boolean showLoadMore = false;

        private void openFileItem(GlobalSearchInteractor.SearchResult item, View v) {
            OverviewFilesFragment.this.fetchAndOpenFile(item);
        }

        /**
         * Hides the banner at once and stores the choice so later lists do not show it; the stored
         * value is not written when the fragment is detached.
         */
        private void dismissBanner(View v) {
            FragmentActivity activity = OverviewFilesFragment.this.getActivity();
            this.showBanner = false;
            if (activity != null) {
                PrefsUtils.put(activity, "show_overview_files_banner", false);
            }
            this.notifyDataSetChanged();
        }

        /**
         * Tags the preview with the file id so an asynchronous thumbnail callback loads only if
         * the view still shows the same file after recycling. A page with no thumbnail path
         * fetches one first and loads on completion or on error, falling back to a placeholder
         * when the path is still empty. The type icon is always loaded.
         */
        private void loadItemPreview(FileItemViewHolder itemHolder, File2 file) {
            if (itemHolder.previewView != null) {
                itemHolder.previewView.setTag(file.getId());

                final Page page = file.getPage();
                if (page == null) {
                    // check item id
                    if (file.getId().equals(itemHolder.previewView.getTag())) {
                        loadThumbnail(itemHolder.previewView, null, file);
                    }
                } else if (TextUtils.isEmpty(page.getThumbnailPath())) {
                    file.getPage().fetchThumbnail(new Entity.CompletionCallback() {
                        @Override
                        public void onProgress(String entityId, long current, long total) {
                        }

                        @Override
                        public void onCompleted(String entityId, String result) {
                            // check item id
                            if (file.getId().equals(itemHolder.previewView.getTag())) {
                                loadThumbnail(itemHolder.previewView, page.getThumbnailPath(), file);
                            }
                        }

                        @Override
                        public void onError(String entityId, int errorCode, String errorInfo) {
                            if (file.getId().equals(itemHolder.previewView.getTag())) {
                                loadThumbnail(itemHolder.previewView, page.getThumbnailPath(), file);
                            }
                        }
                    });
                } else {
                    // check item id
                    if (file.getId().equals(itemHolder.previewView.getTag())) {
                        loadThumbnail(itemHolder.previewView, page.getThumbnailPath(), file);
                    }
                }
            }

            Glide.with(itemHolder.typeIcon).load(FileIconHelper.getFileTypeIcon(file))
                    .apply(RequestOptions.bitmapTransform(new RoundedCorners(AppContext.getDimensionPixelSize(R.dimen.dimen_2))))
                    .into(itemHolder.typeIcon);
        }

        @Override
        public int getItemCount() {
            // Example: five items with the banner and more results to load give 5 + 1 + 1 = 7
            // rows.
            return this.items.size() + (this.showLoadMore ? 1 : 0) + (this.showBanner ? 1 : 0);
        }

        /**
         * Type 0 is the banner, 2 the load-more row and 1 a file row. Example: with the banner and
         * three items, position 0 is type 0, positions 1 to 3 are type 1 and position 4
         * (items.size() + 1) is type 2. Without the banner the files fill positions 0 to 2 and
         * position 3 is type 2.
         */
        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                if (this.showBanner) {
                    return 0;
                }
            } else if (position == this.items.size()) {
                if (!this.showBanner) {
                    return 2;
                }
            } else if (position == this.items.size() + 1) {
                return 2;
            }
            return 1;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof FileItemViewHolder) {
                FileItemViewHolder itemHolder = (FileItemViewHolder) holder;
                // Row positions are one ahead of item indexes when the banner is shown.
                GlobalSearchInteractor.SearchResult result = this.showBanner ? this.items.get(position - 1) : this.items.get(position);
                File2 file = (File2) result.getEntity();
                loadItemPreview(itemHolder, file);
                itemHolder.binderNameView.setText(OverviewFilesFragment.this.getString(R.string.in_x, PermissionUtil.getBinderTitle(result.getBinderObject())));
                itemHolder.fileNameView.setText(file.getName());
                itemHolder.infoView.setText(DateUtil.formatDate(file.getCreatedTime()) + " \u2022 " + DisplayNames.formatSize(file.getSize()));
                // The divider is hidden on the adapter's last row, which is the last file only
                // when no load-more row follows.
                itemHolder.dividerView.setVisibility(position < this.getItemCount() - 1 ? View.VISIBLE : View.GONE);
                itemHolder.itemView.setOnClickListener(v -> openFileItem(result, v));
                // Records the adapter position at press time and returns false so the long press
                // goes on to open the context menu.
                itemHolder.itemView.setOnLongClickListener(v -> {
                    contextMenuPosition = holder.getAdapterPosition();
                    return false;
                });
            } else if (holder instanceof BannerViewHolder) {
                BannerViewHolder bannerHolder = (BannerViewHolder) holder;
                bannerHolder.closeButton.setOnClickListener(v -> dismissBanner(v));
            }
        }

        /**
         * View types follow getItemViewType: 0 is the banner, 2 the load-more row, and any other
         * type a file row.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            if (viewType == 0) {
                return new BannerViewHolder(inflater.inflate(R.layout.layout_overview_files_banner, parent, false));
            }
            if (viewType == 2) {
                return new LoadMoreViewHolder(inflater.inflate(R.layout.mep_timeline_filter_load_more, parent, false));
            }
            return new FileItemViewHolder(inflater.inflate(R.layout.item_overview_file, parent, false));
        }
    }

    /**
     * Holds the trailing row shown while more results can be loaded.
     */
    private static class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        public LoadMoreViewHolder(View itemView) {
            super(itemView);
            ProgressBar progress = (ProgressBar) itemView.findViewById(R.id.load_more_progress);
        }
    }
}
