package com.belrazo.mepsdk.meet;

import com.belrazo.binder.model.entity.UserBinder;

/**
 * The timeline's presenter: the user's chats and the meets worth showing now, member search, and
 * the actions on a chat or a meet.
 */
public interface TimelinePresenter {
    void setVisible(boolean visible);

    void attachView(TimelineView view);

    boolean isActive();

    void release();

    void cleanup();

    /** newQuery false starts a search; true asks for its next page. */
    void search(String constraint, boolean newQuery);

    void filterConversations(String key);

    /** Marks the chat read. */
    void showChat(ChatWrapper chat);

    /** Accepts the meet. */
    void showMeet(MeetWrapper meet);

    /** Unstars the chat. */
    void removeChat(ChatWrapper chat);

    void deleteMeet(MeetWrapper meet);

    /** Stars the chat. */
    void updateChat(ChatWrapper chat);

    /** Starts the meet. */
    void updateMeet(MeetWrapper meet);

    /** Declines the meet. */
    void showMeetInfo(MeetWrapper meet);

    void joinMeet(UserBinder meet);

    /** Sets the meet's reminder to the given time. */
    void updateMeetTime(MeetWrapper meet, long newTimeInMillis);

    /** Joins the audio call of the binder's meet. */
    void updateConversation(UserBinder binder);
}
