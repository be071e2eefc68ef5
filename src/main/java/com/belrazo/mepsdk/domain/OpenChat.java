package com.belrazo.mepsdk.domain;

import com.belrazo.binder.model.entity.Folder;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.belrazo.binder.common.base.BaseActivity;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.mepsdk.R;

/**
 * Opens a conversation in its chat screen, from a screen that lists it.
 */
public class OpenChat {

    private final Context context;
    private final Callback<Void> callback;

    /**
     * @param callback hears that the chat screen was started; may be null.
     */
    public OpenChat(Context context, Callback<Void> callback) {
        this.context = context;
        this.callback = callback;
    }

    public void open(UserBinder binder) {
        if (binder.isServiceRequest() || binder.isTransaction()) { // on their own screens, as from Home
            com.belrazo.mepsdk.MepClientHelper.openChat(binder.getBinderId(), 0, false, null);
            if (callback != null) {
                callback.onCompleted(null);
            }
            return;
        }
        Intent intent = ChatActivity.newIntent(context, binder, null, false);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        if (callback != null) {
            callback.onCompleted(null);
        }
    }

    /**
     * The chat screen of one conversation (the user's binder item "user_binder_id" of the object
     * "user_binder_object_id"), optionally at the feed sequence "feed_sequence".
     */
    public static class ChatActivity extends BaseActivity {

        public static Intent newIntent(Context context, UserBinder binder, String feedSequence, boolean fromNotification) {
            Intent intent = new Intent(context, ChatActivity.class);
            if (binder != null) {
                intent.putExtra("user_binder_object_id", binder.getObjectId());
                intent.putExtra("user_binder_id", binder.getId());
            }
            intent.putExtra("feed_sequence", feedSequence);
            intent.putExtra("from_notification", fromNotification);
            return intent;
        }

        /** The chat screen opened at a folder of the conversation ("folder_id"). */
        public static Intent newIntentWithFolder(Context context, UserBinder binder, Folder folder) {
            Intent intent = newIntent(context, binder, null, false);
            if (folder != null) {
                intent.putExtra("folder_id", folder.getId());
            }
            return intent;
        }

        /** The conversation that this screen shows, or null without one. */
        public UserBinder getUserBinder() {
            String itemId = getIntent().getStringExtra("user_binder_id");
            if (itemId == null) {
                return null;
            }
            return new UserBinder(itemId, getIntent().getStringExtra("user_binder_object_id"));
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.mep_activity_chat);
            Toolbar toolbar = findViewById(R.id.toolbar);
            UserBinder binder = getUserBinder();
            if (binder != null) {
                toolbar.setTitle(binder.getName());
            }
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            if (binder != null) {
                addActions(toolbar, binder);
            }
            if (binder != null && savedInstanceState == null) {
                // the conversation itself: its tabs, the chat first (a shared text in its input)
                Bundle args = new Bundle();
                args.putParcelable("UserBinderVO", org.parceler.Parcels.wrap(UserBinderVO.fromUserBinder(binder)));
                args.putString("share_text", getIntent().getStringExtra("share_text"));
                // the message it is opened at, located by the binder screen (BinderFragment.openEntity)
                long sequence = org.apache.commons.lang3.math.NumberUtils.toLong(getIntent().getStringExtra("feed_sequence"));
                if (sequence > 0) {
                    args.putLong("feed_sequence", sequence);
                    args.putString("type", "feed");
                }
                com.belrazo.binder.ui.conversation.BinderFragment fragment = new com.belrazo.binder.ui.conversation.BinderFragment();
                fragment.setArguments(args);
                getSupportFragmentManager().beginTransaction().add(R.id.chat_content, fragment).commit();
            }
        }

        /** The ids of the binder screen's toolbar actions (BinderFragment.onToolbarAction) that the toolbar offers, with their labels. */
        private static final int[][] ACTIONS = {{90, R.string.Add_a_to_do}, {70, R.string.Whiteboard},
                {320, R.string.chat_action_take_photo}, {300, R.string.chat_action_photos},
                {330, R.string.chat_action_take_video}, {310, R.string.chat_action_videos},
                {40, R.string.Files}, {10, R.string.chat_action_scan}, {110, R.string.Share_location},
                {100, R.string.chat_action_contact},
                {60, R.string.Web_note}, {80, R.string.chat_action_web_clip}};

        /** The toolbar's menu: search and settings of the conversation, then the binder screen's actions from its chat. */
        private void addActions(Toolbar toolbar, UserBinder binder) {
            toolbar.getMenu().add(0, R.id.menu_item_search, 0, R.string.Search);
            toolbar.getMenu().add(0, R.id.chat_action_settings, 0, R.string.mep_Settings);
            // a tap on the title: the conversation's info (the binder screen's openBinderInfo)
            toolbar.setOnClickListener(v -> ((com.belrazo.binder.ui.conversation.BinderFragmentListener) getSupportFragmentManager()
                    .findFragmentById(R.id.chat_content)).openBinderInfo(binder.getBoardId()));
            for (int[] action : ACTIONS) {
                toolbar.getMenu().add(0, action[0], 0, action[1]);
            }
            toolbar.setOnMenuItemClickListener(item -> {
                if (item.getItemId() == R.id.menu_item_search) {
                    new OpenGlobalSearch(this, null).open(binder);
                } else if (item.getItemId() == R.id.chat_action_settings) {
                    new OpenChatSetting(this, null, false).open(binder);
                } else {
                    Bundle args = new Bundle();
                    args.putString("REQUEST_FROM", "CHAT");
                    ((BaseActivity.ActionListener) getSupportFragmentManager().findFragmentById(R.id.chat_content))
                            .onToolbarAction(null, item.getItemId(), toolbar, args);
                }
                return true;
            });
        }

        /** The chat screen of a conversation, with the text of a share to send in it. */
        public static Intent createIntent(Context context, UserBinderVO binder, String text) {
            return newIntent(context, binder.toUserBinder(), null, false).putExtra("share_text", text);
        }
    }
}
