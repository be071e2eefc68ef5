// Stand-in for the meeting media engine (com.belrazo.meetsdk): a plain in-memory engine that keeps
// each session's state and calls back, so that the project's code runs.
package com.belrazo.meetsdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The chat of a meet: the messages, kept in order, and the listener that hears changes. */
public class MeetChat {
    public interface Listener {
        void onMessagesRemoved(MeetChat meetChat, List<MeetChatMessage> list);

        void onMessagesAdded(MeetChat meetChat, List<MeetChatMessage> list);
    }

    private final Listener listener;
    private final List<MeetChatMessage> messages = new ArrayList<>();

    public MeetChat(Listener listener) {
        this.listener = listener;
    }

    public List<MeetChatMessage> getMessages() {
        return Collections.unmodifiableList(messages);
    }

    public void addMessage(MeetChatMessage message) {
        messages.add(message);
        if (listener != null) {
            List<MeetChatMessage> added = new ArrayList<>();
            added.add(message);
            listener.onMessagesAdded(this, added);
        }
    }

    public void removeMessage(MeetChatMessage message) {
        if (messages.remove(message) && listener != null) {
            List<MeetChatMessage> removed = new ArrayList<>();
            removed.add(message);
            listener.onMessagesRemoved(this, removed);
        }
    }
}
