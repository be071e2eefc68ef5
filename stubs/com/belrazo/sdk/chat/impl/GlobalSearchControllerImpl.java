// Stand-in for the maker's embedding SDK (com.belrazo.sdk.chat.impl, not obtainable): the global
// search controller. Its search screen is the project's GlobalSearchFragment; it keeps the hooks
// the embedding app set, until cleanup.
package com.belrazo.sdk.chat.impl;

import android.support.v4.app.Fragment;

import com.belrazo.binder.model.entity.File2;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.search.global.GlobalSearchFragment;
import com.belrazo.sdk.chat.controller.GlobalSearchController;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.FeedData;
import com.belrazo.sdk.chat.model.Todo;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.EventListener;

public class GlobalSearchControllerImpl implements GlobalSearchController {
    private EventListener<Long> historyListener;
    private ActionListener<Todo> todoListener;
    private ActionListener<UserBinder> meetingListener;
    private ActionListener<Chat> chatListener;
    private ActionListener<FeedData> feedListener;
    private ActionListener<File2> fileListener;

    @Override
    public Fragment createSearchFragment() {
        return new GlobalSearchFragment();
    }

    @Override
    public void setOnMessageHistoryBeyondPermissionEventListener(EventListener<Long> listener) {
        historyListener = listener;
    }

    @Override
    public void setOpenTodoActionListener(ActionListener<Todo> listener) {
        todoListener = listener;
    }

    @Override
    public void setOpenMeetingActionListener(ActionListener<UserBinder> listener) {
        meetingListener = listener;
    }

    @Override
    public void setOpenChatActionListener(ActionListener<Chat> listener) {
        chatListener = listener;
    }

    @Override
    public void setOpenFeedActionListener(ActionListener<FeedData> listener) {
        feedListener = listener;
    }

    @Override
    public void setOpenBinderFileActionListener(ActionListener<File2> listener) {
        fileListener = listener;
    }

    @Override
    public void cleanup() {
        historyListener = null;
        todoListener = null;
        meetingListener = null;
        chatListener = null;
        feedListener = null;
        fileListener = null;
    }
}
