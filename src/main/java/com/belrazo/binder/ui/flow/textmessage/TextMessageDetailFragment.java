/*
 * Shows one text message in detail: a toolbar with the author's name and the message time, an
 * options menu, and a reply input. onCreateOptionsMenu builds the menu from the message's state
 * and the binder's permissions. Selections in group 20 go to handleMenuItem, which either opens
 * another screen or calls the presenter. The presenter reports back through the
 * TextMessageDetailView callbacks, which rebuild the menu or show a snackbar or dialog. onCreate
 * loads the flow that replies and bot buttons act on, and hands it to the presenter.
 */
package com.belrazo.binder.ui.flow.textmessage;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;

import com.google.gson.Gson;
import com.belrazo.binder.framework.config.ConfigManager;
import com.belrazo.binder.base.forward.picker.ForwardFragment;
import com.belrazo.binder.common.base.InputHelper;
import com.belrazo.binder.model.entity.Actor;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Message2;
import com.belrazo.binder.ui.app.AppContext;
import com.belrazo.binder.ui.common.AlertDialogBuilder;
import com.belrazo.binder.ui.common.ConfirmDialog;
import com.belrazo.binder.ui.common.ContainerIds;
import com.belrazo.binder.ui.flow.BaseDetailFragment;
import com.belrazo.binder.ui.util.ChatItemUtils;
import com.belrazo.binder.ui.util.ClipboardHelper;
import com.belrazo.binder.ui.util.DateUtil;
import com.belrazo.binder.ui.util.DisplayNames;
import com.belrazo.binder.ui.util.FragmentLauncher;
import com.belrazo.binder.ui.util.LinkUtil;
import com.belrazo.binder.ui.util.NavigationUtil;
import com.belrazo.binder.ui.util.PermissionUtil;
import com.belrazo.binder.ui.util.SnackbarUtil;
import com.belrazo.core.BelrazoCore;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.profile.ProfileDetailsActivity;
import com.belrazo.util.Log;

/**
 * The view holder made in createDetailsView gets this fragment as its listener, so bot button
 * clicks and toggle changes land here.
 */
