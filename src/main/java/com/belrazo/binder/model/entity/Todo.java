package com.belrazo.binder.model.entity;

import android.text.TextUtils;

import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * An entry of a binder's to-do list: item mId of the binder object.
 */
public class Todo extends Entity {

    public String getName() {
        return getString("name");
    }

    public String getNote() {
        return getString("note");
    }

    public boolean isCompleted() {
        return getBoolean("is_complete");
    }

    /** Starred (flagged) by a member. */
    public boolean isStarred() {
        return getBoolean("is_favorite");
    }

    /** The due time in milliseconds; 0 when none is set. */
    public long getDueDate() {
        return getLong("due_time");
    }

    public long getReminderTime() {
        return getLong("reminder_time");
    }

    public long getCreatedTime() {
        return getLong("created_time");
    }

    /** The position the members gave the to-do on the board. */
    public double getCustomOrder() {
        String order = getString("order");
        return TextUtils.isEmpty(order) ? 0 : Double.parseDouble(order);
    }

    /** 0 anyone may edit, 10 internal users only. */
    public int getEditableType() {
        return getInt("editable_editor_type");
    }

    /** 0 anyone may complete, 10 internal users only, 20 the assignee only. */
    public int getCompletableType() {
        return getInt("completable_editor_type");
    }

    /** The binder member the to-do is assigned to; null when it is unassigned. */
    public Actor getAssignee() {
        String userId = getString("assignee_user_id");
        if (TextUtils.isEmpty(userId)) return null;
        return memberOfUser(userId);
    }

    /** The binder member that the user is; null when the user is no member. */
    protected Actor memberOfUser(String userId) {
        for (String id : listIds(mObjectId, null, "members")) {
            if (userId.equals(mSdk.getValue(mObjectId, id, "user_id"))) {
                Actor actor = new Actor();
                actor.setObjectId(mObjectId);
                actor.setId(id);
                return actor;
            }
        }
        return null;
    }

    /** The files and pages attached to the to-do. */
    public List<Attachment2> getAttachments() {
        List<Attachment2> attachments = new ArrayList<>();
        for (String id : listIds(mObjectId, mId, "todo_references")) {
            Attachment2 a = new Attachment2();
            a.setObjectId(mObjectId);
            a.setId(id);
            attachments.add(a);
        }
        return attachments;
    }

    public int getCommentCount() {
        int count = 0;
        for (String id : listIds(mObjectId, mId, "todo_activities")) {
            if ("TODO_COMMENT".equals(mSdk.getValue(mObjectId, id, "action"))) count++;
        }
        return count;
    }

    protected List<String> listIds(String objectId, String itemId, String property) {
        List<String> ids = new ArrayList<>();
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(objectId);
        req.setItemId(itemId);
        req.addDataItem("property", property);
        JsonResponse response = mSdk.sendRequest(req, null);
        if (response == null || !response.isSuccess() || response.getData() == null) return ids;
        for (JsonResponseData item : response.getData().getList(property)) ids.add(item.getString("id"));
        return ids;
    }
}
