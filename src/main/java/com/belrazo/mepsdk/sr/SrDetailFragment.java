/*
 * Shows one request held in a UserBinder: its title, description, submit time, attachment count, a
 * reply feed, and an input bar for new replies. The request arrives as a parcelled UserBinderVO,
 * and onCreate builds the presenter, attachment helper and chat controller from it. The presenter
 * is attached in onViewCreated and then calls back through the SrDetailView methods to fill the
 * FeedAdapter, update the attachment count and report status changes. User actions (send, save
 * edit, delete, status change, attachment picks) go back to the presenter. The numeric status
 * field decides the toolbar action title, whether replies can be written or edited, and the text
 * shown under the feed.
 */
package com.belrazo.mepsdk.sr;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.config.UploadConfig;
import com.belrazo.binder.framework.attach.model.AttachmentData;
import com.belrazo.binder.framework.attach.model.AttachmentEntry;
import com.belrazo.binder.common.settings.AppSettings;
import com.belrazo.binder.framework.mvp.MvpFragment;
import com.belrazo.binder.model.entity.Attachment;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.File2;
import com.belrazo.binder.model.entity.Folder;
import com.belrazo.binder.model.entity.Message2;
import com.belrazo.binder.model.entity.Page;
import com.belrazo.binder.model.entity.SessionEvent;
import com.belrazo.binder.model.interactor.SessionManager;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.AppContext;
import com.belrazo.binder.ui.branding.widget.BrandingImageButton;
import com.belrazo.binder.ui.branding.widget.BrandingTextView;
import com.belrazo.binder.ui.common.AlertDialogBuilder;
import com.belrazo.binder.ui.common.ContainerIds;
import com.belrazo.binder.ui.util.FragmentLauncher;
import com.belrazo.binder.ui.util.BinderPolicy;
import com.belrazo.binder.ui.util.ChatItemUtils;
import com.belrazo.binder.ui.util.DateUtil;
import com.belrazo.binder.ui.util.FeedPermissionUtils;
import com.belrazo.binder.ui.util.FileSizeUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.PermissionUtil;
import com.belrazo.binder.ui.util.SnackbarUtil;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.widget.EmojiconAutoMentionedTextView;
import com.belrazo.core.BelrazoCore;
import com.belrazo.mepsdk.R;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.chat.impl.ChatImpl;

import org.parceler.Parcels;

import java.util.List;

/**
 * Fragment that displays the details and the reply feed of a service request.
 */
public class SrDetailFragment extends MvpFragment<SrDetailPresenter> implements SrDetailView, TextWatcher, View.OnClickListener, AttachmentHelper.AttachmentListener, AttachmentHelper.ActionListener, FeedAdapter.Listener {
    public static final String TAG = SrDetailFragment.class.getSimpleName();
    private EmojiconAutoMentionedTextView inputText;
    private BrandingImageButton sendButton;
    private View sendTextLayout;
    private EmojiconAutoMentionedTextView editMessageInput;
    private LinearLayout editMessageBox;
    /**
     * The reply whose text is open in the edit box; onClick saves against it when Save is tapped.
     */
    private Feed editingReply;
    private LinearLayout chatButtons;
    private BrandingImageButton addButton;
    private NestedScrollView scrollLayout;
    private View rootLayout;
    private TextView titleText;
    private TextView descText;
    private ImageView attachmentIcon;
    private TextView attachmentText;
    private UserBinder userBinder;
    private RecyclerView feedRecyclerView;
    private FeedAdapter feedAdapter;
    private LinearLayout inputBox;
    private RelativeLayout inputLayout;
    private TextView addTimeText;
    /**
     * Opens the attach menu and receives picked links, files and attachments, passing them to this
     * fragment through the AttachmentListener and ActionListener callbacks.
     */
    private AttachmentHelper attachmentHelper;
    private TextView attachmentCountText;
    /**
     * Built in onCreate from the same UserBinder and released and nulled in onDestroy; here it
     * only receives a default ChatConfig.
     */
    private ChatControllerImpl chatController;
    private BrandingTextView cancelText;
    private BrandingTextView saveText;
    /**
     * Copied from the binder in onCreate and changed by onStatusChanged and onRequestCompleted. 10
     * and 20 allow replies and edits, 30 shows the reopen hint, and 40 shows the finalized text
     * and hides the toolbar action.
     */
    private long status;
    private TextView agentCloseText;
    private View agentCloseLine;

