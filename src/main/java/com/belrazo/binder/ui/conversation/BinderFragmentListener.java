package com.belrazo.binder.ui.conversation;

import android.os.Message;

import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.Feed;

/**
 * What the tabs of the binder screen (the chat first) ask of the screen that hosts them.
 */
public interface BinderFragmentListener {

    void onMessageReceived(String sectionId);

    void onEntityUpdated(Feed feed);

    void onMediaMessage(Message msg);

    void openTodo(Entity todo);

    void openTodoEntity(Entity entity, boolean switchTab);

    void openFlow(Binder2 flow);

    void openBinderInfo(String objectId);

    void checkChatTab();

    void onTabSelected(int tabId);

    void onTabsToggled(boolean enable);

    void propagateVisibility(boolean visible);

    /** True when the screen took the Back press (an open to-do detail, text being typed). */
    boolean handleBackPressed();
}
