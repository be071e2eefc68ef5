package com.belrazo.mepsdk.newconversation;

/**
 * The topic step of a new (or copied) group conversation: the typed title, and whether it is
 * valid (not blank), which enables Start.
 */
public interface TopicView {

    String getTitle();

    void setActionListener(TopicActionListener listener);

    interface TopicActionListener {
        void onValidChanged(boolean isValid);
    }
}
