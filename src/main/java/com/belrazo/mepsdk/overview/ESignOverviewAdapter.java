/*
 * Turns global search results for e-sign documents into a flat list of typed rows for a
 * RecyclerView, and handles taps on those rows. setItems clears the row list, then buildItems does
 * one of two things. In pending mode it groups unfinished documents into a your-turn section and
 * an others section, with headers, empty rows, an optional guide banner and a footer. In completed
 * mode it lists every result and may add a load-more row. Tapping a document row runs
 * startSigning, which checks the signature through a BinderEntityLoader before handing it to the
 * ESignActionListener, with at most one loader kept in pendingTask.
 */
package com.belrazo.mepsdk.overview;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.design.button.MaterialButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.belrazo.binder.common.settings.AppSettings;
import com.belrazo.binder.common.file.FileIconHelper;
import com.belrazo.binder.model.entity.Assignee;
import com.belrazo.binder.model.entity.BinderInfo;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.Page;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.binder.model.interactor.GlobalSearchInteractor;
import com.belrazo.binder.model.interactor.GlobalSearchInteractor.SearchResult;
import com.belrazo.binder.ui.app.AppContext;
import com.belrazo.binder.ui.common.AlertDialogBuilder;
import com.belrazo.binder.ui.common.ContainerIds;
import com.belrazo.binder.ui.common.ProgressHelper;
import com.belrazo.binder.ui.util.DateUtil;
import com.belrazo.binder.ui.util.DisplayNames;
import com.belrazo.binder.ui.util.FragmentLauncher;
import com.belrazo.binder.ui.util.PageUtils;
import com.belrazo.binder.ui.util.PermissionUtil;
import com.belrazo.binder.ui.util.PrefsUtils;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.core.BelrazoCore;
import com.belrazo.mepsdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows live in items as OverviewItem objects and getItemViewType reads the type from each row, so
 * every row must carry one of the TYPE_ constants that onCreateViewHolder handles.
 */