    /**
     * Binds the views and fills the header from userBinder, so it needs the binder that onCreate
     * sets. It ends by applying the current status to the input area.
     */
    private void initViews(View view) {
        rootLayout = view.findViewById(R.id.root_layout);
        View audioButton = view.findViewById(R.id.iv_voice);
        audioButton.setVisibility(View.GONE);
        scrollLayout = view.findViewById(R.id.scroll_layout);
        chatButtons = view.findViewById(R.id.layout_chat_buttons);
        titleText = view.findViewById(R.id.tv_sr_title);
        titleText.setText(PermissionUtil.getBinderName(userBinder));
        descText = view.findViewById(R.id.tv_sr_desc);
        descText.setText(userBinder.getInnerBoard().getDescription());
        addTimeText = view.findViewById(R.id.tv_sr_addtime);
        // A request created today or yesterday gets the Submitted_x wording; any older one gets
        // Submitted_on_x. Both pass the DateUtil.formatTime output as the argument.
        long time = userBinder.getCreatedTime();
        if (DateUtil.isToday(time) ||
                DateUtil.isYesterday(time)) {
            addTimeText.setText(AppContext.getFormattedString(R.string.Submitted_x, DateUtil.formatTime(time), false, true));
        } else {
            addTimeText.setText(AppContext.getFormattedString(R.string.Submitted_on_x, DateUtil.formatTime(time), false, true));
        }
        inputBox = view.findViewById(R.id.layout_input_box);
        inputText = view.findViewById(R.id.et_input);
        // With chat turned off in the feature settings, the text field is hidden but still gets
        // its listeners below.
        if (!BelrazoCore.getInstance().getFeatureSettings().isChatEnabled()) {
            inputText.setVisibility(View.GONE);
        }
        inputText.addTextChangedListener(this);
        sendButton = view.findViewById(R.id.btn_send);
        sendButton.setOnClickListener(this);
        sendTextLayout = view.findViewById(R.id.layout_send_text);
        addButton = view.findViewById(R.id.iv_addbutton);
        // The attach button is shown only while uploads are enabled in UploadConfig.
        addButton.setVisibility(UploadConfig.isEnabled() ? View.VISIBLE : View.GONE);
        addButton.setOnClickListener(this);

        editMessageBox = view.findViewById(R.id.layout_edit_message_box);
        editMessageInput = view.findViewById(R.id.et_msg_input);
        editMessageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Save stays disabled while the edited text is empty or only whitespace, so a reply
            // cannot be saved blank.
            @Override
            public void afterTextChanged(Editable s) {
                if (saveText != null) {
                    saveText.setEnabled(!TextUtils.isEmpty(s.toString().trim()));
                }
            }
        });
        cancelText = view.findViewById(R.id.tv_cancel);
        saveText = view.findViewById(R.id.tv_save);
        saveText.setOnClickListener(this);
        cancelText.setOnClickListener(this);
        attachmentCountText = view.findViewById(R.id.tv_sr_attachment_count);
        attachmentCountText.setOnClickListener(this);
        attachmentIcon = view.findViewById(R.id.iv_sr_attachment);
        attachmentIcon.setOnClickListener(this);
        attachmentText = view.findViewById(R.id.tv_sr_attachment);
        attachmentText.setOnClickListener(this);
        agentCloseText = view.findViewById(R.id.agent_close);
        inputLayout = view.findViewById(R.id.input_layout);
        agentCloseLine = view.findViewById(R.id.agent_close_line);
        // Runs after the input and close-text views are bound, because updateStatusViews toggles
        // their visibility.
        updateStatusViews();

        // On Android Q and later in dark mode, the header icons are tinted opaque white so they
        // stay visible on a dark background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && UiUtils.isDarkMode(AppContext.getContext())) {
            ImageView titleIcon = view.findViewById(R.id.iv_sr_title);
            ImageView descIcon = view.findViewById(R.id.iv_sr_desc);
            ImageView timeIcon = view.findViewById(R.id.iv_sr_addtime);
            attachmentIcon = view.findViewById(R.id.iv_sr_attachment);
            titleIcon.setColorFilter(0xffffffff);
            descIcon.setColorFilter(0xffffffff);
            timeIcon.setColorFilter(0xffffffff);
            attachmentIcon.setColorFilter(0xffffffff);
        }
    }

    /**
     * The order matters: userBinder must be unwrapped first, since status, the presenter, the
     * attachment helper's board id and the chat controller are all built from it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The binder arrives as a parcelled UserBinderVO under the "UserBinderVO" key and is
        // turned back into a UserBinder.
        UserBinderVO vo = (UserBinderVO) Parcels.unwrap(getArguments().getParcelable("UserBinderVO"));
        if (vo != null) {
            userBinder = vo.toUserBinder();
        }
        status = userBinder.getAcdSrStatus();
        mPresenter = new SrDetailPresenterImpl();
        ((SrDetailPresenter) mPresenter).initialize(userBinder);

        // The helper gets this fragment three times: as host, as attachment listener and as action
        // listener.
        attachmentHelper = new AttachmentHelper(this, mPermissionHelper, this, this);
        attachmentHelper.setBoardId(userBinder.getBoardId());
        chatController = new ChatControllerImpl(new ChatImpl(userBinder));
        initChatConfig();
    }

    /**
     * Keeps the inflated view in rootLayout, which onRequestCompleted later uses as the Snackbar
     * anchor.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootLayout = inflater.inflate(R.layout.fragment_sr_detail, container, false);
        return rootLayout;
    }

    /**
     * Installs the toolbar with a close icon, binds the views, then sets up the feed list. The
     * presenter is attached only after the adapter exists, so view callbacks that arrive from then
     * on reach the adapter instead of hitting its null checks.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Toolbar toolbar = view.findViewById(R.id.toolbar);

        AppCompatActivity activity = ((AppCompatActivity) getHostActivity());
        if (activity != null) {
            activity.setSupportActionBar(toolbar);

            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeAsUpIndicator(R.drawable.ic_close);
                setHasOptionsMenu(true);
            }
        }

        initViews(view);

        feedRecyclerView = view.findViewById(R.id.sr_feed_recyclerview);
        feedRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        feedAdapter = new FeedAdapter();
        feedAdapter.setListener(this);
        feedRecyclerView.setAdapter(feedAdapter);
        feedRecyclerView.setOnCreateContextMenuListener(this);
        ((SrDetailPresenter) mPresenter).attachView(this);
        if (attachmentHelper != null) {
            attachmentHelper.bindFragmentManager(getChildFragmentManager());
        }
    }

    /**
     * Sets the action title from status. Anything other than 10 or 20 reads Reopen, while 10 and
     * 20 read Complete. The title is tinted with the branding colour through a span over its full
     * length. For status 40 the item is hidden.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_create_sr_submit, menu);
        MenuItem item = menu.findItem(R.id.menu_item_sr_submit);
        SpannableString spanTitle;
        if (status != 20 && status != 10) {
            spanTitle = new SpannableString(AppContext.getString(R.string.Reopen));
        } else {
            spanTitle = new SpannableString(AppContext.getString(R.string.Complete));
        }
        spanTitle.setSpan(new ForegroundColorSpan(AppSettings.getInstance().getBrandingColor()), 0, spanTitle.length(), 0);
        item.setTitle(spanTitle);
        // The item is visible for every status except 40.
        item.setVisible(status != 40);

    }

    /**
     * Up (home) closes the host activity. The submit action reopens or completes depending on
     * status.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            getHostActivity().finish();
        } else if (id == R.id.menu_item_sr_submit) {
            if (mPresenter != null) {
                // From status 30 the request goes straight to 10. There is no confirmation, since
                // this step can be undone.
                if (status == 30) {
                    ((SrDetailPresenter) mPresenter).updateStatus(10);
                } else {
                    // Any other status (10 or 20 while the item is visible) needs confirmation,
                    // because the dialog says a completed request cannot be reopened.
                    new AlertDialogBuilder(getContext()).setTitle(AppContext.getString(R.string.Mark_as_complete))
                            .setMessage(AppContext.getString(R.string.You_are_unable_to_reopen_requests_once_marked_as_complete_Are_you_sure_you_want_to_continue))
                            .setNegativeButton(AppContext.getString(R.string.Cancel), null)
                            .setPositiveButton(AppContext.getString(R.string.Complete), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The keyboard is hidden and pending attachment work is
                                    // cancelled before status 40 is requested.
                                    FragmentLauncher.hideKeyboard(getHostActivity());
                                    attachmentHelper.cancel();
                                    ((SrDetailPresenter) mPresenter).updateStatus(40);

                                }
                            })
                            .show();
                }
            }
        }
        // The super call also runs for items handled above; its return value becomes this method's
        // result.
        return super.onOptionsItemSelected(item);

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Watches the main reply field. The send button shows only while the field has text. The text
     * area's right margin is 0 while there is text and 44dp while it is empty, and the send button
     * is hidden in that case.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (sendButton != null) {
            sendButton.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
        }
        if (sendTextLayout != null) {
            // A new LayoutParams is built on every keystroke, so any rules set on sendTextLayout's
            // previous params are replaced.
            RelativeLayout.LayoutParams buttonLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (!TextUtils.isEmpty(s)) {
                buttonLayoutParams.setMargins(0, 0, 0, 0);
            } else {
                buttonLayoutParams.setMargins(0, 0, FragmentLauncher.dp2px(getHostActivity(), 44), 0);
            }
            sendTextLayout.setLayoutParams(buttonLayoutParams);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Handles every click registered in initViews. The choice is made by view id: send, attach,
     * the three attachment header views, cancel edit, and save edit.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_send) {
            String text = inputText.getText().toString();

            // Text made only of whitespace is ignored. Anything else is sent as typed, without
            // trimming, and then the field is cleared.
            if (TextUtils.isEmpty(text.trim())) {
                //nothing input.nothing to send
                return;
            }
            mPresenter.sendMessage(text);
            if (inputText != null) {
                inputText.setText("");
            }
        } else if (v.getId() == R.id.iv_addbutton) {
            FragmentLauncher.hideKeyboard(getHostActivity());
            // The keyboard is hidden first so it does not cover the attachment menu, which targets
            // this request's board.
            attachmentHelper.showAttachMenu(this.getChildFragmentManager(), userBinder.getBoardId());
        } else if (v.getId() == R.id.tv_sr_attachment_count || v.getId() == R.id.iv_sr_attachment || v.getId() == R.id.tv_sr_attachment) {
            Bundle bundle = new Bundle();
            UserBinderVO vo = new UserBinderVO();
            vo.copyFrom(userBinder);
            bundle.putParcelable("UserBinderVO", Parcels.wrap(vo));
            // The attachment icon, label and count all open SrAttachmentFragment with a fresh copy
            // of the binder, wrapped under the same "UserBinderVO" key this fragment reads.
            FragmentLauncher.launch(AppContext.getContext(), ContainerIds.getActivityClass(8), SrAttachmentFragment.class.getName(), bundle, SrAttachmentFragment.TAG);
        } else if (v.getId() == R.id.tv_cancel) {
            hideEditBox();
        } else if (v.getId() == R.id.tv_save) {
            if (editingReply != null) {
                // only save when the text has changed
                if (!ChatItemUtils.getText(editingReply.getBoardComment()).equals(editMessageInput.getText().toString().trim())) {
                    // The check compares the trimmed input with the reply's current text, but the
                    // untrimmed input is what gets sent. The edit box closes whether or not
                    // anything was saved.
                    mPresenter.updateReply(editingReply, editMessageInput.getText().toString());
                }
                hideEditBox();
            }
        }
    }

    /**
     * Only results with RESULT_OK are forwarded to the attachment helper; cancelled pickers and
     * failures are dropped here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (attachmentHelper != null) {
            attachmentHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Builds the long-press menu for the selected reply. It adds nothing when chat is disabled,
     * when status is not 10 or 20, or when the adapter has no selected feed.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        boolean isChatEnable = BelrazoCore.getInstance().getFeatureSettings().isChatEnabled();
        if (!isChatEnable) return;
        if (status == 20 || status == 10) {
            Feed feed = feedAdapter.getSelectedFeed();
            if (feed == null) {
                return;
            }
            // Each option needs three checks to pass: the feed permission, the per-feed rule in
            // FeedPermissionUtils, and the binder policy for the reply's board. For example, a
            // reply that may be edited but not deleted gets only item 101.
            BinderPolicy binderPolicy = new BinderPolicy(feed.getBoard(), false);
            boolean canIEdit = FeedPermissionUtils.hasPermission(feed, PermissionUtil.getEditPermission(null));
            boolean canIDelete = FeedPermissionUtils.hasPermission(feed, PermissionUtil.getDeletePermission(null));
            if (canIEdit && FeedPermissionUtils.canEdit(feed) && binderPolicy.canEdit()) {
                menu.add(1, 101, 0, getString(R.string.Edit));
            }
            if (canIDelete && FeedPermissionUtils.canDelete(feed) && binderPolicy.canDelete()) {
                menu.add(1, 102, 0, getString(R.string.Delete));
            }
        }
    }

    /**
     * 101 and 102 are the Edit and Delete items that onCreateContextMenu adds. Other ids, or no
     * selected feed, go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        Feed feed = feedAdapter.getSelectedFeed();
        if (feed == null) {
            return super.onContextItemSelected(item);
        }
        switch (item.getItemId()) {
            // Editing loads the reply's board comment into the separate edit box.
            case 101:
                startEditing(feed, feed.getBoardComment());
                return true;
            // Deletion is not immediate; it first asks for confirmation.
            case 102:
                confirmDelete(feed);
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    /**
     * The presenter is asked to delete the reply only after the positive button is tapped; Cancel
     * does nothing.
     */
    private void confirmDelete(final Feed feed) {
        if (feed == null) {
            return;
        }
        new AlertDialogBuilder(getHostActivity()).setTitle(R.string.Delete_Reply)
                .setMessage(R.string.Delete_your_reply)
                .setNegativeButton(R.string.Cancel, null)
                .setPositiveButton(R.string.Delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (mPresenter != null) {
                            mPresenter.deleteReply(feed);
                        }
                    }
                }).show();
    }

    /**
     * Reverses startEditing: the edit box is hidden, the normal input bar comes back, and the
     * keyboard opened for the edit field is closed.
     */
    private void hideEditBox() {
        if (editMessageBox != null) {
            editMessageBox.setVisibility(View.GONE);
        }
        if (inputBox != null) {
            inputBox.setVisibility(View.VISIBLE);
        }
        // Closing the keyboard uses the edit field's window token, so editMessageInput must
        // already be bound by initViews.
        InputMethodManager imm = (InputMethodManager) getHostActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editMessageInput.getWindowToken(), 0);
    }

    /**
     * Releases the chat controller, presenter and attachment helper before the superclass
     * teardown. Only the chat controller reference is nulled.
     */
    @Override
    public void onDestroy() {
        if (chatController != null) {
            chatController.cleanup();
            chatController = null;
        }
        if (mPresenter != null) {
            mPresenter.cleanup();
        }
        if (attachmentHelper != null) {
            attachmentHelper.cleanup();
        }
        super.onDestroy();
    }

    @Override
    public void onEntitiesChanged(SessionManager sm, SessionEvent change) {

    }

    @Override
    public void onEmptyUpdate() {

    }

    /**
     * Link and file-path picks share the presenter's addItems. The presenter is read into a local
     * once, so the null check and the call use the same reference.
     */
    @Override
    public void onLinksAdded(final Folder folder, final List<String> urls) {
        final SrDetailPresenter presenter = mPresenter;
        if (presenter != null) {
            presenter.addItems(folder, urls);
        }
    }

    @Override
    public void onFilePathsPicked(final Folder folder, final List<String> pathList, boolean checked) {
        final SrDetailPresenter presenter = mPresenter;
        if (presenter != null) {
            presenter.addItems(folder, pathList);
        }
    }

    @Override
    public void onCloseRequested() {
        getHostActivity().finish();
    }

    @Override
    public void onTextPairA(final String text1, final String text2) {
    }

    @Override
    public void onTextPairB(final String text1, final String text2) {
    }

    /**
     * A single entry goes through uploadAttachment; any other count, including an empty list, goes
     * through the batch uploadAttachments. Both calls pass null as the second argument.
     */
    @Override
    public void onAttachmentsSelected(final List<AttachmentEntry> attachments) {
        if (attachments.size() == 1) {
            AttachmentEntry item = attachments.get(0);
            final SrDetailPresenter presenter = mPresenter;
            if (presenter != null) {
                presenter.uploadAttachment(item, null);
            }
        } else {
            final SrDetailPresenter presenter = mPresenter;
            if (presenter != null) {
                presenter.uploadAttachments(attachments, null);
            }

        }
    }

    @Override
    public void onNamedAttachments(final String name, final List<File2> fileList) {
    }

    @Override
    public void onAttachmentPicked(AttachmentData attachment) {
        final SrDetailPresenter presenter = mPresenter;
        if (presenter != null) {
            presenter.uploadAttachmentData(attachment, null);
        }
    }

    @Override
    public void onAttachmentNamed(final AttachmentEntry attachment, final String name) {
    }

    @Override
    public void hideChatButtons() {
        if (chatButtons != null) {
            chatButtons.setVisibility(View.GONE);
        }

    }

    @Override
    public void showChatButtons() {
        if (chatButtons != null) {
            chatButtons.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void insertItems(List<Feed> items) {
        if (feedAdapter != null) {
            feedAdapter.insertFeeds(items);
            feedAdapter.notifyDataSetChanged();
        }
        scrollToBottom();
    }

    @Override
    public void appendItems(List<Feed> items) {
        if (feedAdapter != null) {
            feedAdapter.appendFeeds(items);
            feedAdapter.notifyDataSetChanged();
        }
        scrollToBottom();
    }

    /**
     * Waits 20 ms so the adapter can lay out the newly added items. It then scrolls both the feed
     * list and the outer NestedScrollView to the bottom.
     */
    private void scrollToBottom() {

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Nothing scrolls unless there are at least two items. For example, a single reply
                // leaves the view where it is, while three replies scroll the list to position 2.
                if (feedAdapter != null && feedAdapter.getItemCount() > 1) {
                    if (feedRecyclerView != null) {
                        feedRecyclerView.smoothScrollToPosition(feedAdapter.getItemCount() - 1);
                    }
                    // The feed list sits inside the NestedScrollView, so the outer view must also
                    // scroll for the last item to come into view.
                    scrollLayout.fullScroll(View.FOCUS_DOWN);
                }
            }
        }, 20);
    }

    /**
     * Unlike insertItems and appendItems, replacing the whole list does not scroll to the bottom.
     */
    @Override
    public void replaceItems(List<Feed> items) {
        if (feedAdapter != null) {
            feedAdapter.replaceFeeds(items);
            feedAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void showError(final int errorCode, final String errorMessage) {
        UiUtils.showError(getContext(), errorCode, errorMessage);
    }

    @Override
    public void showFileTypeNotAllowed() {
        MXAlertDialog.showAlert(getContext(), getString(R.string.file_type_not_allowed), new MXAlertDialog.OnButtonClickListener() {
            @Override
            public void onButtonClick() {

            }
        });
    }

    @Override
    public void showFileSizeNotAllowed() {
        String fileSize = FileSizeUtils.format(UploadConfig.getLimits().getMaxFileSize());
        MXAlertDialog.showAlert(getContext(), getString(R.string.file_size_not_allowed, fileSize), new MXAlertDialog.OnButtonClickListener() {
            @Override
            public void onButtonClick() {

            }
        });
    }

    /**
     * Only Page and File2 entities are opened; any other Entity type, or a null feed or entity, is
     * ignored.
     */
    private void openEntity(Feed feed, Entity entity) {
        if (feed == null || entity == null) {
            return;
        }
        if (entity instanceof Page || entity instanceof File2) {
            ContainerIds.openFile(getHostActivity(), feed.getBoard(), entity, false);
        }
    }

    /**
     * Finds what to open in this order: the page of a page comment, then the page of an attachment
     * carried by the feed's flow, then the file when the feed has no first page, and finally one
     * of the feed's pages. The first match opens and the method returns.
     */
    @Override
    public void onItemClicked(Feed feed) {
        if (feed == null) {
            return;
        }
        Page page = null;
        if (feed.getPageComment() != null) {
            page = feed.getPageComment().getPage();
            if (page != null) {
                openEntity(feed, page);
                return;
            }
        }
        if (feed.getFlow() != null && feed.getFlow().getEntity() != null) {
            if (feed.getFlow().getEntity() instanceof Attachment) {
                page = ((Attachment) feed.getFlow().getEntity()).getPage();
                if (page != null) {
                    openEntity(feed, page);
                    return;
                }
            }
        }
        // With no first page, the feed's file is opened; openEntity ignores it if it is null.
        if (feed.getFirstPage() == null) { // It's a file
            openEntity(feed, feed.getFile());
            return;
        }
        // Example: for pages [deleted A, B, C] the loop stops at B. For [deleted A, deleted B] it
        // ends with B even though B is deleted. A null or empty list leaves tempPage null, so
        // nothing opens.
        List<Page> pageList = feed.getPages();
        Page tempPage = null;
        if (pageList != null) {
            // stops at the first page that is not deleted, otherwise keeps the last one
            for (int i = 0; i < pageList.size(); i++) {
                tempPage = pageList.get(i);
                if (tempPage != null && !tempPage.isDeleted()) {
                    break;
                }
            }
        }
        page = tempPage;
        openEntity(feed, page);
    }

    @Override
    public void onEmptyEvent() {

    }

    @Override
    public void onNoOp() {

    }

    /**
     * Records the reply being edited and then, if it has a message, swaps the input bar for the
     * edit box filled with the current text.
     */
    private void startEditing(Feed item, Message2 message) {
        if (item == null || inputText == null) {
            return;
        }
        // editingReply is set before the message null check, so it is recorded even when the edit
        // box is not shown.
        this.editingReply = item;
        if (message == null) {
            return;
        }
        String txt = ChatItemUtils.getText(message);
        if (inputBox != null) {
            inputBox.setVisibility(View.GONE);
        }
        editMessageBox.setVisibility(View.VISIBLE);
        editMessageInput.setText(txt);
        // Puts the cursor after the last character, so typing continues at the end of the existing
        // text.
        editMessageInput.setSelection(txt.length());
        // Focus and the soft keyboard are requested 200 ms later, after the edit box has become
        // visible.
        editMessageInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                editMessageInput.requestFocus();
                FragmentLauncher.showSoftKeyboard(editMessageInput.getContext(), editMessageInput);
            }
        }, 200);
    }

    /**
     * Gives the chat controller a ChatConfig left at its defaults; it is called from onCreate
     * after the controller is built.
     */
    private void initChatConfig() {
        ChatConfig config = new ChatConfig();
        if (chatController != null) {
            chatController.setChatConfig(config);
        }
    }

    /**
     * Uri picks go to uploadFiles, not addItems. The checked flag is not passed on.
     */
    @Override
    public void onFilesPicked(final Folder folder, final List<Uri> uriList, boolean checked) {
        final SrDetailPresenter presenter = mPresenter;
        if (presenter != null) {
            presenter.uploadFiles(folder, uriList);
        }
    }

    @Override
    public void onFeedChanged(List<Feed> items) {
        if (feedAdapter != null) {
            feedAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Stores the new status, then invalidates the options menu so onCreateOptionsMenu runs again
     * with the updated title and visibility. Finally it refreshes the input area.
     */
    @Override
    public void onStatusChanged(int status) {
        this.status = status;
        getHostActivity().invalidateOptionsMenu();
        updateStatusViews();
    }

    /**
     * Status 40 and 30 both dim the feed to half opacity, hide the input layout and show the close
     * line and text. Only the message differs. Every other status restores full opacity and the
     * input layout.
     */
    private void updateStatusViews() {
        if (status == 40 || status == 30) {
            scrollLayout.setAlpha(0.5f);
            if (inputLayout != null) {
                inputLayout.setVisibility(View.GONE);
            }
            if (agentCloseLine != null) {
                agentCloseLine.setVisibility(View.VISIBLE);
            }
            if (agentCloseText != null) {
                agentCloseText.setVisibility(View.VISIBLE);
                // 40 gets the message that the request cannot be reopened; 30 gets the prompt to
                // reopen it before replying.
                if (status == 40) {
                    agentCloseText.setText(R.string.This_request_is_finalized_and_cant_be_reopened);
                } else {
                    agentCloseText.setText(R.string.Reopen_this_request_to_enable_replies);
                }
            }
        } else {
            scrollLayout.setAlpha(1.0f);
            if (inputLayout != null) {
                inputLayout.setVisibility(View.VISIBLE);
            }
            if (agentCloseLine != null) {
                agentCloseLine.setVisibility(View.GONE);
            }
            if (agentCloseText != null) {
                agentCloseText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sets status to 40 and shows a Snackbar on rootLayout. It does not refresh the menu or the
     * status views itself.
     */
    @Override
    public void onRequestCompleted() {
        status = 40;
        if (rootLayout != null) {
            SnackbarUtil.show(rootLayout, R.string.Request_completed, 0);
        }
    }

    /**
     * The attachment icon, label and count are shown together only when at least one file exists.
     * For example, a list of three files shows "3", while a null or empty list hides all three
     * views.
     */
    @Override
    public void updateAttachmentCount(List<File2> files) {

        if (files != null && files.size() > 0) {
            if (attachmentText != null) {
                attachmentText.setVisibility(View.VISIBLE);
            }
            if (attachmentIcon != null) {
                attachmentIcon.setVisibility(View.VISIBLE);
            }
            if (attachmentCountText != null) {
                attachmentCountText.setVisibility(View.VISIBLE);
                // Concatenating with "" turns the size into text, so setText gets a String and not
                // an int that would be treated as a resource id.
                attachmentCountText.setText("" + files.size());
            }
        } else {
            if (attachmentText != null) {
                attachmentText.setVisibility(View.GONE);
            }
            if (attachmentIcon != null) {
                attachmentIcon.setVisibility(View.GONE);
            }
            if (attachmentCountText != null) {
                attachmentCountText.setVisibility(View.GONE);
            }
        }
    }
}
