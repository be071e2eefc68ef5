// Stand-in for the maker's SDK chat settings com.belrazo.sdk.chat.controller.ChatConfig (not
// obtainable): an entry of a chat's "add file" menu.
package com.belrazo.sdk.chat.controller;

import android.view.View;

public class ChatConfig {
    public static class AddFileEntry {
        private String iconImageUrl;
        private String labelString;
        private View.OnClickListener onClickListener;

        public void setIconImageUrl(String iconImageUrl) {
            this.iconImageUrl = iconImageUrl;
        }

        public void setLabelString(String labelString) {
            this.labelString = labelString;
        }

        public void setOnClickListener(View.OnClickListener onClickListener) {
            this.onClickListener = onClickListener;
        }
    }

    private boolean addFileEnabled = true;

    /** Whether the chat's screens offer to add files; on unless the embedding app turns it off. */
    public boolean isAddFileEnabled() {
        return addFileEnabled;
    }

    private boolean tabsEnabled = true;

    /** Whether the binder screen shows its tab bar; on unless the embedding app turns it off. */
    public boolean isTabsEnabled() {
        return tabsEnabled;
    }

    public void setTabsEnabled(boolean enabled) {
        tabsEnabled = enabled;
    }
}
