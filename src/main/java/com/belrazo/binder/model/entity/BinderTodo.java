package com.belrazo.binder.model.entity;

/**
 * A to-do of a binder: item mId of the binder object.
 */
public class BinderTodo extends Todo {

    /** The to-do's number within its binder. */
    public long getTodoId() {
        return getLong("sequence");
    }

    public boolean isCompleted() {
        return getBoolean("is_complete");
    }

    /** The to-do as events about it carry it: its number, which the overview lists match on. */
    public long getTodoObject() {
        return getTodoId();
    }

    /** The number of the board the to-do belongs to ("board_id"). */
    public long getBoardId() {
        return getLong("board_id");
    }

    /** The number of the to-do's feed in the binder ("sequence"). */
    public long getSequence() {
        return getTodoId();
    }

    /** Who may complete it, as the detail screen reads it: 10 internal users, 20 the assignee. */
    public int getOwnerType() {
        return getCompletableType();
    }

    /** 10 while open, 20 once completed. */
    public int getStatus() {
        return isCompleted() ? 20 : 10;
    }

    /** Who may edit it: 0 anyone, 10 internal users only. */
    public int getEditLockType() {
        return getEditableType();
    }

    /** Locked for editing by internal users, and the signed-in user is none. */
    public boolean isReadOnly() {
        return getEditLockType() == 10 && !com.belrazo.binder.model.interactor.SessionManager.getInstance().getCurrentUser().isInternalUser();
    }

    public long getUpdatedTime() {
        return getLong("updated_time");
    }

    /** The pin of the to-do in its conversation; empty when it is not pinned. */
    public String getPinId() {
        return getString("pin");
    }

    /** Where the to-do came from (a file or a message), as its creator named it. */
    public String getSource() {
        return getString("source");
    }

    /** The binder member who created the to-do; null when unknown. */
    public Assignee getCreator() {
        String userId = getString("creator_id");
        if (userId == null) return null;
        return memberOfUser(userId);
    }

    /** The feed that told of the to-do's creation; null when it is gone. */
    public FeedMessage getFeedMessage() {
        for (String id : listIds(mObjectId, mId, "todo_activities")) {
            if ("TODO_CREATE".equals(mSdk.getValue(mObjectId, id, "action"))) {
                FeedMessage feed = new FeedMessage();
                feed.setObjectId(mObjectId);
                feed.setId(id);
                return feed;
            }
        }
        return null;
    }

    /** The binder the to-do is in. */
    public String getParentBinderId() {
        return getBinderId();
    }
}
