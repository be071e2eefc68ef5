package com.belrazo.binder.ui.flow.todo;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.belrazo.binder.framework.config.ConfigManager;
import com.belrazo.binder.common.base.InputHelper;
import com.belrazo.binder.base.forward.picker.ForwardFragment;
import com.belrazo.binder.model.entity.Attachment2;
import com.belrazo.binder.model.entity.Message2;
import com.belrazo.binder.model.entity.Assignee;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.FeedMessage;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.binder.ui.app.AppContext;
import com.belrazo.binder.ui.common.ContainerIds;
import com.belrazo.binder.ui.common.ConfirmDialog;
import com.belrazo.binder.ui.common.AlertDialogBuilder;
import com.belrazo.binder.ui.flow.BaseDetailFragment;
import com.belrazo.binder.ui.flow.TodoActionHelper;
import com.belrazo.binder.ui.todo.EditTodoControlsFragment;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.binder.ui.util.ChatItemUtils;
import com.belrazo.binder.ui.util.ClipboardHelper;
import com.belrazo.binder.ui.util.DateUtil;
import com.belrazo.binder.ui.util.DisplayNames;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.FragmentLauncher;
import com.belrazo.binder.ui.util.NavigationUtil;
import com.belrazo.binder.ui.util.SnackbarUtil;
import com.belrazo.binder.ui.vo.BinderTodoVO;
import com.belrazo.binder.ui.vo.ChatItemVO;
import com.belrazo.core.BelrazoCore;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.SdkSession;
import com.belrazo.mepsdk.data.AsyncResource;
import com.belrazo.mepsdk.profile.ProfileDetailsActivity;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.util.Log;

import org.parceler.Parcels;

public class TodoDetailsFragment extends BaseDetailFragment<TodoPresenter, BinderTodo, TodoDetailView> implements TodoView {
    public static final String TAG = com.belrazo.binder.ui.flow.todo.TodoDetailsFragment.class.getSimpleName();
    /**
     * Read in onCreate from the "feed_sequence" argument, 0 when absent, and passed to
     * SdkSession.openChat when "View in Timeline" is chosen.
     */
    private long feedSequence;

    @Override
    public InputHelper getHeaderView(boolean canAddFile) {
        // Returns no header input view, whatever canAddFile says.
        return null;
    }

    @Override
    protected boolean canAddFile() {
        // The controller is looked up under the binder id with the key "ChatController", so it
        // depends on getBinderId and therefore on mEntity already being set.
        ChatControllerImpl chatController = (ChatControllerImpl) ActionListenerManager.getInstance()
                .getObject(getBinderId(), "ChatController");

        // A missing controller or missing config counts as enabled, so only a config whose
        // isAddFileEnabled returns false turns this off. For example, with no controller
        // registered the result rests only on the presenter's isAddFileAllowed.
        boolean isChatEnabled = chatController == null || chatController.getChatConfig() == null || chatController.getChatConfig().isAddFileEnabled();
        return (presenter != null && ((TodoPresenter) presenter).isAddFileAllowed() && isChatEnabled);
    }

    @Override
    protected String getBinderId() {
        // Returns an empty string rather than null before the to-do is loaded, so the lookups
        // keyed by it still get a non-null id.
        String binderId = "";
        if (null != mEntity) {
            binderId = ((BinderTodo) mEntity).getBinderId();
        }
        return binderId;
    }

    @Override
    protected long getSequenceId() {
        // The base class's sequence wins. Only when it is 0 does the to-do's own sequence take its
        // place.
        long seqNo = super.getSequenceId();
        if (seqNo == 0 && mEntity != null) {
            seqNo = ((BinderTodo) mEntity).getSequence();
        }
        return seqNo;
    }

    @Override
    protected TodoPresenter createPresenter() {
        return new TodoPresenter();
    }

    @Override
    protected FeedMessage getTodoEntityRef() {
        // This and the next two overrides cast mEntity without a null check, so they need onCreate
        // or setTodo to have set it first.
        return ((BinderTodo) mEntity).getFeedMessage();
    }

    @Override
    protected boolean isReadOnly() {
        return ((BinderTodo) mEntity).isReadOnly();
    }

    @Override
    protected long getModifiedTime() {
        return ((BinderTodo) mEntity).getUpdatedTime();
    }

