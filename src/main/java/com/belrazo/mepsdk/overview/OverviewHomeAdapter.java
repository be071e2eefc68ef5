/*
 * Turns one overview section's search results into a list of typed rows, binds each row to the
 * matching view holder, and opens the chosen item when a row is tapped. The section is picked by
 * the type passed to the constructor: files, e-sign or to-dos. setData stores the results and a
 * completed count, rebuildRows turns them into OverviewItem rows (headers, capped item lists,
 * "more" footers, empty or nothing-pending messages), and notifyDataSetChanged redraws. Tapping a
 * file, e-sign or to-do row shows a progress dialog and runs one BinderEntityLoader kept in
 * activeTask; its callback opens the item, reports that it is gone, or offers a retry. The context
 * is cast to Activity for that dialog, so the adapter must be built with an Activity context.
 */
package com.belrazo.mepsdk.overview;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.format.DateUtils;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.belrazo.binder.common.file.FileIconHelper;
import com.belrazo.binder.common.settings.AppSettings;
import com.belrazo.binder.model.entity.Actor;
import com.belrazo.binder.model.entity.Assignee;
import com.belrazo.binder.model.entity.BinderInfo;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.File2;
import com.belrazo.binder.model.entity.Page;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.binder.model.interactor.GlobalSearchInteractor;
import com.belrazo.binder.ui.app.AppContext;
import com.belrazo.binder.ui.branding.widget.BrandingTextView;
import com.belrazo.binder.ui.common.AlertDialogBuilder;
import com.belrazo.binder.ui.common.ContainerIds;
import com.belrazo.binder.ui.common.ProgressHelper;
import com.belrazo.binder.ui.flow.todo.TodoDetailsFragment;
import com.belrazo.binder.ui.util.DateUtil;
import com.belrazo.binder.ui.util.DisplayNames;
import com.belrazo.binder.ui.util.FragmentLauncher;
import com.belrazo.binder.ui.util.PageUtils;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.binder.ui.vo.BinderTodoVO;
import com.belrazo.core.BelrazoCore;
import com.belrazo.mepsdk.R;

import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.List;

/**
 * Row view types used across the adapter are 1 header, 3 empty, 5 footer, 9 nothing uncompleted,
 * 10 e-sign, 11 file and 12 to-do; onCreateViewHolder returns null for any other value.
 */
