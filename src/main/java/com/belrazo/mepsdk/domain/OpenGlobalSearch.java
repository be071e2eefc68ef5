package com.belrazo.mepsdk.domain;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.belrazo.binder.common.base.BaseActivity;
import com.belrazo.binder.model.entity.BinderInfo;
import com.belrazo.binder.model.entity.File2;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.vo.BinderObjectVO;
import com.belrazo.meetsdk.CompletionCallback;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.util.MeetingUtil;
import com.belrazo.sdk.chat.controller.GlobalSearchController;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.chat.impl.ChatImpl;
import com.belrazo.sdk.chat.impl.GlobalSearchControllerImpl;
import com.belrazo.sdk.chat.impl.TodoImpl;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.FeedData;
import com.belrazo.sdk.chat.model.Todo;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.EventListener;
import com.belrazo.sdk.common.impl.ActionListenerManager;

import org.parceler.Parcels;

/**
 * Open GlobalSearchActivity
 */
public class OpenGlobalSearch extends OpenAction<UserBinder, CompletionCallback<Void>> {

    private Context context;

    public OpenGlobalSearch(Context context, CompletionCallback<Void> callback) {
        super(callback);
        this.context = context;
    }

    @Override
    public void open(UserBinder userBinder) {
        // A chat narrows the search to its board ID through createEntityIntent; null opens an
        // unscoped search.
        Intent intent = null;

        if (userBinder != null) {
            BinderInfo binderInfo = new BinderInfo();
            binderInfo.setObjectId(userBinder.getBoardId());
            intent = GlobalSearchActivity.createEntityIntent(context, binderInfo);
        } else {
            intent = GlobalSearchActivity.createSearchIntent(context);
        }

        context.startActivity(intent);

        // The callback fires right after the activity is started, not when the search ends.
        if (callback != null) {
            callback.onCompleted(null);
        }
    }

    public static class GlobalSearchActivity extends BaseActivity {

