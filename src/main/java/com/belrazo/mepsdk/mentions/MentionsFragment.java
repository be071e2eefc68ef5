/*
 * Displays a paged list of mention items backed by MentionsViewModel, and lets the user open one,
 * dismiss one by long-press, or dismiss all from a toolbar action. onViewCreated builds the
 * toolbar, RecyclerView and adapter and obtains the view model; onStart then attaches three
 * LiveData observers and starts loading, and onStop detaches them, so the view model must exist
 * before onStart runs. Each observer maps an AsyncResource state (REQUESTING, COMPLETED, FAILED,
 * LOAD_MORE_COMPLETED) onto the progress UI and adapter contents. Most of them then recompute the
 * empty view and whether the Dismiss All action is enabled.
 */
package com.belrazo.mepsdk.mentions;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.constraint.Group;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.belrazo.binder.common.base.BaseFragment2;
import com.belrazo.binder.ui.common.AlertDialogBuilder;
import com.belrazo.binder.ui.app.AppContext;
import com.belrazo.binder.ui.util.ActivityTask;
import com.belrazo.binder.ui.util.ActivityTaskQueue;
import com.belrazo.binder.ui.util.FragmentLauncher;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.binder.ui.widget.ProgressBar;
import com.belrazo.mepsdk.MepClientHelper;
import com.belrazo.mepsdk.MepError;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.data.AsyncResource;
import com.belrazo.mepsdk.widget.ItemDecorationBuilder;
import com.belrazo.sdk.common.ApiCallback;

import java.util.List;

public class MentionsFragment extends BaseFragment2 {
    /**
     * Obtained in onViewCreated and used from onStart onward; the scroll listener, the context
     * menu and the dismiss dialog also read it from their callbacks.
     */
    private MentionsViewModel viewModel;
    /**
     * Holds the displayed mentions and the last long-pressed item; null until onViewCreated, which
     * is why updateEmptyState and onCreateOptionsMenu check it.
     */
    private MentionsAdapter adapter;
    private ProgressBar progressBar;
    private Group emptyGroup;
    /**
     * The Dismiss All text view from the toolbar action layout, set in onCreateOptionsMenu; its
     * enabled state follows whether the adapter holds any mention, except while a dismiss-all
     * request is running.
     */
    private TextView dismissAllView;