    @Override
    protected void handleMenuItem(MenuItem item, ChatItemVO itemVO) {
        // Ids 1022 (delete comment), 1013 (delete attachment), 1020 (copy text) and 1021 (reply)
        // are handled here. A null item or any other id does nothing.
        if (itemVO == null)
            return;
        Message2 todoFeed = itemVO.getMessage().getFeed();

        switch (item.getItemId()) {
            case 1022: {
                // With the enable_show_delete_message flag the user must confirm first. Without it
                // the comment goes straight to deleteMessage and so to presenter.deleteComment.
                if (ConfigManager.getInstance().getBoolean(R.bool.enable_show_delete_message)) {
                    confirmDeleteMessage(itemVO.getMessage());
                }else{
                    deleteMessage(itemVO.getMessage());
                }
                break;
            }
            case 1013: {
                showDeleteAttachmentDialog(itemVO.getMessage().getAttachment());
                break;
            }
            case 1020: {
                String str = ChatItemUtils.getText(todoFeed);
                ClipboardHelper.copyText(getActivity(), str);
                break;
            }
            case 1021: {
                // The reply target, its feed and the reply type are stored before enterReplyMode,
                // so the reply state is complete when that call runs. sendMessage clears
                // mReplyMessage after posting.
                mReplyMessage = itemVO.getMessage();
                mReplyFeed = todoFeed;
                mReplyType = 5;
                enterReplyMode();
                break;
            }
            default:
                break;
        }
    }

    protected void showDeleteAttachmentDialog(Attachment2 attachment) {
        // A null attachment shows no dialog.
        if (attachment != null) {
            ConfirmDialog.ConfirmDialogBuilder dialogBuilder = new ConfirmDialog.ConfirmDialogBuilder(getActivity());
            dialogBuilder.setMessage(AppContext.getString(R.string.Are_you_sure_to_remove_this_attachment));
            dialogBuilder.setPositiveButton(R.string.Delete, this);
            dialogBuilder.setNegativeButton(R.string.Cancel, this);
            Bundle data = new Bundle();
            // The ids travel in the dialog's arguments because onClickPositive gets only the
            // dialog back, and it rebuilds the attachment from these two strings.
            data.putString("objectId", attachment.getObjectId());
            data.putString("itemId", attachment.getId());
            dialogBuilder.setArguments(data);
            // The tag "delete_todo_attachment_dlg" is what onClickPositive matches to tell this
            // dialog apart from the base class's dialogs.
            super.showDialog(dialogBuilder.create(), "delete_todo_attachment_dlg");
        }
    }

    @Override
    public void onClickPositive(ConfirmDialog dialog) {
        // Any other tag goes to the base handler. For this tag nothing happens if the presenter is
        // gone.
        if ("delete_todo_attachment_dlg".equals(dialog.getTag())) {
            if (presenter != null) {
                Bundle data = dialog.getArguments();
                String objectId = data.getString("objectId");
                String itemId = data.getString("itemId");
                // The rebuilt attachment carries only the object id and item id, with getId()
                // stored under "itemId".
                Attachment2 attachment = new Attachment2();
                attachment.setObjectId(objectId);
                attachment.setItemId(itemId);
                deleteAttachment(attachment);
            }
        } else {
            super.onClickPositive(dialog);
        }
    }

