package com.belrazo.binder.ui.flow;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.Toast;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.common.base.BasePresenter;
import com.belrazo.binder.common.base.BaseView;
import com.belrazo.binder.common.base.InputHelper;
import com.belrazo.binder.framework.mvp.PermissionHelper;
import com.belrazo.binder.model.entity.Actor;
import com.belrazo.binder.model.entity.Assignee;
import com.belrazo.binder.model.entity.BinderInfo;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.FeedMessage;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.Message2;
import com.belrazo.binder.model.entity.Todo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.common.ConfirmDialog;
import com.belrazo.binder.ui.common.AlertDialogBuilder;
import com.belrazo.binder.ui.common.ProgressHelper;
import com.belrazo.binder.ui.util.DisplayNames;
import com.belrazo.binder.ui.util.TodoUtils;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.binder.ui.vo.BinderFeedVO;
import com.belrazo.binder.ui.vo.ChatItemVO;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.mepsdk.R;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;

import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of a flow detail screen (a meet, a to-do, a text message): a title bar, a list whose first
 * row is the object's details (built by the subclass) followed by its items, a comment bar and an
 * image below. The binder the object lives in comes as the "UserBinderVO" argument. The presenter
 * is made in onCreate, given the object and attached once the views exist, and cleaned up in
 * onDestroy.
 */