public class TextMessageDetailFragment extends
        BaseDetailFragment<TextMessageDetailPresenter, Message2, TextMessageViewHolder> implements
        TextMessageDetailView, TextMessageViewHolder.ButtonListener,
        TextMessageViewHolder.ToggleListener {
    public final static String TAG = TextMessageDetailFragment.class.getSimpleName();
    private ActionBar actionBar;
    /**
     * The feed loaded in onCreate. Replies and bot button actions use it, and bot button clicks
     * are dropped while it is null.
     */
    private Feed flow;

    /**
     * Returns the url_preview JSON sent with a reply. It is empty when link previews are off or
     * the text holds no URL. It is the message's stored preview when that preview names the same
     * URL. Otherwise it is a new object holding only the URL and a timestamp.
     */
    private String buildLinkPreviewJson(String str, Message2 msg) {
        boolean linkPreviewFlag = BelrazoCore.getInstance().getSessionConfig()
                .isLinkPreviewEnabled();
        if (linkPreviewFlag) {
            String url = LinkUtil.extractUrl(str);
            if (TextUtils.isEmpty(url)) {
                return "";
            }
            // Reusing the stored preview keeps what it already holds. A parse failure or a
            // different URL falls through to a fresh object.
            if (msg != null && !TextUtils.isEmpty(msg.getUrlPreview())) {
                try {
                    LinkUtil.UrlPreview preview = new Gson().fromJson(msg.getUrlPreview(),
                            LinkUtil.UrlPreview.class);
                    if (TextUtils.equals(preview.getUrl(), url)) {
                        return msg.getUrlPreview();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "to json error");
                }
            }
            // For a reply containing one URL, this gives {"url": "<that url>", "timestamp":
            // <System.currentTimeMillis() at call time>}.
            return "{ \"url\": \"" + url + "\", \"timestamp\": " + System.currentTimeMillis()
                    + "}";
        } else {
            return "";
        }
    }

    private boolean isMyMessage(Message2 msg) {
        // False for a null message, otherwise whatever the actor's isMyself reports. Both Edit and
        // Delete require it.
        return msg != null && msg.getActor().isMyself();
    }

    /**
     * Ids here match those added in onCreateOptionsMenu under group 20. The parameter item is the
     * MenuItem; mEntity is the displayed message.
     */
    private void handleMenuItem(MenuItem item) {
        switch (item.getItemId()) {
            case 1001:
                // Edit sets this fragment as the editor's target, which is how the edited text
                // comes back through onActivityResult.
                Entity entity = mEntity;
                if (entity == null) {
                    return;
                }

                Fragment fragment = new TextMessageEditFragment();
                fragment.setTargetFragment(this, 0);

                Bundle args = new Bundle();
                args.putString("flow_text_message",
                        ChatItemUtils.getEditableText((Message2) entity));
                args.putInt("flow_edit_type", 2);
                NavigationUtil.pushFragment(getActivityOrNull(), fragment, args, true,
                        TextMessageEditFragment.TAG);
                break;
            case 1002:
                // Depending on a config flag, Delete either asks first in a confirm dialog or
                // deletes at once through the presenter.
                if (ConfigManager.getInstance().getBoolean(R.bool.enable_show_delete_message)) {
                    showDeleteDialog();
                } else {
                    deleteMessage();
                }
                break;
            case 1026:
                // Pins when the message's pin value is empty and unpins otherwise. The outcome
                // comes back through onPinStateChanged.
                presenter.togglePin("comment", mEntity.getId(), TextUtils.isEmpty(mEntity.getPin()));
                break;
            case 1025:
                // The result arrives as onLinkPreviewRemoved or onLinkPreviewRemoveFailed.
                presenter.deleteUrlPreview();
                break;
            case 1003:
                Message2 copyItem = mEntity;
                if (copyItem == null) {
                    return;
                }
                // Copy puts the text that ChatItemUtils.getCopyText picks onto the clipboard.
                String copyStr = ChatItemUtils.getCopyText(copyItem);
                ClipboardHelper.copyToClipboard(getActivityOrNull(), copyStr);
                break;
            case 1004:
                Message2 copyToItem = mEntity;
                if (copyToItem == null) {
                    return;
                }
                // Copy to prefers the rich text and falls back to the plain text when the rich
                // text is empty.
                String body = !TextUtils.isEmpty(copyToItem.getRichText()) ? copyToItem
                        .getRichText() : copyToItem.getText();
                Bundle args1 = new Bundle();
                args1.putBoolean("show_create_binder",
                        ConfigManager.getInstance().getBoolean(R.bool.enable_create_binder));
                args1.putBoolean("show_current_binder", false);
                args1.putString("sourceBoardId", copyToItem.getBinderId()); // the chat that the picker leaves out

                // The keys data and url_preview, and the action id 179, match what the presenter's
                // onSubscribeEvent reads for event type 179. When link previews are off, no
                // url_preview is put here.
                args1.putString("data", body);
                if (BelrazoCore.getInstance().getSessionConfig().isLinkPreviewEnabled()) {
                    args1.putString("url_preview", copyToItem.getUrlPreview());
                }
                args1.putInt("action_id", 179);
                FragmentLauncher.showFragment(getActivityOrNull(),
                        ContainerIds.getContainerId(8),
                        ForwardFragment.class.getName(), args1, "forward_binder_fragment");
                break;
            default:
                break;
        }
    }

    private void showDeleteDialog() {
        // Does nothing without a message. The dialog carries the message's objectId and itemId, is
        // shown under the tag delete_base_obj_dlg, and sends both its buttons to this fragment.
        if (mEntity == null) {
            return;
        }
        ConfirmDialog.ConfirmDialogBuilder builder =
                new ConfirmDialog.ConfirmDialogBuilder(getActivityOrNull());
        String title = AppContext.getString(R.string.Delete_Message);
        String msg = AppContext.getString(R.string.Delete_this_message_and_any_associated_replies);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.Delete, this);
        builder.setNegativeButton(R.string.Cancel, this);
        Bundle args = new Bundle();
        args.putString("objectId", mEntity.getObjectId());
        args.putString("itemId", mEntity.getId());
        builder.setArguments(args);
        super.showDialog(builder.build(), "delete_base_obj_dlg");
    }

    private void openUserProfile(Actor actor) {
        // The tap has no effect for actors where isExternal or isAcd is true, when the profile
        // page flag is off, or when there is no activity.
        if (actor.isExternal() || actor.isAcd()) {
            return;
        }
        // start a user profile page
        if (!ConfigManager.getInstance().getBoolean(R.bool.enable_user_profile_page)) {
            return;
        }
        FragmentActivity c = getActivityOrNull();
        if (c == null) {
            return;
        }
        Intent intent = ProfileDetailsActivity.createIntentHideChatMeetEditButton(
                c, actor, true, true);
        startActivity(intent);
    }

    @Override
    public void onBinderChanged(BinderObject binderInfo) {
        super.onBinderChanged(binderInfo);
        // After the base class handles the binder change, the presenter subscribes to feeds again.
        if (presenter != null) {
            presenter.subscribeFeeds();
        }
    }

    @Override
    public void onButtonClick(View v) {
        // The button's tags hold the action, conversation id, text and value under tag keys 1 to
        // 4.
        if (flow == null) {
            return;
        }

        Log.e(TAG, "MxButton:" + v.getTag(R.id.tag_key_1) + " -- " + v.getTag(R.id.tag_key_2));
        String action = (String) v.getTag(R.id.tag_key_1);
        String conversationId = (String) v.getTag(R.id.tag_key_2);
        String text = (String) v.getTag(R.id.tag_key_3);
        String value = (String) v.getTag(R.id.tag_key_4);
        // bot_account_link asks the presenter to link the bot account. bot_postback sends the
        // button's text and value into the conversation as the current user.
        if ("bot_account_link".equals(action)) {
            if (presenter != null) {
                presenter.linkBotAccount(flow);
            }
        } else if ("bot_postback".equals(action)) {
            if (presenter != null) {
                presenter.sendChatMessage(flow, text, conversationId, value, AppContext
                        .getCurrentUserId());
            }
        } else if ("callback".equals(action)) {

        }
    }

    @Override
    public void onToggleChanged(CompoundButton toggle, boolean isChecked) {
        // The new checked state goes straight to updateToggle.
        updateToggle(isChecked);
    }

    @Override
    public void refreshFirstItem() {
        super.refreshFirstItem();
        // Refreshes only the holder at adapter position 0, and only when it is currently bound and
        // is a TextMessageViewHolder.
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(0);
        if (holder != null && holder instanceof TextMessageViewHolder) {
            ((TextMessageViewHolder) holder).refreshContent();
        }
    }

    @Override
    protected void updateWorkFlowView() {
        // When work flow is disabled, the view is hidden instead of updated.
        if (ConfigManager.getInstance().getBoolean(R.bool.enable_work_flow)) {
            super.updateWorkFlowView();
        } else {
            if (workFlowView != null) {
                workFlowView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDiscardRecording() {
        Log.i(TAG, "onDiscardRecording");

        if (presenter != null) {
            presenter.discardRecording();
        }
    }

    @Override
    public void onLinkPreviewRemoved() {
        // Rebuilds the menu so the Remove Link Preview entry is worked out again, then confirms
        // with a snackbar on mRootView.
        getActivityOrNull().invalidateOptionsMenu();
        SnackbarUtil
                .show(mRootView, R.string.Link_preview_removed_successfully, 0);
    }

    @Override
    protected TextMessageViewHolder createDetailsView() {
        // Inflates with no parent and keeps the result as mRootView, which the snackbars later use
        // as their anchor.
        mRootView = LayoutInflater.from(getActivityOrNull()).inflate(
                R.layout.layout_text_message_details, null, false);
        TextMessageViewHolder holder = new TextMessageViewHolder(getContext(), mRootView, this, this,
                null, null);
        holder.setFlowListener(this);
        return holder;
    }

    @Override
    protected void deleteMessage() {
        // Deletes through the presenter, which only logs the result and makes no view callback.
        if (presenter != null) {
            presenter.deleteComment();
        }
    }

    @Override
    protected TextMessageDetailPresenter createPresenter() {
        return new TextMessageDetailPresenter();
    }

    @Override
    public InputHelper createInputHelper(boolean isForEdit) {
        // Returns null whether or not the input is for editing.
        return null;
    }

    @Override
    public void onPinStateChanged(boolean pinned) {
        onMenuInvalidated(); // the menu offers Unpin for a pinned message, Pin otherwise
        SnackbarUtil.show(mRootView, pinned ? R.string.Pinned_item_added
                : R.string.Pinned_item_removed, 0);
    }

    @Override
    public void onMenuInvalidated() {
        // The presenter calls this after the flow's feed is removed.
        getActivityOrNull().invalidateOptionsMenu();
    }

    public void sendReply(String replyText) {
        // The preview is built against the flow's board comment, so a reply carrying that
        // comment's URL reuses its stored preview. Mentions are pulled from the same text.
        String urlPreview = buildLinkPreviewJson(replyText, flow.getBoardComment());
        if (presenter != null) {
            presenter.sendTextMessage(flow, replyText, urlPreview, extractMentions(replyText));
        }
    }

    @Override
    public void onLinkPreviewRemoveFailed() {
        // Retry calls deleteUrlPreview again, and a repeat failure brings this dialog back.
        // Dismiss closes it and does nothing else.
        AlertDialog.Builder builder = new AlertDialogBuilder(getActivityOrNull());
        builder.setTitle(R.string.Unable_to_remove_link_preview)
                .setMessage(R.string.We_couldnt_remove_the_link_preview_but_retrying_may_solve_the_issue);
        builder.setNegativeButton(R.string.Dismiss, null)
                .setPositiveButton(R.string.Retry,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                presenter.deleteUrlPreview();
                            }
                        }).show();
    }

    /**
     * Adds no context menu entries.
     */
    @Override
    protected void populateContextMenu(ContextMenu menu, View v,
                                       ContextMenu.ContextMenuInfo menuInfo) {
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter receives the flow only when both exist. Otherwise its flow stays null and
        // it ignores feed updates and removals.
        flow = loadFlow();
        if (presenter != null && flow != null) {
            presenter.setFlow(flow);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Local-only messages offer neither Copy to nor Copy.
        if (!ChatItemUtils.isLocalOnly(mEntity)) {
            // show copy to menu item for chat
            if (canCopyTo()) {
                menu.add(20, 1004, 0,
                        getString(R.string.Copy_to));
            }
            // show copy menu item for chat
            if (canCopy()) {
                menu.add(20, 1003, 0,
                        getString(R.string.Copy));
            }
        }

        // Edit needs an editable screen, the user's own message, a message that is not local-only,
        // and edit permission. Delete needs the same except the local-only check, with delete
        // permission instead.
        boolean canEdit = ChatItemUtils.checkPermission(mEntity, PermissionUtil.getEditPermission(binderInfo));
        boolean canDelete = ChatItemUtils.checkPermission(mEntity, PermissionUtil.getDeletePermission(binderInfo));
        if (isEditable() && isMyMessage(mEntity) && !ChatItemUtils.isLocalOnly(mEntity)
                && canEdit) {
            menu.add(20, 1001, 0, getString(R.string.Edit));
        }
        // The label follows the pin value: Pin when it is empty, Unpin otherwise.
        if (mEntity != null && ChatItemUtils.canPin(binderInfo)) {
            menu.add(20, 1026, 0,
                    getString(TextUtils.isEmpty(mEntity.getPin()) ? R.string.Pin : R.string.Unpin));
        }
        if (ChatItemUtils.hasLinkPreview(mEntity)) {
            menu.add(20, 1025, 0,
                    getString(R.string.Remove_Link_Preview));
        }
        if (isEditable() && isMyMessage(mEntity) && canDelete) {
            menu.add(20, 1002, 0, getString(R.string.Delete));
        }
    }

    /** The editor that Edit opens (TextMessageEditFragment) hands back the message's new text. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The presence of the extra alone triggers the update; the request and result codes are
        // not read.
        if (data != null && data.hasExtra("flow_text_message") && presenter != null) {
            presenter.updateMessage(data.getStringExtra("flow_text_message"));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only group 20 items go to handleMenuItem. Every item, handled here or not, still goes on
        // to the base class.
        if (item.getGroupId() == 20) {
            handleMenuItem(item);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Sets the reply hint. It installs the detail toolbar as the support action bar with a
        // blank title and subtitle for updateTitle to fill. The options menu is turned on only
        // when the activity is an AppCompatActivity.
        if (mInputView != null) {
            mInputView.setHint(R.string.Write_a_reply);
        }

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar_flow_detail);
        toolbar.setVisibility(View.VISIBLE);
        FragmentActivity activity = getActivityOrNull();
        if (activity instanceof AppCompatActivity) {
            ((AppCompatActivity) activity).setSupportActionBar(toolbar);
            actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setTitle(" ");
                actionBar.setSubtitle(" ");
            }
            setHasOptionsMenu(true);
        }
        toolbar.setNavigationIcon(R.drawable.mep_btn_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClose();
            }
        });

        // Tapping the toolbar child at index 1, or the one at index 2, opens the author's profile
        // once a message is loaded.
        View real_name_view = toolbar.getChildAt(1);
        real_name_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEntity != null) {
                    openUserProfile(mEntity.getActor());
                }
            }
        });

        View nick_name_view = toolbar.getChildAt(2);
        nick_name_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEntity != null) {
                    openUserProfile(mEntity.getActor());
                }
            }
        });

        // Fills the title now in case the message is already loaded.
        updateTitle();
    }

    @Override
    public void updateTitle() {
        // Needs both a message and the action bar set in onViewCreated. The title is the author's
        // display name and the subtitle the formatted creation time.
        if (mEntity != null && actionBar != null) {
            String name = DisplayNames.getDisplayName(mEntity.getActor());
            actionBar.setTitle(name);
            actionBar.setSubtitle(DateUtil.formatDate(mEntity.getCreatedTime()));
        }
    }
}