public class OverviewHomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Set only by the long-press handler of a file row and read through getSelectedItem; nothing
     * here clears it, so it holds the last long-pressed result.
     */
    private GlobalSearchInteractor.SearchResult selectedItem;
    /**
     * Written by setSelectedPosition, which the file row long-press handler calls with the
     * holder's adapter position.
     */
    private int selectedPosition;
    /**
     * Used for resources, dialogs and launching activities, and cast to Activity when the progress
     * dialog is shown.
     */
    private Context context;
    // 1: files, 2: e-sign, 3: to-dos
    private int sectionType;
    /**
     * Private copy of the list last given to setData; it is cleared and refilled there, so the
     * caller's list is never held directly.
     */
    private List<GlobalSearchInteractor.SearchResult> searchResults = new ArrayList<>();
    /**
     * Display list derived from searchResults by rebuildRows; getItemCount, getItemViewType and
     * onBindViewHolder all index into it, so it must be rebuilt before the adapter is notified.
     */
    private List<OverviewItem> rows = new ArrayList<>();
    /**
     * Only consulted when searchResults is empty in the e-sign and to-do sections, to choose
     * between the empty message and the nothing-pending message plus footer.
     */
    private int completedCount;
    /**
     * Loader for the entity behind the last tapped row, or null when idle; each start method
     * cancels the old one before assigning a new one, and each callback cancels it first, so at
     * most one is held.
     */
    private BinderEntityLoader activeTask;

    /**
     * A type other than 1, 2 or 3 makes rebuildRows add no rows, so the section shows nothing.
     */
    public OverviewHomeAdapter(int type, Context context) {
        this.sectionType = type;
        this.context = context;
    }

    /**
     * Fills title, assignee line and due date for a to-do row; when the entity is null it returns
     * before touching any view, so a recycled holder keeps what it showed before.
     */
    private void bindTodoItem(final TodoViewHolder holder, final OverviewItem item) {
        // Rows of type 12 must carry a BinderTodo entity, or this cast throws ClassCastException.
        final BinderTodo binderTodo = (BinderTodo) (item.getItem().getEntity());
        if (binderTodo == null) {
            return;
        }
        holder.titleView.setText(binderTodo.getName());
        Actor assignor = binderTodo.getAssignee();
        // No assignee shows "Unassigned", the current user shows the assigned-to-you text, and
        // anyone else is formatted into the assigned-to template with their display name.
        if (assignor == null) {
            holder.contentView.setText(AppContext.getString(R.string.Unassigned));
        } else if (assignor.isMyself()) {
            holder.contentView.setText(AppContext.getString(R.string.Assigned_to_you_2));
        } else {
            holder.contentView.setText(AppContext.formatString(R.string.Assigned_to_x, DisplayNames.getName(assignor)));
        }
        long dueDate = binderTodo.getDueDate();
        // A due date of 0 is treated as unset and the time view is hidden; any other value is
        // shown formatted.
        if (dueDate == 0L) {
            holder.timeView.setVisibility(View.GONE);
        } else {
            holder.timeView.setVisibility(View.VISIBLE);
            holder.timeView.setText(DateUtil.formatDate(dueDate));
            // A due date that is today or already past is drawn in warning red, for example one
            // due yesterday; a future date uses the muted color.
            if (DateUtils.isToday(dueDate) || DateUtil.isPastDate(dueDate)) {
                holder.timeView.setTextColor(context.getResources().getColor(R.color.warning_red));
            } else {
                holder.timeView.setTextColor(context.getResources().getColor(R.color.mxCommon3_60));
            }
        }
        // The tap first asks the conversation provider for the row's binder; only when it is known
        // does the loader run, otherwise the "no longer exists" dialog appears without any
        // request.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String binderId = item.getItem().getBinderId();
                if (BelrazoCore.getInstance().getConversationProvider().getConversation(binderId) != null) {
                    startTodoAction(item, binderTodo);
                } else {
                    showContentGone();
                }
            }
        });
        // The separator is optional in the layout; the checked flag comes from rebuildRows, which
        // clears it only on the last row of an untruncated list.
        if (holder.separator != null) {
            holder.separator.setVisibility(item.isChecked() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Does nothing when no loader is active; otherwise the loader is cleaned up and the field
     * reset so a later start method begins from a clean state.
     */
    private void cancelActiveTask() {
        if (activeTask != null) {
            activeTask.cleanup();
            activeTask = null;
        }
    }

    /**
     * Runs when the progress dialog is dismissed by the user; it only cleans up the pending
     * loader, and the e-sign and to-do variants below do the same.
     */
    private void dismissSignatureDialog(final DialogInterface dialog) {
        cancelActiveTask();
    }

    private void dismissFileDialog(final DialogInterface dialog) {
        cancelActiveTask();
    }

    private void dismissTodoDialog(final DialogInterface dialog) {
        cancelActiveTask();
    }

    /**
     * Loads a thumbnail only if the image view's tag still holds this file's id, because holders
     * are recycled and the page thumbnail may arrive after the view was rebound to another file.
     */
    private void loadThumbnail(final AppCompatImageView iv_thumbnail, final String url, final File2 file2) {
        if (file2.getId().equals(iv_thumbnail.getTag())) {
            RequestOptions options = new RequestOptions();
            // Center-crop then rounded corners with the dimen_2 radius, applied to both the real
            // thumbnail and the placeholder.
            options.transforms(new CenterCrop(), new RoundedCorners(AppContext.getDimensionPixelSize(R.dimen.dimen_2)));
            Page page = file2.getPage();
            // A missing page or a page type other than 0 uses the file-extension placeholder when
            // the URL is empty; a page of type 0 uses a placeholder built from the page instead.
            if (page == null || page.getPageType() != 0 || page == null) {
                // setForceDarkAllowed exists only from API 29, hence the version guard; here dark
                // mode forcing is turned off.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    iv_thumbnail.setForceDarkAllowed(false);
                }
                Glide.with(iv_thumbnail).load(TextUtils.isEmpty(url) ?
                        FileIconHelper.getPlaceholderRes(FileIconHelper.getFileExtension(file2)) :
                        url).apply(options).into(iv_thumbnail);
            } else {
                // For page-type-0 thumbnails force dark is allowed again, which also resets a
                // recycled view that the other branch turned off.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    iv_thumbnail.setForceDarkAllowed(true);
                }
                Glide.with(iv_thumbnail).load(TextUtils.isEmpty(url) ?
                        PageUtils.createPagePlaceholder(file2.getPage()) :
                        url).apply(options).into(iv_thumbnail);
            }
        }
    }

    /**
     * Opens a signature file after loading its entity from the binder: the progress dialog is
     * shown first, any previous loader is cancelled, then a new "signature" loader is created and
     * started.
     */
    private void startSignatureSign(final OverviewItem item, final SignatureFile file) {
        ProgressHelper.show((android.app.Activity) context, true, (dialog -> {
            dismissSignatureDialog(dialog);
        }));
        cancelActiveTask();
        activeTask = new BinderEntityLoader(item.getItem().getBinderId(), "signature", file.getFileId(), new Callback<Entity>() {
            @Override
            public void onCompleted(Entity entity) {
                // The loader is released and the dialog hidden before acting; a non-null entity
                // opens the file in its conversation, and a null one means the item is gone.
                cancelActiveTask();
                ProgressHelper.hide();
                if (entity != null) {
                    openSignedConversation(item, file);
                } else {
                    showContentGone();
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                cancelActiveTask();
                ProgressHelper.hide();
                if (errorCode != 3000) {
                    showRetryError((dialog, which) -> {
                        startSignatureSign(item, file);
                    });
                } else if (UiUtils.isNetworkAvailable(AppContext.getContext())) {
                    showRetryError((dialog, which) -> {
                        startSignatureSign(item, file);
                    });
                } else {
                    showNetworkError((dialog, which) -> {
                        startSignatureSign(item, file);
                    });
                }
            }
        });
        activeTask.load();
    }

    /**
     * Same flow as startSignatureSign, but it loads a "file" entity by file id and opens it with
     * openFileInBinder on success.
     */
    private void startFileSign(final OverviewItem item, final File2 file) {
        ProgressHelper.show((android.app.Activity) context, true, (dialog -> {
            dismissFileDialog(dialog);
        }));
        cancelActiveTask();
        activeTask = new BinderEntityLoader(item.getItem().getBinderId(), "file", file.getFileId(), new Callback<Entity>() {
            @Override
            public void onCompleted(Entity entity) {
                cancelActiveTask();
                ProgressHelper.hide();
                if (entity != null) {
                    openFileInBinder(item, file);
                } else {
                    showContentGone();
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                cancelActiveTask();
                ProgressHelper.hide();
                if (errorCode != 3000) {
                    showRetryError((dialog, which) -> {
                        startFileSign(item, file);
                    });
                } else if (UiUtils.isNetworkAvailable(AppContext.getContext())) {
                    showRetryError((dialog, which) -> {
                        startFileSign(item, file);
                    });
                } else {
                    showNetworkError((dialog, which) -> {
                        startFileSign(item, file);
                    });
                }
            }
        });
        activeTask.load();
    }

    private void startTodoAction(final OverviewItem item, final BinderTodo todo) {
        ProgressHelper.show((android.app.Activity) context, true, (dialog -> {
            dismissTodoDialog(dialog);
        }));
        cancelActiveTask();
        activeTask = new BinderEntityLoader(item.getItem().getBinderId(), "todo", todo.getTodoId(), new Callback<Entity>() {
            @Override
            public void onCompleted(Entity entity) {
                cancelActiveTask();
                ProgressHelper.hide();
                if (entity != null) {
                    openTodoEditor(todo, item);
                } else {
                    showContentGone();
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                cancelActiveTask();
                ProgressHelper.hide();
                if (errorCode != 3000) {
                    showRetryError((dialog, which) -> {
                        startTodoAction(item, todo);
                    });
                } else if (UiUtils.isNetworkAvailable(AppContext.getContext())) {
                    showRetryError((dialog, which) -> {
                        startTodoAction(item, todo);
                    });
                } else {
                    showNetworkError((dialog, which) -> {
                        startTodoAction(item, todo);
                    });
                }
            }
        });
        activeTask.load();
    }

    private void openTodoEditor(BinderTodo binderTodo, OverviewItem item) {
        //open todo edit page.
        Bundle extras = new Bundle();
        BinderTodoVO vo = new BinderTodoVO();
        vo.copyFrom(binderTodo);
        extras.putParcelable("BinderTodoVO", Parcels.wrap(vo));
        extras.putBoolean("extra_need_clear_focus_for_edittext", true);
        extras.putInt("arg_start_from_tag", 4);
        extras.putLong("feed_sequence", item.getItem().getFeedSequence());
        FragmentLauncher.launch(context, ContainerIds.getActivityClass(8), TodoDetailsFragment.class.getName(), extras, TodoDetailsFragment.REQUEST_CODE);
    }

    /**
     * Rebuilds rows from scratch on every call, so calling it twice with the same data gives the
     * same list.
     */
    private void rebuildRows() {
        rows.clear();
        // The files section has no header or footer: an empty result gives one empty-message row,
        // otherwise file rows.
        if (sectionType == 1) {
            if (searchResults.isEmpty()) {
                rows.add(new OverviewItem(3, null, AppContext.getString(R.string.Get_a_full_listing_of_all_files_shared_across_your_channels_here)));
            } else {
                int i = 0;
                // Stops at six rows; for example nine results give six file rows and the remaining
                // three are not shown at all.
                for (; i < searchResults.size() && i != 6; i++) {
                    rows.add(new OverviewItem(11, searchResults.get(i), ""));
                }
            }
        } else if (sectionType == 2) {
            //add header
            rows.add(new OverviewItem(1, null, AppContext.getString(R.string.E_Sign)));
            // With no pending results, a completed count of 0 shows the empty message; any
            // positive count shows "no pending" plus a footer with the completed count.
            if (searchResults.isEmpty()) {
                if (completedCount == 0) {
                    //add empty item
                    rows.add(new OverviewItem(3, null, AppContext.getString(R.string.View_and_track_the_progress_of_all_your_e_sign_documents_from_here)));
                } else {
                    //add NoUncompleted item
                    rows.add(new OverviewItem(9, null, AppContext.getString(R.string.No_pending_e_sign)));
                    // Counts over 10 use the fixed "10+" text; for example 15 shows "10+" and 4
                    // goes through the plural resource as 4.
                    if (completedCount > 10) {
                        rows.add(new OverviewItem(5, null, AppContext.formatString(R.string.x_completed_e_sign_documents, "10+")));
                    } else {
                        rows.add(new OverviewItem(5, null, AppContext.getPluralString(R.plurals.x_completed_e_sign_documents, completedCount, completedCount)));
                    }
                }
            } else {
                // Only the first three results are listed; for example 5 results give morecount 2,
                // three rows and a "2 more" footer.
                int morecount = searchResults.size() - 3;
                // Truncated rows all pass true for the checked flag, so every listed row shows its
                // separator above the footer.
                if (morecount > 0) {
                    for (int i = 0; i < 3; i++) {
                        rows.add(new OverviewItem(10, searchResults.get(i), "", true));
                    }
                    // For example 20 results give morecount 17, which is over 10, so the footer
                    // uses the "10+ pending" string instead of the "x more" plural.
                    if (morecount > 10) {
                        rows.add(new OverviewItem(5, null, AppContext.formatString(R.string.x_pending_e_sign_documents, "10+")));
                    } else {
                        rows.add(new OverviewItem(5, null, AppContext.getPluralString(R.plurals.x_more_pending_e_sign_documents, morecount, morecount)));
                    }
                } else {
                    for (int i = 0; i < searchResults.size(); i++) {
                        // Three or fewer results are all listed; the last gets false, so its
                        // separator is hidden. For example with 3 results only the third row hides
                        // it.
                        rows.add(new OverviewItem(10, searchResults.get(i), "", i != searchResults.size() - 1));
                    }
                }
            }
        } else if (sectionType == 3) {
            // The to-do section mirrors the e-sign rules with type 12 rows and to-do strings:
            // empty message, "no open to-dos" plus closed count, or three rows plus a "more"
            // footer.
            rows.add(new OverviewItem(1, null, AppContext.getString(R.string.To_Dos)));
            if (searchResults.isEmpty()) {
                if (completedCount == 0) {
                    //add Empty item
                    rows.add(new OverviewItem(3, null, AppContext.getString(R.string.View_and_track_the_status_of_all_your_to_dos_from_here)));
                } else {
                    //add NoUncompleted item
                    rows.add(new OverviewItem(9, null, AppContext.getString(R.string.No_open_todos)));
                    if (completedCount > 10) {
                        rows.add(new OverviewItem(5, null, AppContext.formatString(R.string.x_closed_to_dos, "10+")));
                    } else {
                        rows.add(new OverviewItem(5, null, AppContext.getPluralString(R.plurals.x_closed_to_dos, completedCount, completedCount)));
                    }
                }
            } else {
                // Same cutoff as e-sign; for example 4 open to-dos give three rows and a "1 more"
                // footer, and 14 give the "10+" footer.
                int morecount = searchResults.size() - 3;
                if (morecount > 0) {
                    for (int i = 0; i < 3; i++) {
                        rows.add(new OverviewItem(12, searchResults.get(i), "", true));
                    }
                    if (morecount > 10) {
                        rows.add(new OverviewItem(5, null, AppContext.formatString(R.string.x_open_todos, "10+")));
                    } else {
                        rows.add(new OverviewItem(5, null, AppContext.getPluralString(R.plurals.x_more_todos, morecount, morecount)));
                    }
                } else {
                    for (int i = 0; i < searchResults.size(); i++) {
                        rows.add(new OverviewItem(12, searchResults.get(i), "", i != searchResults.size() - 1));
                    }
                }
            }
        }
    }

    /**
     * The binder id from the search result is written onto the signature file before opening it,
     * together with a binder reference and the feed sequence.
     */
    private void openSignedConversation(final OverviewItem item, final SignatureFile signatureFile) {
        BinderInfo binderInfo = new BinderInfo(item.getItem().getBinderId());
        signatureFile.setBinderId(item.getItem().getBinderId());
        ContainerIds.openFile(context, binderInfo, signatureFile, false, item.getItem().getFeedSequence());
    }

    /**
     * Dismiss only closes the dialog; Retry runs the listener, which restarts the load that
     * failed.
     */
    private void showNetworkError(DialogInterface.OnClickListener listener) {
        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(context);
        dialogBuilder.setTitle(R.string.No_Internet_Connection)
                .setMessage(R.string.Please_try_again_once_you_have_a_network_connection)
                .setNegativeButton(R.string.Dismiss, null)
                .setPositiveButton(R.string.Retry, listener);
        dialogBuilder.show();
    }

    /**
     * Returns without a dialog when the context is null; it offers only Dismiss, since retrying
     * cannot bring the content back.
     */
    private void showContentGone() {
        if (context == null) {
            return;
        }
        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(context);
        dialogBuilder.setTitle(R.string.No_longer_exists)
                .setMessage(R.string.This_content_may_have_been_deleted_or_otherwise_removed)
                .setPositiveButton(R.string.Dismiss, null);
        dialogBuilder.show();
    }

    /**
     * As with signatures, the file is stamped with the result's binder id before
     * ContainerIds.openFile receives it.
     */
    private void openFileInBinder(final OverviewItem item, final File2 file) {
        BinderInfo binderInfo = new BinderInfo(item.getItem().getBinderId());
        file.setBinderId(item.getItem().getBinderId());
        ContainerIds.openFile(context, binderInfo, file, false, item.getItem().getFeedSequence());
    }

    /**
     * Shown for failures other than the no-network case, with the same Dismiss and Retry buttons
     * as the network dialog.
     */
    private void showRetryError(DialogInterface.OnClickListener listener) {
        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(context);
        dialogBuilder.setTitle(R.string.Something_went_wrong)
                .setMessage(R.string.We_re_not_sure_what_happened_but_retrying_may_solve_the_issue)
                .setNegativeButton(R.string.Dismiss, null)
                .setPositiveButton(R.string.Retry, listener);
        dialogBuilder.show();
    }

    /**
     * Builds an e-sign row from the signature file's current assignee; it returns early when the
     * row carries no search result.
     */
    private void bindESignItem(final ESignViewHolder holder, final OverviewItem item) {
        if (item.getItem() == null) {
            return;
        }
        // Rows of type 10 must carry a SignatureFile, or this cast throws ClassCastException.
        final SignatureFile file = (SignatureFile) item.getItem().getEntity();
        holder.titleView.setText(file.getName());
        Assignee currentSigner = file.getCurrentAssignee();
        if (currentSigner != null) {
            // When it is the current user's turn, the icon and Sign now button show and the
            // progress bar hides; the status view becomes INVISIBLE, which keeps its layout space.
            if (currentSigner.getUser().isMyself()) {
                holder.contentView.setText(AppContext.getString(R.string.Waiting_For_You));
                holder.iconView.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.GONE);
                holder.iconView.setImageResource(R.drawable.ic_overview_e_sign_your_turn);
                holder.signNowButton.setVisibility(View.VISIBLE);
                holder.userStatusView.setVisibility(View.INVISIBLE);
            } else {
                holder.signNowButton.setVisibility(View.GONE);
                holder.iconView.setVisibility(View.GONE);
                List<Assignee> signers = file.getAssignees();
                String pendingSignerDisplayNames = "";
                List<Assignee> pendingSigners = new ArrayList<>();
                // With a null or empty signers list the content, status and progress views are not
                // set in this branch.
                if (signers != null && signers.size() > 0) {
                    int signedCount = 0;
                    int progress;
                    // Sequential signing names only the current assignee as pending, while signed
                    // ones are still counted over all signers.
                    if (file.isSequential()) {
                        // only the current signer is pending
                        for (Assignee signer : signers) {
                            if (signer.isSigned()) {
                                signedCount++;
                            }
                        }
                        pendingSigners.add(file.getCurrentAssignee());
                        // Float division keeps fractions before scaling; for example 1 signed of 4
                        // gives 25 and 2 of 3 gives 66 after truncation.
                        progress = (int) ((float) signedCount / signers.size() * 100);
                    } else {
                        // Parallel signing lists every unsigned signer as pending, so with 3 of 5
                        // signed two names appear and progress is 60.
                        for (Assignee signer : signers) {
                            if (signer.isSigned()) {
                                signedCount++;
                            } else {
                                pendingSigners.add(signer);
                            }
                        }
                        progress = (int) ((float) signedCount / signers.size() * 100);
                    }
                    // Names are joined with a comma and no space, none after the last; a null
                    // entry passes null to DisplayNames.getName.
                    for (int i = 0; i < pendingSigners.size(); i++) {
                        Assignee pendingS = pendingSigners.get(i);
                        if (i == pendingSigners.size() - 1) {
                            pendingSignerDisplayNames += DisplayNames.getName(pendingS != null ? pendingS.getUser() : null);
                        } else {
                            pendingSignerDisplayNames += (DisplayNames.getName(pendingS != null ? pendingS.getUser() : null) + ",");
                        }
                    }
                    holder.contentView.setText(AppContext.getString(R.string.Signing_) + " " + pendingSignerDisplayNames);
                    holder.userStatusView.setVisibility(View.VISIBLE);
                    // The status reads signed over total, for example "(2/3)", next to the
                    // progress bar.
                    holder.userStatusView.setText("(" + signedCount + "/" + signers.size() + ")");
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.progressBar.setProgress(progress);
                }
            }
        } else {
            // Without a current assignee every status element is cleared or hidden, so a recycled
            // holder shows no stale signing state.
            holder.contentView.setText("");
            holder.signNowButton.setVisibility(View.GONE);
            holder.iconView.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);
            holder.userStatusView.setVisibility(View.INVISIBLE);
        }
        if (holder.separator != null) {
            holder.separator.setVisibility(item.isChecked() ? View.VISIBLE : View.GONE);
        }
        // The tap always loads the signature whoever's turn it is; the Sign now button has no
        // separate listener here.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSignatureSign(item, file);
            }
        });
    }

    /**
     * Tags both image views with the file id so the asynchronous thumbnail callbacks can tell
     * whether the holder still shows this file.
     */
    private void bindFileItem(final FileViewHolder holder, final OverviewItem item) {
        final File2 file = (File2) item.getItem().getEntity();
        holder.nameView.setText(file.getName());
        holder.typeIconView.setTag(file.getId());
        // Compared against the tag set just above, so for a non-null id the type icon is always
        // requested, with rounded corners.
        if (file.getId().equals(holder.typeIconView.getTag())) {
            com.bumptech.glide.RequestBuilder<android.graphics.drawable.Drawable> request = Glide.with(holder.typeIconView).load(FileIconHelper.getFileTypeIcon(file)).apply(RequestOptions.bitmapTransform(new RoundedCorners(AppContext.getDimensionPixelSize(R.dimen.dimen_2))));
            request.into(holder.typeIconView);
        }
        holder.thumbnailView.setTag(file.getId());
        Page page = file.getPage();
        // A page without a thumbnail path fetches one first; a page with a path loads it now; no
        // page at all passes an empty URL, which gives the extension placeholder.
        if (page != null) {
            if (TextUtils.isEmpty(page.getThumbnailPath())) {
                file.getPage().fetchThumbnail(new Entity.CompletionCallback() {
                    @Override
                    public void onProgress(String nativeMessageId, long bytesCurrent, long bytesTotal) {

                    }

                    @Override
                    public void onCompleted(String s, String pageId) {
                        // The fetch finishes later, so the tag is checked again; onError skips
                        // this check, but loadThumbnail checks the tag itself and loads the
                        // placeholder for a null URL.
                        if (file.getId().equals(holder.thumbnailView.getTag())) {
                            loadThumbnail(holder.thumbnailView, page.getThumbnailPath(), file);
                        }
                    }

                    @Override
                    public void onError(String nativeMessageId, int errorCode, String errorMsg) {
                        loadThumbnail(holder.thumbnailView, null, file);
                    }
                });
            } else {
                if (file.getId().equals(holder.thumbnailView.getTag())) {
                    loadThumbnail(holder.thumbnailView, page.getThumbnailPath(), file);
                }
            }
        } else {
            if (file.getId().equals(holder.thumbnailView.getTag())) {
                loadThumbnail(holder.thumbnailView, "", file);
            }
        }
        // Long-press records the result and its adapter position; returning false leaves the event
        // unconsumed, so the view's own long-click handling still runs.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                selectedItem = item.getItem();
                setSelectedPosition(holder.getAdapterPosition());
                return false;
            }
        });
        // A tap loads the file entity before opening it, going through the same progress and retry
        // flow as the other row types.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startFileSign(item, file);
            }
        });
    }

    /**
     * View all opens the full e-sign or to-do list; the files section never builds a header row,
     * so its empty branch is not reached from rebuildRows.
     */
    private void bindHeaderItem(final HeaderViewHolder holder, final OverviewItem item) {
        holder.titleView.setText(item.getTitle());
        holder.viewAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sectionType == 1) {
                    // no action for the files section
                } else if (sectionType == 2) {
                    context.startActivity(OverviewActivity.createESignListIntent(context));
                } else if (sectionType == 3) {
                    context.startActivity(OverviewActivity.createTodoListIntent(context));
                }
            }
        });
    }

    /**
     * Returns null until a file row has been long-pressed.
     */
    public GlobalSearchInteractor.SearchResult getSelectedItem() {
        return selectedItem;
    }

    /**
     * A null list is treated as empty. The order matters: results and count are stored before
     * rebuildRows reads them, and rows exist before notifyDataSetChanged makes the RecyclerView
     * query them.
     */
    public void setData(final List<GlobalSearchInteractor.SearchResult> searchData, int completedCountData) {
        searchResults.clear();
        if (searchData != null) {
            searchResults.addAll(searchData);
        }
        this.completedCount = completedCountData;
        rebuildRows();
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    /**
     * The value returned here is the key onCreateViewHolder switches on, so each row type used in
     * rebuildRows needs a case there.
     */
    @Override
    public int getItemViewType(final int position) {
        return rows.get(position).getViewType();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        final OverviewItem item = rows.get(position);
        if (viewHolder instanceof HeaderViewHolder) {
            bindHeaderItem((HeaderViewHolder) viewHolder, item);
        } else if (viewHolder instanceof FooterViewHolder) {
            ((FooterViewHolder) viewHolder).messageView.setText(Html.fromHtml(item.getTitle()));
        } else if (viewHolder instanceof FileViewHolder) {
            bindFileItem((FileViewHolder) viewHolder, item);
        } else if (viewHolder instanceof ESignViewHolder) {
            bindESignItem((ESignViewHolder) viewHolder, item);
        } else if (viewHolder instanceof TodoViewHolder) {
            bindTodoItem((TodoViewHolder) viewHolder, item);
        } else if (viewHolder instanceof NoUncompletedViewHolder) {
            ((NoUncompletedViewHolder) viewHolder).titleView.setText(item.getTitle());
        } else if (viewHolder instanceof EmptyViewHolder) {
            ((EmptyViewHolder) viewHolder).emptyTextView.setText(item.getTitle());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view;
        switch (viewType) {
            case 1: // header
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_overview_home_header, viewGroup, false);
                holder = new HeaderViewHolder(view);
                break;
            case 5: // "more" footer
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_overview_home_foot, viewGroup, false);
                holder = new FooterViewHolder(view);
                break;
            case 3: // empty
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_overview_home_item_empty, viewGroup, false);
                holder = new EmptyViewHolder(view);
                break;
            case 11: // file
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_overview_home_file_item, viewGroup, false);
                holder = new FileViewHolder(view);
                break;
            case 10: // e-sign
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_overview_home_e_sign_item, viewGroup, false);
                holder = new ESignViewHolder(view);
                break;
            case 12: // to-do
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_overview_home_todo_item, viewGroup, false);
                holder = new TodoViewHolder(view);
                break;
            case 9: // nothing left uncompleted
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_overview_home_no_uncompleted_item, viewGroup, false);
                holder = new NoUncompletedViewHolder(view);
                break;
            default:
                break;
        }

        return holder;
    }

    /**
     * Holds the section title and the View all link that bindHeaderItem wires up.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder {
        private AppCompatTextView titleView;
        private BrandingTextView viewAllView;

        public HeaderViewHolder(final View itemView) {
            super(itemView);
            titleView = (AppCompatTextView) itemView.findViewById(R.id.tv_overview_home_header_title);
            viewAllView = (BrandingTextView) itemView.findViewById(R.id.tv_overview_home_header_view_all);
        }
    }

    /**
     * Keeps the thumbnail, type icon and name views that bindFileItem fills, tagging both image
     * views with the file id.
     */
    class FileViewHolder extends RecyclerView.ViewHolder {
        private AppCompatImageView thumbnailView;
        private AppCompatImageView typeIconView;
        private AppCompatTextView nameView;

        public FileViewHolder(final View itemView) {
            super(itemView);
            thumbnailView = (AppCompatImageView) itemView.findViewById(R.id.iv_overview_home_file_thumbnail);
            typeIconView = (AppCompatImageView) itemView.findViewById(R.id.iv_overview_home_file_type);
            nameView = (AppCompatTextView) itemView.findViewById(R.id.iv_overview_home_file_name);

            // Long-click is enabled here so the long-press listener set in bindFileItem is
            // delivered.
            itemView.setLongClickable(true);
        }
    }

    /**
     * Separator, button and other views are looked up once; bindESignItem null-checks the
     * separator, which may be absent from the layout.
     */
    class ESignViewHolder extends RecyclerView.ViewHolder {
        private AppCompatTextView titleView;
        private AppCompatTextView contentView;
        private AppCompatTextView userStatusView;
        private AppCompatImageView iconView;
        private AppCompatTextView signNowButton;
        private View separator;
        private ProgressBar progressBar;

        public ESignViewHolder(final View itemView) {
            super(itemView);
            titleView = (AppCompatTextView) itemView.findViewById(R.id.tv_overview_e_sign_home_title);
            contentView = (AppCompatTextView) itemView.findViewById(R.id.tv_overview_e_sign_home_content);
            iconView = (AppCompatImageView) itemView.findViewById(R.id.iv_overview_e_sign_home_icon);
            signNowButton = (AppCompatTextView) itemView.findViewById(R.id.button_overview_e_sign_home_sign_now);
            // The Sign now background is tinted with the enabled color filter from AppSettings
            // only when the layout has the button.
            if (signNowButton != null) {
                signNowButton.getBackground().setColorFilter(AppSettings.getInstance().getEnabledColorFilter());
            }
            progressBar = (ProgressBar) itemView.findViewById(R.id.iv_overview_e_sign_home_progressbar);
            separator = itemView.findViewById(R.id.separator);
            userStatusView = (AppCompatTextView) itemView.findViewById(R.id.tv_overview_home_e_sign_user_status);
        }
    }

    /**
     * Holds views for a to-do row; bindTodoItem null-checks the separator, which may be absent
     * from the layout.
     */
    class TodoViewHolder extends RecyclerView.ViewHolder {
        private AppCompatTextView titleView;
        private AppCompatTextView contentView;
        private AppCompatTextView timeView;
        private CheckBox checkBox;
        private View separator;

        public TodoViewHolder(final View itemView) {
            super(itemView);
            titleView = (AppCompatTextView) itemView.findViewById(R.id.tv_overview_todo_home_title);
            contentView = (AppCompatTextView) itemView.findViewById(R.id.tv_overview_todo_home_content);
            timeView = (AppCompatTextView) itemView.findViewById(R.id.button_overview_todo_home_time);
            checkBox = (CheckBox) itemView.findViewById(R.id.iv_overview_todo_home_icon);
            separator = itemView.findViewById(R.id.separator);
        }
    }

    /**
     * The footer text is set from the row title after HTML parsing in onBindViewHolder.
     */
    class FooterViewHolder extends RecyclerView.ViewHolder {
        private AppCompatTextView messageView;

        public FooterViewHolder(final View itemView) {
            super(itemView);
            messageView = (AppCompatTextView) itemView.findViewById(R.id.tv_overview_home_more_message);
        }
    }

    /**
     * Shows the section's explanatory message when the section has nothing to list.
     */
    class EmptyViewHolder extends RecyclerView.ViewHolder {
        private AppCompatTextView emptyTextView;

        public EmptyViewHolder(final View itemView) {
            super(itemView);
            emptyTextView = (AppCompatTextView) itemView.findViewById(R.id.tv_overview_home_empty);
        }
    }

    /**
     * Shows the "no pending" or "no open" message that precedes the completed-count footer.
     */
    class NoUncompletedViewHolder extends RecyclerView.ViewHolder {
        private AppCompatTextView titleView;

        public NoUncompletedViewHolder(final View itemView) {
            super(itemView);
            titleView = (AppCompatTextView) itemView.findViewById(R.id.tv_overview_home_no_uncompleted_title);
        }
    }
}
