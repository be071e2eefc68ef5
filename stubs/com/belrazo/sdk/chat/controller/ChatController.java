// Stand-in for the maker's embedding SDK (com.belrazo.sdk.chat.controller, not obtainable): the
// chat controller an embedding app sets up for a binder; ChatTab is an extra tab it adds to the
// binder screen (its title and the fragment it shows).
package com.belrazo.sdk.chat.controller;

import android.support.v4.app.Fragment;

import com.belrazo.sdk.common.EventListener;

import java.util.List;

public interface ChatController {

    class ChatTab {
        private final int titleResId;
        private final Fragment fragment;

        public ChatTab(int titleResId, Fragment fragment) {
            this.titleResId = titleResId;
            this.fragment = fragment;
        }

        /** 0 when no title was given. */
        public int getTitleResId() {
            return titleResId;
        }

        public Fragment getFragment() {
            return fragment;
        }
    }

    List<ChatTab> getExtraTabs();

    EventListener<Void> getOnChatDeleteEventListener();
}
