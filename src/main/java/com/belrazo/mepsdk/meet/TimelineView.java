package com.belrazo.mepsdk.meet;

import android.os.Bundle;

import com.belrazo.sdk.meet.impl.MeetImpl;

import java.util.List;

/**
 * The timeline screen as its presenter (MeetListPresenter) drives it: chats and meets, search
 * results, progress and messages, and the meet or call opened.
 */
public interface TimelineView {
    void showProgress();

    void hideProgress();

    /** Whether the screen is showing and wants the timed refreshes of the meets. */
    boolean isLoading();

    void showItems(List<ChatWrapper> chats, List<MeetWrapper> meets);

    void setUnreadCount(int count);

    /** The chats whose titles match and those the server found, for a further page. */
    void showConversations(List<MeetBase> local, List<MeetBase> found);

    /** The chats whose titles match and those the server found, for a new search. */
    void showFilteredConversations(List<MeetBase> local, List<MeetBase> found);

    void showError(String message);

    /** Tells the user that an action went through (a string resource). */
    void setFilterCount(int messageResId);

    void onMeetStarted(String sessionKey);

    void showInfo(String message);

    /** Opens the call of the meet, with the call's extras. */
    void openMeet(MeetImpl meet, Bundle data);
}
