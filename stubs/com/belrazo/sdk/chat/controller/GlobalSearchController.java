// Stand-in for the maker's embedding SDK (com.belrazo.sdk.chat.controller, not obtainable): the
// global search controller: it makes the search screen and holds the hooks that the embedding
// app sets for opening what a search found.
package com.belrazo.sdk.chat.controller;

import android.support.v4.app.Fragment;

import com.belrazo.binder.model.entity.File2;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.FeedData;
import com.belrazo.sdk.chat.model.Todo;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.EventListener;

public interface GlobalSearchController {
    Fragment createSearchFragment();

    void setOnMessageHistoryBeyondPermissionEventListener(EventListener<Long> listener);

    void setOpenTodoActionListener(ActionListener<Todo> listener);

    void setOpenMeetingActionListener(ActionListener<UserBinder> listener);

    void setOpenChatActionListener(ActionListener<Chat> listener);

    void setOpenFeedActionListener(ActionListener<FeedData> listener);

    void setOpenBinderFileActionListener(ActionListener<File2> listener);

    void cleanup();
}