        BroadcastReceiver binderFileReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("action_open_binder_file")) {
                    // Opens the pending item 500 ms after the broadcast rather than at once.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            openPendingItem();
                        }
                    }, 500);
                }
            }
        };

        BroadcastReceiver feedNotFoundReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("action_feed_not_found")) {
                    // Opens the pending item without the delay used for the binder-file broadcast.
                    openPendingItem();
                }
            }
        };

        /**
         * Created in onCreate, then cleaned up and nulled in onDestroy.
         */
        private GlobalSearchController searchController;
        private File2 pendingBinderFile;
        private Todo pendingTodo;

        private FeedData pendingFeed;

        // Opens the file or todo chosen in the search results inside the chat of the chosen feed.
        private boolean openPendingItem() {
            // Nothing opens until a feed has been chosen, since the chat controller is looked up
            // by that feed's board ID.
            if (pendingFeed == null) {
                return false;
            }

            // Finds the controller registered under the feed chat's board ID; when none is found
            // the pending item is kept.
            ChatControllerImpl controller = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(((ChatImpl) pendingFeed.getChat()).getUserBinder().getBoardId(), "ChatController");
            if (controller != null) {
                if (pendingBinderFile != null) {
                    if (pendingBinderFile instanceof SignatureFile) {
                        // File IDs are passed as strings, and signature files open through
                        // openSignature instead of openFile.
                        controller.openSignature(pendingBinderFile.getFileId() + "");
                    } else {
                        controller.openFile(pendingBinderFile.getFileId() + "");
                    }
                    // Cleared after use so a later broadcast does not open it again.
                    pendingBinderFile = null;
                    return true;
                } else if (pendingTodo != null) {
                    controller.openTodo(((TodoImpl) pendingTodo).getAbsTodo().getTodoId() + "");
                    pendingTodo = null;
                    return true;
                }
            }
            // Reached when the controller or every pending item is missing.
            return false;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            super.setContentView(R.layout.mep_activity_global_search);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("action_open_binder_file");
            // Registered with the local broadcast manager, so only broadcasts sent inside this app
            // reach them; both are unregistered in onDestroy.
            LocalBroadcastManager.getInstance(this).registerReceiver(binderFileReceiver, intentFilter);

            IntentFilter feedIntentFilter = new IntentFilter();
            feedIntentFilter.addAction("action_feed_not_found");
            LocalBroadcastManager.getInstance(this).registerReceiver(feedNotFoundReceiver, feedIntentFilter);

            searchController = new GlobalSearchControllerImpl();

            // Listeners are set before the search fragment is created.
            setupSearchListeners();

            // Skipped on recreation, when the restored fragment is already in R.id.content.
            if (getSupportFragmentManager().findFragmentById(R.id.content) == null) {
                Bundle arg = new Bundle();
                Intent intent = getIntent();
                if (intent != null && intent.getExtras() != null) {
                    // All intent extras, including entity and binder_id for a scoped search,
                    // become the fragment's arguments.
                    arg.putAll(intent.getExtras());
                }
                Fragment fragment = searchController.createSearchFragment();
                fragment.setArguments(arg);
                getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
            }
        }

        private void setupSearchListeners() {
            searchController.setOnMessageHistoryBeyondPermissionEventListener(new EventListener<Long>() {
                @Override
                public void onEvent(Long historyStartTimeStamp) {

                }
            });

            searchController.setOpenTodoActionListener(new com.belrazo.sdk.common.ActionListener<Todo>() {
                @Override
                public void onAction(View view, Todo todo) {
                    // Only remembered; it opens when a broadcast calls openPendingItem.
                    pendingTodo = todo;
                }
            });

            // Meetings and chats open directly and never become pending.
            searchController.setOpenMeetingActionListener(new com.belrazo.sdk.common.ActionListener<UserBinder>() {
                @Override
                public void onAction(View view, UserBinder userBinder) {
                    MeetingUtil.openMeeting(GlobalSearchActivity.this, userBinder);
                }
            });

            searchController.setOpenChatActionListener(new com.belrazo.sdk.common.ActionListener<Chat>() {
                @Override
                public void onAction(View view, Chat chat) {
                    OpenChat openChat = new OpenChat(GlobalSearchActivity.this, null);
                    openChat.open(((ChatImpl) chat).getUserBinder());
                }
            });

            searchController.setOpenFeedActionListener(new com.belrazo.sdk.common.ActionListener<FeedData>() {
                @Override
                public void onAction(View view, FeedData feed) {
                    pendingBinderFile = null;
                    pendingTodo = null;
                    pendingFeed = feed;
                    // With an "entity" extra in this screen's intent, the feed ID goes out in a
                    // SCROLL_TO_FEED intent under "feed_id" and this screen closes. Otherwise the
                    // chat opens at that feed.
                    Intent startIntent = GlobalSearchActivity.this.getIntent();
                    if (startIntent != null && startIntent.hasExtra("entity")) {
                        Intent intent = new Intent("com.belrazo.action.SCROLL_TO_FEED");
                        intent.putExtra("feed_id", feed.getFeedID());
                        LocalBroadcastManager.getInstance(GlobalSearchActivity.this).sendBroadcast(intent);
                        GlobalSearchActivity.this.finish();
                    } else {
                        Intent intent = OpenChat.ChatActivity.newIntent(GlobalSearchActivity.this, ((ChatImpl) feed.getChat()).getUserBinder(), feed.getFeedID(), false);
                        GlobalSearchActivity.this.startActivity(intent);
                    }
                }
            });

            searchController.setOpenBinderFileActionListener(new com.belrazo.sdk.common.ActionListener<File2>() {
                @Override
                public void onAction(View view, File2 file) {
                    pendingBinderFile = file;
                }
            });
        }

        public static Intent createSearchIntent(Context context) {
            Intent intent = new Intent(context, GlobalSearchActivity.class);
            // A context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK to start an activity.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            return intent;
        }

        public static Intent createEntityIntent(Context context, BinderInfo binderInfo) {
            Intent intent = new Intent(context, GlobalSearchActivity.class);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            // The entity extra marks a scoped search and changes how a chosen feed is handled.
            BinderObjectVO entity = new BinderObjectVO();
            entity.setItemId(binderInfo.getId());
            entity.setObjectId(binderInfo.getObjectId());

            intent.putExtra("entity", Parcels.wrap(entity));
            // The board ID is also passed on its own under binder_id.
            intent.putExtra("binder_id", binderInfo.getObjectId());
            return intent;
        }


        @Override
        protected void onDestroy() {
            // The controller is cleaned up and both receivers are unregistered before
            // super.onDestroy runs.
            if (searchController != null) {
                searchController.cleanup();
                searchController = null;
            }
            LocalBroadcastManager.getInstance(this).unregisterReceiver(binderFileReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(feedNotFoundReceiver);
            super.onDestroy();
        }
    }
}