public class ESignOverviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type ids stored in each OverviewItem; TYPE_FOOTER is drawn by CompletedViewHolder as
     * the view-completed button row, not by a document layout.
     */
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_ITEM_YOUR_TURN = 2;
    private static final int TYPE_EMPTY = 3;
    private static final int TYPE_ITEM_OTHERS = 4;
    private static final int TYPE_FOOTER = 5;
    private static final int TYPE_COMPLETED_ITEM = 6;
    private static final int TYPE_ITEM_BANNER = 7;
    private static final int TYPE_LOAD_MORE_ITEM = 8;

    /**
     * Used for dialogs, prefs and launching fragments; startSigning casts it to
     * android.app.Activity, so it must be an Activity for taps on document rows to work.
     */
    private Context context;
    /**
     * Flat row model whose indexes are adapter positions, so header, empty and banner rows shift
     * the position of every document row.
     */
    private List<OverviewItem> items = new ArrayList<>();
    private ESignActionListener actionListener;
    /**
     * The entity check started by the latest tap, or null; cancelPendingTask calls cleanup on it
     * and clears it before each new load and once a result or error arrives.
     */
    private BinderEntityLoader pendingTask;
    /**
     * Read only when the load-more row is bound.
     */
    private boolean loadingMore;
    /**
     * Read inside buildItems, so a change takes effect on the next setItems; when true, empty rows
     * show the change-filter hint and the guide banner is not added.
     */
    private boolean filterEnabled;
    /**
     * Chooses which of the two row layouts buildItems produces, and hides the closing separator of
     * the last row in completed mode.
     */
    private boolean completedOnly;

    /**
     * Receives the open request only after the signature and its conversation have both been
     * found; with no listener set, a tap ends after the check.
     */
    interface ESignActionListener {
        void onOpenFile(SignatureFile file, String binderId);
        void onOpenConversation(SignatureFile file, BinderInfo binderInfo, long openTimeStamp);
    }

    /**
     * The mode is fixed here for the adapter's lifetime; no setter changes completedOnly.
     */
    public ESignOverviewAdapter(boolean completed, Context context) {
        this.completedOnly = completed;
        this.context = context;
    }

    public void setFilterEnabled(boolean filterEnabled) {
        this.filterEnabled = filterEnabled;
    }

    public void setActionListener(ESignActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Shows or hides the load-more progress in the last row.
     */
    public void setLoadingMore(boolean visibility) {
        // Only the last row is rebound, which is where buildItems puts the load-more row when
        // hasMore was true.
        loadingMore = visibility;
        notifyItemChanged(getItemCount() - 1);
    }

    /**
     * Replaces all items with the given search results.
     */
    public void setItems(List<GlobalSearchInteractor.SearchResult> newItems, boolean hasMore) {
        // In pending mode buildItems inserts headers at computed indexes, so the list has to be
        // empty first.
        items.clear();
        buildItems(newItems,hasMore);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getViewType();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        final OverviewItem overviewItem = items.get(position);
        // The holder class, created in onCreateViewHolder from the row's type, decides how the row
        // is bound; every holder not matched here is an ItemViewHolder.
        if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).headerText.setText(overviewItem.getTitle());
        } else if (holder instanceof BannerViewHolder) {
            ((BannerViewHolder) holder).closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Storing false stops buildItems from adding the banner on later rebuilds.
                    PrefsUtils.put(context, "show_overview_e_sign_guide_message", false);
                    // buildItems inserts the banner at index 0 after every other row is placed, so
                    // when it is shown it is always the first row.
                    items.remove(0);
                    notifyDataSetChanged();
                }
            });
        } else if (holder instanceof LoadMoreViewHolder) {
            ((LoadMoreViewHolder) holder).loadMoreProgress.setVisibility(loadingMore ? View.VISIBLE : View.GONE);
        } else if (holder instanceof CompletedViewHolder) {
            ((CompletedViewHolder) holder).viewCompletedButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openCompletedList();
                }
            });
        } else if (holder instanceof EmptyViewHolder) {
            ((EmptyViewHolder) holder).emptyText.setText(overviewItem.getTitle());
        } else {
            // Document rows are your-turn, others and completed rows; a row without a search
            // result is left unbound.
            SearchResult result = overviewItem.getItem();
            if (null == result) {
                return;
            }
            // buildItems casts each entity the same way, so results are expected to hold
            // signatures.
            final SignatureFile signature = (SignatureFile) result.getEntity();
            ItemViewHolder itemHolder = ((ItemViewHolder) holder);
            // ItemViewHolder serves three layouts, so any of its views may be missing and each one
            // is null-checked.
            if (itemHolder.conversationName != null) {
                itemHolder.conversationName.setText(PermissionUtil.getBinderTitle(result.getBinderObject()));
            }

            bindThumbnail(((ItemViewHolder) holder), signature);

            bindFileTypeIcon(((ItemViewHolder) holder), signature);

            if (itemHolder.fileName != null) {
                itemHolder.fileName.setText(signature.getName());
            }
            if (itemHolder.information != null) {
                itemHolder.information.setText(DateUtil.formatDate(signature.getCreatedTime()) + "  \u2022 " + DisplayNames.getName(signature.getOwner()));
            }

            bindProgress(itemHolder, signature);
            if (itemHolder.completedTime != null) {
                // Example: a document last updated today or yesterday gets the Completed_x text
                // with the formatted date; anything older gets Completed_on_x.
                if (DateUtil.isToday(signature.getUpdatedTime()) || DateUtil.isYesterday(signature.getUpdatedTime())) {
                    itemHolder.completedTime.setText(
                            AppContext.formatString(R.string.Completed_x, DateUtil.formatDate(signature.getUpdatedTime())));
                } else {
                    itemHolder.completedTime.setText(
                            AppContext.formatString(R.string.Completed_on_x, DateUtil.formatDate(signature.getUpdatedTime())));
                }
            }

            bindSeparators(itemHolder, position, overviewItem);
            // On your-turn rows a tap anywhere opens the conversation; on other rows the upper
            // part opens the conversation and the lower part opens the file.
            if (overviewItem.getViewType() != TYPE_ITEM_YOUR_TURN) {
                if (itemHolder.upLayout != null) {
                    itemHolder.upLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startSigning(result, signature, true);
                        }
                    });
                }
                if (itemHolder.bottomLayout != null) {
                    itemHolder.bottomLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startSigning(result, signature, false);
                        }
                    });
                }
            } else {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startSigning(result, signature, true);
                    }
                });
            }
        }
    }

    /**
     * Shows a progress dialog, cancels any earlier check, and asks a BinderEntityLoader for the
     * signature entity in its binder; openConversation picks which listener method runs once the
     * entity is found.
     */
    private void startSigning(final SearchResult result, final SignatureFile signature, final boolean openConversation) {
        // Dismissing the progress dialog leads to cancelPendingTask, so backing out of the dialog
        // calls cleanup on the running loader.
        ProgressHelper.show((android.app.Activity) context, true, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                onDialogDismissed(dialog);
            }
        });
        // Keeps at most one loader alive: a second tap before the first result cleans up the
        // earlier request before starting a new one.
        cancelPendingTask();
        pendingTask = new BinderEntityLoader(result.getBinderId(), "signature", signature.getFileId(),
                new Callback<Entity>() {

                    // The three retry helpers all repeat startSigning with the original arguments;
                    // they differ only in which dialog offers them.
                    private void retryOnError(SearchResult result, SignatureFile signature,
                                              boolean openConversation,
                                              DialogInterface dialog, int which) {
                        startSigning(result, signature, openConversation);
                    }

                    private void retryOnAccess(SearchResult result, SignatureFile signature,
                                               boolean openConversation,
                                               DialogInterface dialog, int which) {
                        startSigning(result, signature, openConversation);
                    }

                    private void retryOnNetwork(SearchResult result, SignatureFile signature,
                                                boolean openConversation,
                                                DialogInterface dialog, int which) {
                        startSigning(result, signature, openConversation);
                    }

                    @Override
                    public void onCompleted(Entity entity) {
                        // Cleaning up first clears pendingTask; if hiding the dialog fires the
                        // dismiss listener, the second cancelPendingTask finds null and does
                        // nothing.
                        cancelPendingTask();
                        ProgressHelper.hide();
                        // A null entity is treated as the signature being gone and is reported
                        // with the no-longer-exists dialog.
                        if (entity != null) {
                            if (openConversation) {
                                openSignedConversation(result, signature);
                            } else {
                                openSignedFile(result, signature);
                            }
                        } else {
                            showNoLongerExistsDialog();
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        cancelPendingTask();
                        ProgressHelper.hide();
                        // for error 3000 the network state decides which dialog is shown
                        if (errorCode != 3000) {
                            showSomethingWentWrongDialog((dialog, which) -> retryOnError(result, signature, openConversation,dialog, which));
                        } else if (UiUtils.isNetworkAvailable(AppContext.getContext())) {
                            showSomethingWentWrongDialog((dialog, which) -> retryOnAccess(result, signature, openConversation, dialog, which));
                        } else {
                            showNoInternetDialog((dialog, which) -> retryOnNetwork(result, signature, openConversation, dialog, which));
                        }
                    }
                });
        // The result arrives later through the callback above; by then pendingTask may have been
        // replaced by another tap or cleared by a dialog dismissal.
        pendingTask.load();
    }

    /**
     * Opens another overview fragment in completed mode; reached from the footer button in pending
     * mode.
     */
    private void openCompletedList() {
        Bundle args = new Bundle();
        args.putBoolean("is_completed", true);
        FragmentLauncher.launch(context, ContainerIds.getActivityClass(8), EsignOverviewFragment.class.getName(), args, EsignOverviewFragment.class.getSimpleName());
    }

    private void openSignedConversation(SearchResult result, SignatureFile signature) {
        // Even when the entity was found, nothing opens unless the conversation provider also
        // knows the binder's conversation.
        if (BelrazoCore.getInstance().getConversationProvider().getConversation(result.getBinderId()) == null) {
            showNoLongerExistsDialog();
        } else {
            BinderInfo binderInfo = new BinderInfo(result.getBinderId());
            // The binder id is written onto the signature before it is handed over, and the
            // result's feed sequence is passed as the open timestamp.
            signature.setBinderId(result.getBinderId());
            if (actionListener != null) {
                actionListener.onOpenConversation(signature, binderInfo, result.getFeedSequence());
            }
        }
    }

    private void openSignedFile(SearchResult result, SignatureFile signature) {
        if (BelrazoCore.getInstance().getConversationProvider().getConversation(result.getBinderId()) == null) {
            showNoLongerExistsDialog();
        } else if (actionListener != null) {
            actionListener.onOpenFile(signature, result.getBinderId());
        }
    }

    /**
     * Pending mode expects items to be empty on entry, because headers are inserted at indexes
     * computed from section sizes.
     */
    private void buildItems(List<SearchResult> concatItems, boolean hasMore) {
        if (!completedOnly) {
            List<OverviewItem> yourTurnItems = new ArrayList<>();
            List<OverviewItem> othersItems = new ArrayList<>();
            for (SearchResult result : concatItems) {
                SignatureFile signatureFile = (SignatureFile) result.getEntity();
                // Completed and declined documents are left out of both pending sections.
                if (signatureFile.isCompleted() || signatureFile.isDeclined()) {
                    continue;
                }
                Assignee assignee = signatureFile.getCurrentAssignee();
                // A document goes to your turn only when its current assignee's user reports
                // isMyself; documents with no current assignee go to others.
                if (assignee != null && assignee.getUser().isMyself()) {
                    yourTurnItems.add(new OverviewItem(TYPE_ITEM_YOUR_TURN, result, "", true));
                } else {
                    othersItems.add(new OverviewItem(TYPE_ITEM_OTHERS, result, "", true));
                }
            }
            // An empty section gets a single empty row whose hint depends on filterEnabled.
            if (yourTurnItems.size() == 0) {
                items.add(new OverviewItem(TYPE_EMPTY, null,
                        AppContext.getString(filterEnabled ? R.string.Change_your_filter_settings_to_see_more_e_sign_documents : R.string.All_documents_waiting_for_your_signature_will_appear_here)));
            } else {
                // The last row of each section is unchecked so bindSeparators shows the closing
                // separator instead of the row divider.
                yourTurnItems.get(yourTurnItems.size() - 1).setChecked(false);
                items.addAll(yourTurnItems);
            }
            // Worked example with two your-turn documents and none for others: [Y1,Y2] becomes
            // [H,Y1,Y2], the others empty row goes to index 3, then the pending header also goes
            // to index 3, giving [H,Y1,Y2,PH,E].
            items.add(0, new OverviewItem(TYPE_HEADER, null, AppContext.formatString(R.string.Your_Turn_x, yourTurnItems.size())));

            if (othersItems.size() == 0) {
                // With no your-turn rows the list is [H,E] at this point, so index 2 is just after
                // the first empty row; otherwise it is just after the last your-turn row.
                items.add((yourTurnItems.size() == 0 ? 2 : yourTurnItems.size() + 1), new OverviewItem(TYPE_EMPTY, null,
                        AppContext.getString(filterEnabled ? R.string.Change_your_filter_settings_to_see_more_e_sign_documents : R.string.All_documents_waiting_for_others_to_sign_will_appear_here)));
            } else {
                othersItems.get(othersItems.size() - 1).setChecked(false);
                items.addAll(othersItems);
            }
            // Uses the same index as the others block, so the header lands right in front of the
            // others rows or their empty row.
            items.add(yourTurnItems.size() == 0 ? 2 : yourTurnItems.size() + 1, new OverviewItem(TYPE_HEADER, null, AppContext.formatString(R.string.Pending_x, othersItems.size())));

            // The banner is added only while the preference is unset or true, no filter is active
            // and at least one pending document exists; it goes in front of the your-turn header.
            if (((boolean) PrefsUtils.get(context, "show_overview_e_sign_guide_message", true)) && !filterEnabled && (!yourTurnItems.isEmpty() || !othersItems.isEmpty())) {
                items.add(0, new OverviewItem(TYPE_ITEM_BANNER, null, ""));
            }

            // The footer is always the last row in pending mode and holds the view-completed
            // button.
            items.add(new OverviewItem(TYPE_FOOTER, null, ""));
        } else {
            if (items.size() > 0 && items.get(items.size() - 1).getViewType() == TYPE_LOAD_MORE_ITEM) {
                items.remove(items.size() - 1);
            }
            // Every completed result becomes a row; only the last one is unchecked, and in
            // completed mode bindSeparators shows neither separator on it.
            for (int i = 0; i < concatItems.size(); i ++) {
                if (i == concatItems.size() - 1) {
                    items.add(new OverviewItem(TYPE_COMPLETED_ITEM, concatItems.get(i), "", false));
                } else {
                    items.add(new OverviewItem(TYPE_COMPLETED_ITEM, concatItems.get(i), "", true));
                }
            }

            // The trailing load-more row is what setLoadingMore rebinds.
            if (hasMore) {
                items.add(new OverviewItem(TYPE_LOAD_MORE_ITEM, null, ""));
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Three document types share ItemViewHolder but inflate different layouts, so the set of
        // views found differs per type.
        if (viewType == TYPE_ITEM_BANNER) {
            View bannerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_overview_esign_guide, parent, false);
            return new BannerViewHolder(bannerView);
        } else if (viewType == TYPE_HEADER) {
            View header = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_overview_esign_item_header, parent, false);
            return new HeaderViewHolder(header);
        } else if (viewType == TYPE_FOOTER) {
            View viewCompleted = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_overview_esign_item_view_completed, parent, false);
            return new CompletedViewHolder(viewCompleted);
        } else if (viewType == TYPE_ITEM_YOUR_TURN) {
            View yourTurn = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_overview_esign_item_your_turn, parent, false);
            return new ItemViewHolder(yourTurn);
        } else if (viewType == TYPE_COMPLETED_ITEM) {
            View completedItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_overview_esign_item_completed, parent, false);
            return new ItemViewHolder(completedItem);
        } else if (viewType == TYPE_ITEM_OTHERS) {
            View otherItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_overview_esign_item_your_pending, parent, false);
            return new ItemViewHolder(otherItem);
        } else if (viewType == TYPE_EMPTY) {
            View emptyView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_overview_esign_item_empty, parent, false);
            return new EmptyViewHolder(emptyView);
        } else if (viewType == TYPE_LOAD_MORE_ITEM) {
            View loadMore = LayoutInflater.from(parent.getContext()).inflate(R.layout.mep_timeline_filter_load_more, parent, false);
            return new LoadMoreViewHolder(loadMore);
        }
        // Any type not listed returns null; every type that buildItems creates is covered above.
        return null;
    }

    /**
     * Fills the signer names, the signed count and the progress bar from the assignee list;
     * layouts without a progress bar skip all of it.
     */
    private void bindProgress(ItemViewHolder holder, SignatureFile signature) {
        if (holder.progressBar == null) {
            return;
        }
        List<Assignee> assignees = signature.getAssignees();
        List<Assignee> nonSignedAssigneeList = new ArrayList<>();
        // With a null or empty assignee list none of these views is updated.
        if (assignees != null && assignees.size() > 0) {
            int signedCount = 0;
            // Sequential signing lists only the current assignee as still to sign; parallel
            // signing lists every unsigned assignee.
            if (signature.isSequential()) {
                for (Assignee assignee : assignees) {
                    if (assignee.isSigned()) {
                        signedCount += 1;
                    }
                }
                // getCurrentAssignee may return null, which is why the names loop checks each
                // assignee for null.
                nonSignedAssigneeList.add(signature.getCurrentAssignee());
            } else {
                for (Assignee assignee : assignees) {
                    if (assignee.isSigned()) {
                        signedCount += 1;
                    } else {
                        nonSignedAssigneeList.add(assignee);
                    }
                }
            }
            // Integer truncation: 1 signed of 3 gives 0.333 times 100 = 33.3, set as 33.
            int progress = (int) ((((float) signedCount) / ((float) assignees.size())) * 100);
            String userIds = "";
            // Names are joined with a comma and no space, with no comma after the last one, e.g.
            // two unsigned users give name1,name2.
            for (int i = 0; i < nonSignedAssigneeList.size(); i ++) {
                Assignee assignee = nonSignedAssigneeList.get(i);
                if (i == nonSignedAssigneeList.size() - 1) {
                    userIds += DisplayNames.getName(assignee != null ? assignee.getUser() : null);
                } else {
                    userIds += DisplayNames.getName(assignee != null ? assignee.getUser() : null) + ",";
                }
            }
            if (holder.user != null) {
                holder.user.setText(userIds);
            }
            if (holder.userStatus != null) {
                // Example: one signer done out of three shows (1/3).
                holder.userStatus.setText("(" + signedCount + "/" + assignees.size() + ")");
            }
            holder.progressBar.setProgress(progress);
        }
    }

    /**
     * Checked rows show the inner divider; the unchecked last row of a section shows lastSeparator
     * instead, except in completed mode where neither separator is shown.
     */
    private void bindSeparators(ItemViewHolder holder, int position, OverviewItem item) {
        if (item.isChecked()) {
            if (holder.separator != null) {
                holder.separator.setVisibility(View.VISIBLE);
            }
            if (holder.lastSeparator != null) {
                holder.lastSeparator.setVisibility(View.GONE);
            }
        } else {
            if (holder.separator != null) {
                holder.separator.setVisibility(View.GONE);
            }
            if (holder.lastSeparator != null) {
                holder.lastSeparator.setVisibility(completedOnly ? View.GONE : View.VISIBLE);
            }
        }
    }

    /**
     * Retry runs the given listener, which repeats startSigning; Dismiss only closes the dialog.
     */
    private void showNoInternetDialog(DialogInterface.OnClickListener listener) {
        AlertDialogBuilder builder = new AlertDialogBuilder(context);
        builder.setTitle(R.string.No_Internet_Connection)
                .setMessage(R.string.Please_try_again_once_you_have_a_network_connection)
                .setNegativeButton(R.string.Dismiss, null)
                .setPositiveButton(R.string.Retry, listener);
        builder.show();
    }

    /**
     * Offers only a dismiss button, since there is nothing to retry.
     */
    private void showNoLongerExistsDialog() {
        AlertDialogBuilder builder = new AlertDialogBuilder(context);
        builder.setTitle(R.string.No_longer_exists)
                .setMessage(R.string.This_content_may_have_been_deleted_or_otherwise_removed)
                .setPositiveButton(R.string.Dismiss, null);

        builder.show();
    }


    private void showSomethingWentWrongDialog(DialogInterface.OnClickListener listener) {
        AlertDialogBuilder builder = new AlertDialogBuilder(context);
        builder.setTitle(R.string.Something_went_wrong)
                .setMessage(R.string.We_re_not_sure_what_happened_but_retrying_may_solve_the_issue)
                .setNegativeButton(R.string.Dismiss, null)
                .setPositiveButton(R.string.Retry, listener);
        builder.show();
    }

    /**
     * Repeated calls do nothing once pendingTask is null.
     */
    private void cancelPendingTask() {
        if (pendingTask != null) {
            pendingTask.cleanup();
            pendingTask = null;
        }
    }

    /**
     * Runs when the progress dialog goes away, so closing it stops the pending check.
     */
    private void onDialogDismissed(DialogInterface dialog) {
        cancelPendingTask();
    }

    /**
     * Loads the file-type icon resource for the file through Glide with small rounded corners;
     * layouts without the icon skip it.
     */
    private void bindFileTypeIcon(final ItemViewHolder holder, final SignatureFile file) {
        if (holder.fileTypeIcon == null) {
            return;
        }
        holder.fileTypeIcon.setTag(file.getId());
        if (file.getId().equals(holder.fileTypeIcon.getTag())) {
            int iconId = FileIconHelper.getFileTypeIcon(file);
            Glide
                    .with(context)
                    .load(iconId)
                    .apply(RequestOptions.bitmapTransform(new RoundedCorners(AppContext.getDimensionPixelSize(R.dimen.dimen_2))))
                    .into(holder.fileTypeIcon);
        }
    }

    /**
     * Tags the thumbnail with the file id so an asynchronous fetch only loads into the view if the
     * recycled holder still shows the same file when the fetch ends.
     */
    private void bindThumbnail(final ItemViewHolder holder, final SignatureFile file) {
        if (holder.thumbnail == null) {
            return;
        }
        holder.thumbnail.setTag(file.getId());
        final Page page = file.getPage();
        // No page: a null url makes loadImage fall back to a placeholder.
        if (null == page) {
            if (file.getId().equals(holder.thumbnail.getTag())) {
                loadImage(holder.thumbnail, null, file);
            }
        } else if (TextUtils.isEmpty(page.getThumbnailPath())) {
            // A page without a thumbnail path is fetched first, and the image is loaded when the
            // fetch ends.
            file.getPage().fetchThumbnail(new Entity.CompletionCallback() {
                @Override
                public void onCompleted(String fileUrl, String id) {
                    if (file.getId().equals(holder.thumbnail.getTag())) {
                        loadImage(holder.thumbnail, page.getThumbnailPath(), file);
                    }
                }

                @Override
                public void onError(String fileUrl, int errCode, String description) {
                    // On error the path may still be empty, in which case loadImage shows a
                    // placeholder.
                    if (file.getId().equals(holder.thumbnail.getTag())) {
                        loadImage(holder.thumbnail, page.getThumbnailPath(), file);
                    }
                }

                @Override
                public void onProgress(String id, long current, long total) {
                }
            });
        } else if (file.getId().equals(holder.thumbnail.getTag())) {
            loadImage(holder.thumbnail, page.getThumbnailPath(), file);
        }
    }

    /**
     * Loads the thumbnail url with center crop and rounded corners, or a placeholder when the url
     * is empty.
     */
    private void loadImage(AppCompatImageView imageView, String fileUrl, SignatureFile file) {
        RequestOptions options = new RequestOptions()
                .transforms(new CenterCrop(), new RoundedCorners(AppContext.getDimensionPixelSize(R.dimen.dimen_6)));
        Page page = file.getPage();
        // True when there is no page or the page type is not 0: those rows use a placeholder
        // chosen by file extension and block forced dark mode, while page type 0 uses a
        // placeholder built from the page and allows it.
        if ((page != null && page.getPageType() != 0) || page == null) {
            // setForceDarkAllowed exists only from Android Q, hence the version check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                imageView.setForceDarkAllowed(false);
            }
            Glide.with(imageView)
                    .load(TextUtils.isEmpty(fileUrl) ? FileIconHelper.getPlaceholderRes(FileIconHelper.getFileExtension(file)) : fileUrl)
                    .apply(options)
                    .into(imageView);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                imageView.setForceDarkAllowed(true);
            }
            Glide.with(imageView)
                    .load(TextUtils.isEmpty(fileUrl) ? PageUtils.createPagePlaceholder(file.getPage()) : fileUrl)
                    .apply(options)
                    .into(imageView);
        }
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {
        private AppCompatTextView headerText;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            headerText = (AppCompatTextView) itemView.findViewById(R.id.tv_overview_e_sign_header);
        }
    }

    /**
     * The close button is wired in onBindViewHolder to hide the banner and store the preference
     * that keeps it hidden.
     */
    class BannerViewHolder extends RecyclerView.ViewHolder {
        private ImageView closeButton;

        public BannerViewHolder(View itemView) {
            super(itemView);
            closeButton = (ImageView) itemView.findViewById(R.id.e_sign_banner_close);
        }
    }

    /**
     * Shared by the your-turn, others and completed layouts; findViewById returns null for views a
     * layout lacks, so binding checks each field.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        private AppCompatTextView conversationName;
        private AppCompatTextView fileName;
        private AppCompatTextView information;
        private AppCompatTextView signNowButton;
        private AppCompatTextView user;
        private AppCompatTextView completedTime;
        private AppCompatTextView userStatus;
        private ProgressBar progressBar;
        private AppCompatImageView thumbnail;
        private AppCompatImageView fileTypeIcon;
        private View separator;
        private View lastSeparator;
        private ConstraintLayout upLayout;
        private ConstraintLayout bottomLayout;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            conversationName = itemView.findViewById(R.id.tv_overview_e_sign_conversation_name);
            fileName = itemView.findViewById(R.id.tv_overview_e_sign_file_name);
            information = itemView.findViewById(R.id.tv_overview_e_sign_information);
            user = itemView.findViewById(R.id.tv_overview_e_sign_user);
            completedTime = itemView.findViewById(R.id.tv_overview_e_sign_completed_time);
            signNowButton = itemView.findViewById(R.id.button_overview_e_sign_sign_now);
            // When the layout has a sign-now button, its background is tinted with the enabled
            // color filter from AppSettings.
            if (signNowButton != null) {
                Drawable drawable = signNowButton.getBackground();
                drawable.setColorFilter(AppSettings.getInstance().getEnabledColorFilter());
            }
            progressBar = itemView.findViewById(R.id.overview_e_sign_progressbar);
            thumbnail = itemView.findViewById(R.id.iv_overview_e_sign_thumbnail);
            fileTypeIcon = itemView.findViewById(R.id.iv_overview_e_sign_file_type);
            separator = itemView.findViewById(R.id.separator);
            lastSeparator = itemView.findViewById(R.id.last_separator);
            upLayout = itemView.findViewById(R.id.overview_e_sign_up_layout);
            bottomLayout = itemView.findViewById(R.id.overview_e_sign_bottom_layout);
            userStatus = itemView.findViewById(R.id.tv_overview_e_sign_user_status);
        }
    }

    class EmptyViewHolder extends RecyclerView.ViewHolder {
        private AppCompatTextView emptyText;

        public EmptyViewHolder(View itemView) {
            super(itemView);
            emptyText = (AppCompatTextView) itemView.findViewById(R.id.tv_overview_e_sign_empty);
        }
    }

    /**
     * Uses the app's own progress widget, shown or hidden from loadingMore when the row is bound.
     */
    class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        private com.belrazo.binder.ui.widget.ProgressBar loadMoreProgress;

        public LoadMoreViewHolder(View itemView) {
            super(itemView);
            loadMoreProgress = itemView.findViewById(R.id.load_more_progress);
        }
    }

    /**
     * Holds the footer button that opens the completed list.
     */
    class CompletedViewHolder extends RecyclerView.ViewHolder {
        private MaterialButton viewCompletedButton;

        public CompletedViewHolder(View itemView) {
            super(itemView);
            viewCompletedButton = itemView.findViewById(R.id.overview_e_sign_view_completed);
        }
    }
}