    /**
     * Asks for confirmation before clearing every mention; only the positive button calls
     * viewModel.dismissAll, whose progress and result arrive through dismissAllObserver. The
     * negative button has no listener, so it only closes the dialog.
     */
    private void showDismissAllDialog(Context context) {
        AlertDialogBuilder builder = new AlertDialogBuilder(context);
        builder.setTitle(R.string.Dismiss_All_Mentions)
                .setMessage(R.string.This_action_cannot_be_undone)
                .setPositiveButton(R.string.Dismiss_All, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        viewModel.dismissAll();
                    }
                })
                .setNegativeButton(R.string.Cancel, null);
        // The positive button is looked up on the dialog returned by show() and tinted with mxRed.
        builder.show().getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(AppContext.getColor(R.color.mxRed));
    }

    /**
     * Takes the context as a parameter because it is called from an ActivityTask with whatever
     * activity the queue supplies, not this fragment's own activity.
     */
    private void showNoLongerExistsDialog(Context context) {
        new AlertDialogBuilder(context)
                .setTitle(AppContext.getString(R.string.No_longer_exists))
                .setMessage(AppContext.getString(R.string.This_content_may_have_been_deleted_or_otherwise_removed))
                .setNegativeButton(R.string.Dismiss, null)
                .show();
    }

    /**
     * Recomputes the empty view and the Dismiss All enabled state from the adapter's current list;
     * called after the list is replaced, a mention is removed, or all are cleared, but not after a
     * page is appended.
     */
    private void updateEmptyState() {
        if (adapter != null) {
            // True when the adapter holds at least one mention: with three mentions it is true,
            // the empty group is hidden and Dismiss All is enabled; with none it is false, the
            // group shows and the action is disabled.
            boolean isEmpty = !adapter.getMentions().isEmpty();
            if (emptyGroup != null) {
                emptyGroup.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
            }
            if (dismissAllView != null) {
                dismissAllView.setEnabled(isEmpty);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Long-clicked item
        final int id = item.getItemId();
        // Item id 1 is the Dismiss entry added by the RecyclerView's context menu listener in
        // onViewCreated; the target is the adapter's record of the last long-pressed row, and the
        // outcome reaches deleteObserver.
        if (id == 1) {
            MentionItem data = adapter.getLongPressedMention();
            viewModel.dismissMention(data);
            return true;
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clicks on the inflated action view are forwarded below to onOptionsItemSelected with the
        // same MenuItem, so they follow the menu-item path to the confirmation dialog.
        inflater.inflate(R.menu.menu_branding_text, menu);
        MenuItem menuItem = menu.findItem(R.id.menu_item_text);
        dismissAllView = menuItem.getActionView().findViewById(R.id.tv_menu_branding_text);
        dismissAllView.setText(R.string.Dismiss_All);
        dismissAllView.setBackground(null);
        dismissAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(menuItem);
            }
        });

        // The menu can be rebuilt after data has loaded, so the initial enabled state is taken
        // from the adapter here; with no adapter the view keeps its default state.
        if (adapter != null) {
            dismissAllView.setEnabled(!adapter.getMentions().isEmpty());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mentions_list, container, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        // Reached through the forwarded click on the Dismiss All action view.
        if (id == R.id.menu_item_text) {
            // Show dismiss all dialog
            showDismissAllDialog(getContext());
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The observers are bound to this fragment's lifecycle and removed again in onStop, so
        // each start registers them afresh. loadMentions(false) requests the first page; later
        // pages come from the scroll listener with true.
        viewModel.getMentions().observe(this, mentionsObserver);
        viewModel.loadMentions(false);
        viewModel.startObserving();
        viewModel.getDismissMentionResult().observe(this, deleteObserver);
        viewModel.getDismissAllResult().observe(this, dismissAllObserver);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Mirrors the three registrations in onStart.
        viewModel.getMentions().removeObserver(mentionsObserver);
        viewModel.getDismissMentionResult().removeObserver(deleteObserver);
        viewModel.getDismissAllResult().removeObserver(dismissAllObserver);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Toolbar toolbar = view.findViewById(R.id.toolbar_mentions_list);
        FragmentActivity activity = getActivity();
        // The toolbar becomes the action bar only under an AppCompatActivity; otherwise no options
        // menu is requested, so the Dismiss All action never appears.
        if (activity instanceof AppCompatActivity) {
            AppCompatActivity appCompatActivity = (AppCompatActivity) activity;
            appCompatActivity.setSupportActionBar(toolbar);
            ActionBar actionBar = appCompatActivity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
            setHasOptionsMenu(true);
        }

        //get back button event
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back navigation is delegated to the host activity; a detached fragment ignores
                // the tap.
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });

        final RecyclerView recyclerView = view.findViewById(R.id.recyclerview_mentions_list);
        adapter = new MentionsAdapter(new MentionsAdapter.OnMentionClickListener() {
            @Override
            public void onMentionClick(MentionItem item) {
                // Opens the mention's chat at its feed sequence; on success the host activity
                // finishes, so the user lands in the chat rather than back on this list.
                MepClientHelper.openChat(item.getChatId(), item.getFeedSequence(), true, new ApiCallback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        // Only the object-not-found error is handled: the dialog goes to the
                        // activity that ActivityTaskQueue hands over because this one is finishing.
                        // Other errors leave the screen as is.
                        if (errorCode == MepError.MEPObjectNotFoundError.getCode()) {
                            // Show no longer exists dialog
                            ActivityTaskQueue.getInstance().enqueue(new ActivityTask() {
                                @Override
                                public void run(Activity activity) {
                                    showNoLongerExistsDialog(activity);
                                }
                            });

                            if (getActivity() != null) {
                                getActivity().finish();
                            }
                        }
                    }
                });
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Dividers are 0.5dp tall and start 24dp from the left edge, converted to pixels for the
        // current density.
        recyclerView.addItemDecoration(new ItemDecorationBuilder().setDividerHeight(FragmentLauncher.dp2px(getContext(), 0.5f))
                .setLeftMargin(FragmentLauncher.dp2px(getContext(), 24.0f)));

        recyclerView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v,
                                            ContextMenu.ContextMenuInfo menuInfo) {
                // Item id 1 here must match the id checked in onContextItemSelected.
                menu.add(Menu.NONE, 1, Menu.NONE, R.string.Dismiss);
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loading more is checked only when scrolling stops, and only if the last adapter
                // position is visible and no request is in flight. With 20 rows, position 19 being
                // visible triggers loadMentions(true); a fling that stops with position 15 last
                // does not.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int lastVisibleItem = -1;
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    if (layoutManager instanceof LinearLayoutManager) {
                        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                        lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    }
                    if (lastVisibleItem == recyclerView.getLayoutManager().getItemCount() - 1
                            && viewModel.getMentions().getValue().getState() != AsyncResource.LoadStatus.REQUESTING) {
                        // Reached the end of the list, load more
                        if (viewModel != null) {
                            viewModel.loadMentions(true);
                        }
                    }
                }
            }
        });
        recyclerView.setAdapter(adapter);

        progressBar = view.findViewById(R.id.progressbar_mentions_list);
        emptyGroup = view.findViewById(R.id.group_no_mentions);


        // The view model is scoped to this fragment and fetched last; every earlier use of it in
        // this method sits inside a callback, and onStart, which runs after onViewCreated, is its
        // first direct caller.
        viewModel = ViewModelProviders.of(this).get(MentionsViewModel.class);
    }

    /**
     * Handles full-list loads and appended pages: REQUESTING only shows the progress bar,
     * COMPLETED and FAILED may replace the adapter list, and LOAD_MORE_COMPLETED appends. The
     * adapter gets the view model's hasMore flag as read at delivery time.
     */
    private final Observer<AsyncResource<List<MentionItem>>> mentionsObserver = new Observer<AsyncResource<List<MentionItem>>>() {
        @Override
        public void onChanged(AsyncResource<List<MentionItem>> resource) {
            if (resource != null) {
                AsyncResource.LoadStatus status = resource.getState();
                if (status == AsyncResource.LoadStatus.REQUESTING) {
                    progressBar.setVisibility(View.VISIBLE);
                } else if (status == AsyncResource.LoadStatus.COMPLETED
                        || status == AsyncResource.LoadStatus.FAILED) {
                    List<MentionItem> itemList = resource.getData();
                    // A FAILED result with no items leaves the adapter as it was, so earlier
                    // mentions stay on screen. The progress bar and empty state are updated either way.
                    if (itemList != null && (itemList.size() > 0 || status == AsyncResource.LoadStatus.COMPLETED)) {
                        // setMentions followed by notifyDataSetChanged redraws every row.
                        adapter.setMentions(itemList, viewModel.getHasMore().get());
                        adapter.notifyDataSetChanged();
                    }
                    progressBar.setVisibility(View.GONE);
                    // Update empty state
                    updateEmptyState();
                } else if (status == AsyncResource.LoadStatus.LOAD_MORE_COMPLETED) {
                    List<MentionItem> itemList = resource.getData();
                    // Appended pages hide the progress bar but do not touch the empty state.
                    adapter.appendMentions(itemList, viewModel.getHasMore().get());
                    progressBar.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * Tracks a single dismissal started from the context menu, using the base fragment's
     * showProgress and hideProgress rather than the list's progress bar. On COMPLETED the returned
     * item is removed and the empty state recomputed; on FAILED nothing is removed, code 3000 gets
     * the network-error prompt and any other code the generic finish dialog.
     */
    private final Observer<AsyncResource<MentionItem>> deleteObserver = new Observer<AsyncResource<MentionItem>>() {
        @Override
        public void onChanged(AsyncResource<MentionItem> resource) {
            if (resource != null) {
                AsyncResource.LoadStatus status = resource.getState();
                if (status == AsyncResource.LoadStatus.REQUESTING) {
                    showProgress();
                } else if (status == AsyncResource.LoadStatus.COMPLETED) {
                    hideProgress();
                    // Update adapter
                    adapter.removeMention(resource.getData());
                    adapter.notifyDataSetChanged();

                    // Update empty state
                    updateEmptyState();
                } else if (status == AsyncResource.LoadStatus.FAILED) {
                    // Show alert
                    hideProgress();
                    if (resource.getCode() == 3000) {
                        UiUtils.showNetworkError(getActivity(), null);
                    } else {
                        UiUtils.showFinishDialog(getActivity(), null);
                    }
                }
            }
        }
    };

    /**
     * Disables Dismiss All while the request runs so it cannot be sent twice, clears the adapter
     * on success (updateEmptyState then leaves the action disabled because the list is empty), and
     * re-enables it on failure before showing the same error prompts as deleteObserver.
     */
    private final Observer<AsyncResource<Boolean>> dismissAllObserver = new Observer<AsyncResource<Boolean>>() {
        @Override
        public void onChanged(AsyncResource<Boolean> resource) {
            if (resource != null) {
                AsyncResource.LoadStatus status = resource.getState();
                if (status == AsyncResource.LoadStatus.REQUESTING) {
                    showProgress();
                    dismissAllView.setEnabled(false);
                } else if (status == AsyncResource.LoadStatus.COMPLETED) {
                    hideProgress();
                    adapter.clearMentions();
                    adapter.notifyDataSetChanged();
                    // Update empty state
                    updateEmptyState();
                } else if (status == AsyncResource.LoadStatus.FAILED) {
                    // Show alert
                    hideProgress();
                    dismissAllView.setEnabled(true);
                    if (resource.getCode() == 3000) {
                        UiUtils.showNetworkError(getActivity(), null);
                    } else {
                        UiUtils.showFinishDialog(getActivity(), null);
                    }
                }
            }
        }
    };
}