public abstract class BaseDetailFragment<P extends BasePresenter, T, V extends BinderDetailView<T>> extends Fragment
        implements BaseView, BinderDetailView.Listener, ConfirmDialog.OnButtonClickListener,
        ConfirmDialog.ViewProvider {

    protected P presenter;
    /** The flow object; a meet has none, as it is its own binder. */
    protected T mEntity;
    /** The binder shown, and the binder the screen was opened with (null when none was given). */
    protected UserBinder binder;
    protected UserBinder binder2;
    protected BinderInfo binderInfo;
    protected V detailView;
    protected DetailAdapter adapter;
    protected ActionBarView actionBarView;
    protected DetailToolbar toolbar;
    protected View commentBar;
    protected ImageView imageView;
    protected RecyclerView recyclerView;

    protected abstract P createPresenter();

    protected abstract V createDetailsView();

    protected String getTitle() {
        return binder != null ? binder.getName() : "";
    }

    protected boolean isFromCalendar() {
        return false;
    }

    protected void updateTitle() {
        if (actionBarView != null) {
            actionBarView.setTitle(getTitle());
        }
    }

    /** Shows the comment bar; subclasses hide it where comments are off. */
    protected void setupCommentBar() {
        if (commentBar != null) {
            commentBar.setVisibility(View.VISIBLE);
        }
    }

    /** Adds the copy entries of the long-pressed view to its context menu. */
    protected void onCreateCopyMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    }

    public Activity getHostActivity() {
        return getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null && args.containsKey("UserBinderVO")) {
            UserBinderVO vo = Parcels.unwrap(args.getParcelable("UserBinderVO"));
            if (vo != null) {
                binder2 = vo.toUserBinder();
                binder = binder2;
                binderInfo = new BinderInfo(binder2.getBoardId());
            }
        }
        presenter = createPresenter();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        actionBarView = new ActionBarView(context, null);
        root.addView(actionBarView);
        toolbar = new DetailToolbar(context);
        toolbar.setId(R.id.toolbar_flow_detail);
        toolbar.setNavigationIcon(R.drawable.mep_btn_back); // child 0: the details take children 1 and 2 as title and subtitle
        toolbar.setVisibility(View.GONE);
        root.addView(toolbar);
        recyclerView = new RecyclerView(context);
        root.addView(recyclerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        imageView = new ImageView(context);
        imageView.setVisibility(View.GONE);
        root.addView(imageView);
        commentBar = new EditText(context);
        commentBar.setVisibility(View.GONE);
        root.addView(commentBar);
        setupInput(root);
        return root;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        detailView = createDetailsView();
        adapter = new DetailAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The details row is one holder for the screen's life: no change animation may ask for a second.
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(adapter);
        registerForContextMenu(recyclerView);
        updateTitle();
        setupCommentBar();
        if (presenter != null) {
            presenter.attachView(this);
            if (mEntity != null) {
                presenter.initialize(mEntity);
            }
            if (presenter instanceof BaseFlowPresenter) {
                ((BaseFlowPresenter) presenter).onViewAttached(true);
            }
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        onCreateCopyMenu(menu, v, menuInfo);
        buildContextMenu(menu, v, menuInfo);
        populateContextMenu(menu, v, menuInfo);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.cleanup();
        }
    }

    protected void showDialog(ConfirmDialog dialog, String tag) {
        if (isAdded()) {
            dialog.show(getChildFragmentManager(), tag);
        }
    }

    /** The delete of the screen's object confirmed (the dialog "delete_base_obj_dlg") deletes it. */
    @Override
    public void onClickPositive(ConfirmDialog dialog) {
        dialog.dismissAllowingStateLoss();
        if ("delete_base_obj_dlg".equals(dialog.getTag())) deleteMessage();
    }

    @Override
    public void onClickNegative(ConfirmDialog dialog) {
        dialog.dismissAllowingStateLoss();
    }

    /** No view of its own: the dialog shows its message. */
    @Override
    public View getView(ConfirmDialog dialog) {
        return null;
    }

    public void hideImageView(View view) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemChildClick(View view, int id) {
    }

    @Override
    public void showProgress() {
        ProgressHelper.show(getActivity());
    }

    @Override
    public void hideProgress() {
        ProgressHelper.hide();
    }

    /** The bar whose actions a screen may turn off as a whole. */
    public static class DetailToolbar extends Toolbar {
        public DetailToolbar(Context context) {
            super(context);
        }

        public void setActionsEnabled(boolean enabled) {
            for (int i = 0; i < getMenu().size(); i++) {
                getMenu().getItem(i).setEnabled(enabled);
            }
            for (int i = getNavigationIcon() != null ? 1 : 0; i < getChildCount(); i++) {
                getChildAt(i).setEnabled(enabled);
            }
        }
    }

    /** Row 0 is the details row; the object's items follow it. */
    protected class DetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List<Object> items = new ArrayList<>();

        public void setData(List<?> data) {
            items.clear();
            if (data != null) {
                items.addAll(data);
            }
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? 0 : 1;
        }

        @Override
        public int getItemCount() {
            return items.size() + 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                return detailView;
            }
            return new RecyclerView.ViewHolder(new TextView(parent.getContext())) { };
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (position == 0) {
                // A meet is its own binder: with no flow object, the row shows the binder.
                detailView.setData(mEntity != null ? mEntity : (T) binder);
                detailView.bindData(position);
            } else {
                ((TextView) holder.itemView).setText(String.valueOf(items.get(position - 1)));
            }
        }
    }

    // The comment feed, reply input and edit hooks of a flow object that takes comments (a to-do,
    // a text message). The feed's comments are the rows after the details row.

    protected View mRootView;
    /** The screen's scrolling list, for rows that scroll it back. */
    public View scrollView;
    protected EditText mInputView;
    protected FeedMessage mReplyMessage;
    protected Message2 mReplyFeed;
    protected int mReplyType;
    protected TodoActionHelper mActionHelper;
    protected PermissionHelper mPermissionHelper = new PermissionHelper(this);
    protected ChatControllerImpl mChatController;
    protected ChatConfig mChatConfig;
    protected final Handler mHandler = new Handler(Looper.getMainLooper());
    protected BinderObject mBinderObject;
    /** The feeds whose comments the rows show. */
    protected final List<Feed> feeds = new ArrayList<>();

    /** The comment bar sends on its action key. */
    private void setupInput(View root) {
        mRootView = root;
        scrollView = recyclerView;
        mInputView = (EditText) commentBar;
        mInputView.setId(R.id.flow_comment_input);
        mInputView.setHint(R.string.Write_a_comment);
        mInputView.setSingleLine(true);
        mInputView.setImeOptions(EditorInfo.IME_ACTION_SEND);
        mInputView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND && v.getText().toString().trim().length() > 0) {
                    submitInputText();
                    return true;
                }
                return false;
            }
        });
    }

    /** The bar above the input; none by default. */
    public InputHelper getHeaderView(boolean canAddFile) {
        return null;
    }

    protected boolean canAddFile() {
        return true;
    }

    /** The binder given, else the one of the flow opened without it (a chat's message); "" for none. */
    protected String getBinderId() {
        return binder != null ? binder.getBoardId() : binderInfo != null ? binderInfo.getId() : "";
    }

    /** The feed the screen was opened at ("feed_sequence"); 0 for none. */
    protected long getSequenceId() {
        return getArguments() != null ? getArguments().getLong("feed_sequence", 0L) : 0L;
    }

    protected FeedMessage getTodoEntityRef() {
        return null;
    }

    protected boolean isReadOnly() {
        return false;
    }

    protected long getModifiedTime() {
        return 0;
    }

    protected boolean canEdit() {
        return !isReadOnly();
    }

    protected boolean canEdit2() {
        return canEdit();
    }

    /** The long-pressed comment's menu entry was chosen. */
    protected void handleMenuItem(MenuItem item, ChatItemVO itemVO) {
    }

    protected void buildContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    }

    protected void deleteMessage(FeedMessage message) {
    }

    protected void confirmDeleteMessage(final FeedMessage message) {
        new AlertDialogBuilder(getContext())
                .setMessage(R.string.Delete_this_message_and_any_associated_replies)
                .setNegativeButton(R.string.Cancel, null)
                .setPositiveButton(R.string.Delete, (dialog, which) -> deleteMessage(message))
                .show();
    }

    /** The input answers mReplyMessage: it takes the focus and names whom it answers. */
    protected void enterReplyMode() {
        if (mInputView == null) {
            return;
        }
        Assignee author = mReplyMessage != null ? mReplyMessage.getActor2() : null;
        mInputView.setHint(author != null ? getString(R.string.Reply_to, DisplayNames.getDisplayName(author)) : getString(R.string.Write_a_reply));
        setInputFocus(true);
    }

    /** The user ids of the binder members the text mentions ("@name"). */
    protected List<String> extractMentions(String text) {
        String binderId = getBinderId();
        if (text == null || binderId == null || binderId.isEmpty()) {
            return new ArrayList<>();
        }
        return TodoUtils.getMentionedUserIds(text, new BinderInfo(binderId).getMembers());
    }

    /** Sends what the input holds, as a reply to the flow, and empties the input. */
    protected void submitInputText() {
        sendReply(mInputView.getText().toString());
        mInputView.setText("");
    }

    protected void onClose() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (getFragmentManager() != null && getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        } else {
            activity.finish();
        }
    }

    public void closeView() {
        onClose();
    }

    public void refreshOptionsMenu() {
    }

    public void onForwardSuccess() {
    }

    public void openEditTodo() {
    }

    public void setReminderDate(long time) {
    }

    public void showEditLockedDialog() {
    }

    public void showCompleteDialog() {
    }

    /** Draws the rows of the comments again. */
    protected void reloadFeeds() {
        List<String> rows = new ArrayList<>();
        for (Feed feed : feeds) {
            // A comment is an activity of its own ("TODO_COMMENT"), holding its text.
            if ("TODO_COMMENT".equals(feed.getString("action"))) {
                Actor author = feed.getActor2();
                rows.add((author != null ? DisplayNames.getDisplayName(author) + ": " : "") + feed.getString("text"));
            }
        }
        if (adapter != null) {
            adapter.setData(rows);
            adapter.notifyDataSetChanged();
        }
    }

    /** Asked to open with the input focused ("focus_input"). */
    protected boolean isInputFocusPending() {
        return getArguments() != null && getArguments().getBoolean("focus_input");
    }

    protected void setInputFocus(boolean focus) {
        if (mInputView == null) {
            return;
        }
        if (focus) {
            mInputView.requestFocus();
        } else {
            mInputView.clearFocus();
        }
    }

    @Override
    public void onTitleChanged(String title) {
        if (presenter instanceof BaseFlowPresenter) {
            ((BaseFlowPresenter) presenter).updateName(title, extractMentions(title));
        }
    }

    /**
     * The check box was tapped. A to-do that only its assignee may complete (20) is refused to
     * anyone else: the dialog tells why, and the box goes back.
     */
    @Override
    public void onCompleteChanged(boolean completed) {
        if (mEntity instanceof Todo) {
            Todo todo = (Todo) mEntity;
            if (todo.getCompletableType() == 20 && (todo.getAssignee() == null || !todo.getAssignee().isMyself())) {
                showCompleteDialog();
                detailView.refresh(mEntity);
                return;
            }
        }
        if (presenter instanceof BaseFlowPresenter) {
            ((BaseFlowPresenter) presenter).completeTodo(completed);
        }
    }

    @Override
    public void onEditClicked() {
        openEditTodo();
    }

    // The view calls of a flow presenter with comments.

    public void showComments(List<Feed> comments) {
        feeds.clear();
        if (comments != null) {
            feeds.addAll(comments);
        }
        reloadFeeds();
    }

    public void refreshComments() {
        reloadFeeds();
    }

    public void refreshAttachments() {
        if (adapter != null) {
            adapter.notifyItemChanged(0);
        }
    }

    /** The comment is sent: the input is emptied and the reply is over. */
    public void onCommentCreated(List<String> mentionIds, Member author) {
        if (mInputView != null) {
            mInputView.setText("");
        }
        mReplyMessage = null;
        mReplyFeed = null;
    }

    public void onTodoCopied() {
        Toast.makeText(getActivity(), R.string.Copied_successfully, Toast.LENGTH_LONG).show();
    }

    public void showBoardLoading(long boardId) {
        showProgress();
    }

    public void hideUploadProgress() {
        hideProgress();
    }

    public void showError(int errorCode, String message) {
        UiUtils.showError(getContext(), errorCode, message);
    }

    // A flow that is a feed of the binder (a text message): the feed, its replies as the rows, and
    // the hooks of its screen.

    /** The feed the screen shows; null for a flow object that is no feed. */
    protected Feed mFlow;
    /** The view of the flow's work flow (its steps); none by default. */
    protected View workFlowView;

    public FragmentActivity getActivityOrNull() {
        return isAdded() ? getActivity() : null;
    }

    /**
     * The feed of the "BinderFeedVO" argument; its message becomes the screen's object. Null when
     * the argument is missing.
     */
    @SuppressWarnings("unchecked")
    protected Feed loadFlow() {
        Bundle args = getArguments();
        BinderFeedVO vo = args == null ? null : Parcels.unwrap(args.getParcelable("BinderFeedVO"));
        if (vo == null) {
            return null;
        }
        mFlow = Feed.create(vo.getItemId(), vo.getObjectId());
        mEntity = (T) mFlow.getBoardComment();
        if (binder == null) {
            binderInfo = new BinderInfo(vo.getObjectId());
        }
        return mFlow;
    }

    public void sendReply(String text) {
    }

    public void onBinderChanged(BinderObject binderObject) {
        mBinderObject = binderObject;
        refreshFeeds();
    }

    /** The rows are the flow's replies, as they are now. */
    public void refreshFeeds() {
        if (mFlow == null || adapter == null) {
            return;
        }
        List<String> rows = new ArrayList<>();
        for (Feed reply : mFlow.getReplies()) {
            Message2 comment = reply.getBoardComment();
            Actor author = reply.getActor2();
            rows.add((author != null ? DisplayNames.getDisplayName(author) + ": " : "") + (comment != null ? comment.getText() : ""));
        }
        adapter.setData(rows);
        adapter.notifyDataSetChanged();
    }

    /** The flow is gone: the screen closes. */
    public void onFlowRemoved() {
        onClose();
    }

    public void onBotAccountLinked(String uri) {
        if (uri != null && getActivity() != null) {
            startActivity(new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(uri)));
        }
    }

    /** Draws the details row again. */
    public void refreshFirstItem() {
        if (adapter != null) {
            adapter.notifyItemChanged(0);
        }
    }

    protected void updateWorkFlowView() {
        if (workFlowView != null) {
            workFlowView.setVisibility(View.VISIBLE);
        }
    }

    public void onDiscardRecording() {
    }

    protected void deleteMessage() {
    }

    /** The bar above the input while editing; none by default. */
    public InputHelper createInputHelper(boolean isForEdit) {
        return null;
    }

    protected void populateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    }

    protected boolean isEditable() {
        return !isReadOnly();
    }

    protected boolean canCopy() {
        return true;
    }

    protected boolean canCopyTo() {
        return true;
    }

    /** A toggle of the details row changed. */
    protected void updateToggle(boolean checked) {
    }
}