    @Override
    protected void buildContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    }

    @Override
    protected void deleteMessage(FeedMessage entity) {
        presenter.deleteComment(entity);
    }

    @Override
    protected TodoDetailView createDetailsView() {
        // Inflated without a parent. The root is kept in mRootView, which setPinned uses as the
        // snackbar anchor.
        mRootView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_todo_details, null, false);
        return new TodoDetailView(getContext(), mRootView, this);
    }

    public void deleteAttachment(Attachment2 attachment) {
        if (presenter != null) {
            ((TodoPresenter) presenter).deleteTodoAttachment(attachment);
        }
    }

    /**
     * Mentions are pulled from the same text before the comment is created. The presenter is cast
     * without a null check, unlike deleteAttachment.
     */
    public void sendMessage(String text) {
        ((TodoPresenter) presenter).createComment(text, extractMentions(text));
        mReplyMessage = null;
    }

    @Override
    public void onForwardSuccess() {
        Toast.makeText(getActivity(), R.string.Forwarded_successfully, Toast.LENGTH_LONG).show();
    }

    /** A reminder picked in the editor: saved, and shown. */
    @Override
    public void setReminderDate(long time) {
        // The reminder is saved through the presenter first, and shown only if the detail view
        // exists.
        Log.i(TAG, "setReminderDate: time={}", time);
        ((TodoPresenter) presenter).setRemindMe(time);
        if (detailView != null) {
            ((TodoDetailView) detailView).setReminderDate(time);
        }
    }

    @Override
    protected boolean canEdit2() {
        BinderTodo binderTodo = mEntity;
        // Computed only for the log line. The return value repeats the test.
        boolean isChecked = binderTodo != null && binderTodo.isCompleted();
        Log.d(TAG, "canEdit() binderTodo={}, isCompleted={}", binderTodo, isChecked);
        // A completed to-do is never editable here. Otherwise the base class's canEdit decides.
        return binderTodo != null && !binderTodo.isCompleted() && super.canEdit();
    }

    @Override
    public void showEditLockedDialog() {
        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(getContext());
        alertDialogBuilder
                .setTitle(R.string.Unable_to_edit)
                .setMessage(R.string.Editing_of_this_todo_was_locked_by_internal_users)
                .setCancelable(false)
                .setNegativeButton(R.string.Dismiss, null);
        alertDialogBuilder.show();
    }

    @Override
    public void showCompleteDialog() {
        // Internal users get an Editing Controls button. Everyone else gets a dismiss-only dialog
        // that cannot be cancelled by tapping outside.
        if (InteractorFactory.getInstance().getCurrentUser().isInternalUser()) {
            AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(getContext());
            alertDialogBuilder
                    .setTitle(R.string.Unable_to_complete)
                    .setMessage(R.string.This_todo_can_only_be_completed_by_assignees)
                    .setNegativeButton(R.string.Dismiss, null)
                    .setPositiveButton(R.string.Editing_Controls, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Bundle bundle = new Bundle();
                            BinderTodoVO binderTodoVO = new BinderTodoVO();
                            binderTodoVO.copyFrom((BinderTodo) mEntity);
                            bundle.putParcelable("BinderTodoVO", Parcels.wrap(binderTodoVO));
                            // Request code 1 is the one onActivityResult checks for, so the result
                            // of the controls screen comes back as a snackbar or an error.
                            FragmentLauncher.launchForResult(getActivity(), TodoDetailsFragment.this, 1, ContainerIds.getActivityClass(8), EditTodoControlsFragment.class.getName(), bundle);
                        }
                    });
            alertDialogBuilder.show();
        } else {
            AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(getContext());
            alertDialogBuilder
                    .setTitle(R.string.Unable_to_complete)
                    .setMessage(R.string.This_field_was_locked_by_internal_users_so_that_only_the_assignee_can_complete_it)
                    .setCancelable(false)
                    .setNegativeButton(R.string.Dismiss, null);
            alertDialogBuilder.show();
        }
    }

    @Override
    public void refreshDetail() {
        Log.i(TAG, "updateUI");
        // Does nothing until the detail view exists.
        if (detailView != null) {
            ((TodoDetailView) detailView).refresh(mEntity);
        }
    }

    @Override
    protected void submitInputText() {
        // Without an input view nothing is sent. Otherwise the full text goes to sendMessage, even
        // when it is empty.
        if (mInputView == null) {
            return;
        }
        String s = mInputView.getText().toString();
        sendMessage(s);
    }

    @Override
    public void showCopyOrMove(boolean hiddenCurrentBinder) {
        Bundle args = new Bundle();
        args.putInt("action_id", 180);
        args.putInt("arg_start_from_tag", 3);
        // Inverts the parameter: hiddenCurrentBinder true means show_current_binder false.
        args.putBoolean("show_current_binder", !hiddenCurrentBinder);
        if (mEntity != null) {
            // The source binder id is added only when the to-do is loaded, so an unloaded screen
            // launches the picker without it.
            args.putString("sourceBoardId", ((BinderTodo) mEntity).getBinderId());
        }
        FragmentLauncher.launch(getActivity(), ContainerIds.getActivityClass(8), ForwardFragment.class.getName(), args, null);
    }

    private boolean isStartedFromTimeline() {
        // Only start tag 4 counts here, while onCreate gives the presenter the timeline flag for
        // tags 1 and 4. For tag 1 the menu is therefore built as if not from the timeline.
        return super.getArguments().containsKey("arg_start_from_tag") &&
                super.getArguments().getInt("arg_start_from_tag") == 4;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            // The state code is compared with AsyncResource.LoadStatus ordinals, so the sender has to
            // encode it with the same enum order. A missing extra gives -1, which matches neither
            // branch, so nothing is shown.
            int stateCode = data.getIntExtra("state_code", -1);
            if (stateCode == AsyncResource.LoadStatus.COMPLETED.ordinal()) {
                // With no content view there is nowhere to anchor the snackbar, so the success
                // message is skipped.
                View contentView = getActivity().findViewById(android.R.id.content);
                if (contentView == null) {
                    return;
                }
                SnackbarUtil.show(contentView, R.string.Saved_successfully, -1);
            } else if (stateCode == AsyncResource.LoadStatus.FAILED.ordinal()) {
                UiUtils.showError(getContext(), 0, null);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Assumes the inflated layout holds R.id.toolbar_flow_detail. The cast and setVisibility
        // would fail on null.
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar_flow_detail);
        toolbar.setVisibility(View.VISIBLE);

        FragmentActivity activity = getActivity();
        if (activity instanceof AppCompatActivity) {
            AppCompatActivity appCompatActivity = (AppCompatActivity) activity;
            // The toolbar becomes the action bar only in an AppCompatActivity. Under other hosts
            // the title, subtitle and options menu are not set up, but the navigation icon still
            // is.
            appCompatActivity.setSupportActionBar(toolbar);
            ActionBar actionBar = appCompatActivity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                //set the head title & sub title
                Assignee creator = mEntity.getCreator();
                long timeStamp = mEntity.getCreatedTime();
                String title = DisplayNames.getDisplayName(creator);
                String subTitle = DateUtil.formatTime(timeStamp);
                actionBar.setTitle(title);
                actionBar.setSubtitle(subTitle);
            }

            // Only here is the options menu enabled, so onCreateOptionsMenu runs only under an
            // AppCompat host.
            setHasOptionsMenu(true);
        }
        toolbar.setNavigationIcon(R.drawable.mep_btn_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow closes the screen through the same onClose path as closeView.
                onClose();
            }
        });

        //Set te click listener for title and subtitle
        toolbar.getChildAt(1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEntity != null) {
                    openProfile(((BinderTodo) mEntity).getCreator());
                }
            }
        });
        // Same handler as child 1. Both rely on the toolbar's child order putting the title and
        // subtitle at positions 1 and 2, and both open the creator's profile.
        toolbar.getChildAt(2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEntity != null) {
                    openProfile(((BinderTodo) mEntity).getCreator());
                }
            }
        });

        if (null != mActionHelper) {
            // The helper exists only when onCreate had a to-do. It gets the child fragment manager
            // because that manager is available once the view exists.
            mActionHelper.setFragmentManager(getChildFragmentManager());
        }
    }

    @Override
    public void openEditTodo() {
        TodoEditFragment todoEditFragment = new TodoEditFragment();
        // The edit screen targets this fragment with request code 256. onActivityResult here acts
        // only on code 1.
        todoEditFragment.setTargetFragment(this, 256);

        Bundle args = new Bundle();
        BinderTodoVO binderTodoVO = new BinderTodoVO();
        binderTodoVO.copyFrom((BinderTodo) mEntity);
        // A copy of the to-do is wrapped as a BinderTodoVO under "arg_todo", so the editor works
        // on its own copy.
        args.putParcelable("arg_todo", Parcels.wrap(binderTodoVO));
        NavigationUtil.pushFragment(getActivity(), todoEditFragment, args, true, TodoEditFragment.FRAGMENT_TAG);
    }

    private void openProfile(Assignee user) {
        // Opens nothing for the current user or a disabled user. It also stops when the profile
        // page flag is off or the fragment is detached.
        if (!user.isMyself() && !user.isDisabled()) {
            if (!ConfigManager.getInstance().getBoolean(R.bool.enable_user_profile_page)) {
                return;
            }
            FragmentActivity activity = getActivity();
            if (null == activity) {
                return;
            }
            startActivity(ProfileDetailsActivity.createIntentHideChatMeetEditButton(activity, user, true, true));
        }
    }

    private void clickOnDelete() {
        Log.i(TAG, "clickOnDelete");
        // The dialog is shown on AppContext's current activity rather than getActivity(). Only
        // onConfirm deletes, and onCancel does nothing.
        MXAlertDialog.showConfirmDialog(AppContext.getCurrentActivity(), null,
                AppContext.getString(R.string.Do_you_want_to_delete_the_to_do_item), R.string.Delete, R.string.Cancel, new MXAlertDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        if (presenter != null) {
                            ((TodoPresenter) presenter).delete();
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    private void clickOnMove() {
        Log.i(TAG, "clickOnMove");
        if (presenter != null) {
            TodoPresenter presenter = (TodoPresenter) this.presenter;
            // Passes true, where clickOnCopyTo passes false to the same presenter call.
            presenter.copyOrMoveTo(true);
        }
    }

    private void clickOnCopyTo() {
        Log.i(TAG, "clickOnCopyTo");
        if (presenter != null) {
            TodoPresenter presenter = (TodoPresenter) this.presenter;
            presenter.copyOrMoveTo(false);
        }
    }

    @Override
    public void onTodoMoved() {
        Toast.makeText(getActivity(), R.string.Move_successfully, Toast.LENGTH_LONG).show();
    }

    @Override
    public void closeView() {
        Log.i(TAG, "closeView");
        super.onClose();
    }

    public boolean canPinToConversation() {
        BinderObject ownerObject = mBinderObject;
        // An owner object with access type 0 allows pinning for everyone. Otherwise, including
        // when mBinderObject is null, only internal users may pin.
        if (ownerObject != null && ownerObject.getAccessType() == 0) {
            return true;
        }
        return InteractorFactory.getInstance().getCurrentUser().isInternalUser();
    }

    @Override
    public void setPinned(boolean pinned) {
        // Rebuilding the menu makes the pin item switch between its Pin and Unpin labels.
        refreshOptionsMenu();
        SnackbarUtil.show(mRootView, pinned ? R.string.Pinned_item_added : R.string.Pinned_item_removed, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered before the arguments are read. onDestroy unregisters it.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(actionKillReceiver, new IntentFilter("action_kill_activity"));
        if (super.getArguments().containsKey("BinderTodoVO")) {
            BinderTodoVO binderTodoVO = Parcels.unwrap(super.getArguments().getParcelable("BinderTodoVO"));
            // The to-do comes only from the "BinderTodoVO" argument. Without it mEntity stays as
            // it was and the helper setup below is skipped.
            mEntity = binderTodoVO.toBinderTodo();
        }
        if (mEntity != null) {
            mActionHelper = new TodoActionHelper(this, mPermissionHelper, this, this);
            mActionHelper.setBinderId(((BinderTodo) mEntity).getBinderId());

            mChatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(((BinderTodo) mEntity).getBinderId(), "ChatController");
            if (mChatController != null) {
                // mChatConfig stays unset when no controller is registered for this binder.
                mChatConfig = mChatController.getChatConfig();
            }
        }
        // The presenter is initialized even when mEntity is still null.
        feedSequence = getArguments().getLong("feed_sequence", 0L);
        ((TodoPresenter) presenter).initialize(mEntity);

        if (super.getArguments().containsKey("arg_start_from_tag")) {
            int actionId = super.getArguments().getInt("arg_start_from_tag");
            // Tags 1 and 4 both count as timeline launches for the presenter. Any other tag counts
            // as not.
            boolean isFromTimeline = (actionId == 1 || actionId == 4);
            presenter.setStartedFromTimeline(isFromTimeline);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Editing Controls (1024) appears only for internal users who could edit. It launches the
        // same screen as the button in showCompleteDialog.
        if (canEdit2() && InteractorFactory.getInstance().getCurrentUser().isInternalUser()) {
            menu.add(0, 1024, 0, R.string.Editing_Controls);
        }
        // A missing org config counts as chat enabled.
        boolean isChatEnabled =  (BelrazoCore.getInstance().getOrgConfig() != null) ? BelrazoCore.getInstance().getOrgConfig().isChatEnabled(): true;

        if (isChatEnabled) {
            if (mEntity != null && !mEntity.isCompleted()) {
                menu.add(0, 1004, 0, R.string.Copy_to);
            }
        }

        // From the timeline, the pin item uses the "to/from Conversation" labels and View in
        // Timeline (1023) is added. Otherwise only the short Pin or Unpin label appears.
        if (isStartedFromTimeline()) {
            if (canPinToConversation()) {
                // Pinned means the to-do has a non-empty pin id. mEntity is read without a null
                // check here.
                boolean hasPinned = !TextUtils.isEmpty(mEntity.getPinId());
                menu.add(0, 1026, 0, getString(hasPinned ? R.string.Unpin_from_Conversation : R.string.Pin_to_Conversation));
            }
            menu.add(0, 1023, 0, R.string.View_in_Timeline);
        } else if (canPinToConversation()) {
            boolean hasPinned = !TextUtils.isEmpty(mEntity.getPinId());
            menu.add(0, 1026, 0, getString(hasPinned ? R.string.Unpin : R.string.Pin));
        }

        // Delete is never offered from the timeline. Internal editors always get it, and external
        // editors only when the edit lock type is 0.
        if (!isStartedFromTimeline() && canEdit2()) {
            if (InteractorFactory.getInstance().getCurrentUser().isInternalUser()) {
                menu.add(0, 1002, 0, R.string.Delete);
            } else {
                if ((mEntity != null) && (mEntity.getEditLockType() == 0)) {
                    menu.add(0, 1002, 0, R.string.Delete);
                }
            }
        }
    }

    BroadcastReceiver actionKillReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter admits only this action, so the check matches what the receiver was
            // registered for. getActivity() is assumed attached.
            if(intent.getAction().equals("action_kill_activity")){
                getActivity().finish();
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(actionKillReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Id 1008 is handled, but onCreateOptionsMenu here never adds it.
        switch (item.getItemId()) {
            case 1002: {
                clickOnDelete();
                break;
            }
            case 1004: {
                clickOnCopyTo();
                break;
            }
            case 1026: {
                // The flag is the opposite of the current state, so the item toggles. No pin id
                // means pin, and an existing pin id means unpin.
                boolean pin = TextUtils.isEmpty(mEntity.getPinId());
                presenter.updatePin(mEntity.getBinderId(), mEntity.getId(), pin);
                break;
            }
            case 1023: {
                // Opens the binder's chat at the stored feed sequence, which is 0 when the
                // argument was absent.
                SdkSession.openChat(mEntity.getBinderId(), feedSequence, null);
                break;
            }
            case 1008: {
                clickOnMove();
                break;
            }
            case 1024: {
                Bundle bundle = new Bundle();
                BinderTodoVO binderTodoVO = new BinderTodoVO();
                binderTodoVO.copyFrom((BinderTodo) mEntity);
                bundle.putParcelable("BinderTodoVO", Parcels.wrap(binderTodoVO));
                FragmentLauncher.launchForResult(getActivity(), this, 1, ContainerIds.getActivityClass(8), EditTodoControlsFragment.class.getName(), bundle);
                break;
            }
            default:
                break;
        }
        // Every branch still falls through to the base handler, whose return value is used.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void refreshOptionsMenu() {
        if (getActivity() != null) {
            // Invalidating makes the host call onCreateOptionsMenu again, so the labels and
            // visibility follow the current to-do. It is skipped when detached.
            getActivity().invalidateOptionsMenu();
        }
    }

    @Override
    public void setTodo(BinderTodo todo) {
        this.mEntity = todo;
        // A placeholder binder object holding only the binder id is made when none exists, so
        // canPinToConversation has something to read. Its access type is whatever a new
        // BinderObject holds.
        if (mBinderObject == null) {
            mBinderObject = new BinderObject();
            mBinderObject.setObjectId(todo.getBinderId());
        }

        if (detailView != null) {
            ((TodoDetailView) detailView).bindTodo(mEntity);
            // The view's editable state uses canEdit, not canEdit2, so it does not apply the
            // completed-to-do rule.
            detailView.setEditable(canEdit());
            detailView.bindActivity(getActivity());
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        // The feeds reload on every to-do update, after the view and adapter are refreshed.
        reloadFeeds();

        if (canEdit() && isInputFocusPending()) {
            // Focus is requested after a 1000 ms delay, and only when a focus request is pending
            // and editing is allowed.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setInputFocus(true);
                }
            }, 1000);
        }
    }

    /** The screen's tag when the overview screens launch it (FragmentLauncher.launch takes it as the tag). */
    public static final String REQUEST_CODE = TAG;
}
