package com.belrazo.mepsdk.meet;

import com.belrazo.binder.model.entity.Actor;
import com.belrazo.binder.model.entity.UserBinder;

import java.util.List;

/**
 * A chat row of the timeline: its binder, last activity and unread count, and the members that a
 * member search matched. Without showInfo the row skips the binder's details.
 */
public class ChatWrapper extends MeetBase {
    private final boolean showInfo;
    private List<Actor> members;
    private List<Actor> matchedMembers;

    private ChatWrapper(UserBinder userBinder, boolean showInfo) {
        super(userBinder);
        this.showInfo = showInfo;
    }

    static ChatWrapper create(UserBinder userBinder, boolean showInfo) {
        return new ChatWrapper(userBinder, showInfo);
    }

    long getLastActivityTime() {
        return userBinder.getLastFeedTimestamp();
    }

    int getUnreadCount() {
        return showInfo ? userBinder.getUnreadFeedCount() : 0;
    }

    void setMembers(List<Actor> members) {
        this.members = members;
    }

    void setMatchedMembers(List<Actor> matchedMembers) {
        this.matchedMembers = matchedMembers;
    }

    List<Actor> getMatchedMembers() {
        return matchedMembers;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }
}
