package com.belrazo.binder.model.entity;

import android.text.TextUtils;

import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A binder (chat, meet or workspace): the object mObjectId.
 */
public class BinderInfo extends Entity {

    public BinderInfo() {
        super();
    }

    public BinderInfo(String binderId) {
        super(binderId);
    }

    /** A binder given by its id alone: the id is its object's id. */
    @Override
    public void setId(String id) {
        super.setId(id);
        if (mObjectId == null) mObjectId = id;
    }

    /** The binder's id: the id of its object. */
    @Override
    public String getId() {
        return mId != null ? mId : mObjectId;
    }

    /** How many members the binder has. */
    public int getCount() {
        return getInt("total_members");
    }

    /** The binder's members, as the backend lists them now. */
    public List<Actor> getMembers() {
        List<Actor> members = new ArrayList<>();
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(mObjectId);
        req.addDataItem("property", "members");
        mSdk.sendRequest(req, (response, requestId) -> {
            JsonResponseData data = response.isSuccess() ? response.getData() : null;
            if (data == null) return;
            for (JsonResponseData item : data.getList("members")) {
                Actor actor = new Actor();
                actor.setObjectId(mObjectId);
                actor.setId(item.getString("id"));
                members.add(actor);
            }
        });
        return members;
    }

    /** The member who hosts the binder (a meet's host), or null. */
    public Actor getHost() {
        String host = getString("host");
        if (TextUtils.isEmpty(host)) return null;
        for (Actor actor : getMembers()) {
            if (host.equals(actor.getUserId())) return actor;
        }
        return null;
    }

    /** Whether the binder is in use (not made inactive). */
    public boolean isActive() {
        return !getBoolean("is_inactive");
    }

    /** Whether the binder is its owner's personal meeting room. */
    public boolean isPersonalRoom() {
        return getBoolean("is_personal_room");
    }

    /** The binder's name/value tags, as the backend lists them now. */
    public List<Tag> getTags() {
        List<Tag> tags = new ArrayList<>();
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(mObjectId);
        req.addDataItem("property", "tags");
        mSdk.sendRequest(req, (response, requestId) -> {
            JsonResponseData data = response.isSuccess() ? response.getData() : null;
            if (data == null) return;
            for (JsonResponseData item : data.getList("tags")) {
                Tag tag = new Tag();
                tag.setBinderId(mObjectId);
                tag.setId(item.getString("id"));
                tags.add(tag);
            }
        });
        return tags;
    }

    public boolean isPublic() {
        return getBoolean("is_public");
    }

    /** Whether only the org's own teams may be added. */
    public boolean isOrgTeamOnly() {
        return getBoolean("is_org_team_only");
    }

    /** Whether teams added to the binder are kept from their managers' removal. */
    public boolean isTeamProtected() {
        return getBoolean("is_team_protected");
    }

    /** The binder object itself. */
    public BinderInfo getBinderObject() {
        return this;
    }

    /** Every member, those invited and not joined included. */
    public List<Actor> getAllMembers() {
        return getMembers();
    }

    public List<Actor> getExternalMembers() {
        List<Actor> list = new ArrayList<>();
        for (Actor a : getMembers()) {
            if (a.isExternal()) list.add(a);
        }
        return list;
    }

    public List<Actor> getGuests() {
        List<Actor> list = new ArrayList<>();
        for (Actor a : getMembers()) {
            if (a.isGuest()) list.add(a);
        }
        return list;
    }

    /** The member who owns the binder, or null. */
    public Actor getOwner() {
        for (Actor a : getMembers()) {
            if (a.isOwner()) return a;
        }
        return null;
    }

    /** The members that a member search found the binder by: the search names the binder alone, so all of them. */
    public List<Actor> getMatchedMembers() {
        return getMembers();
    }

    /** Whether the meet starts with the host's video on. */
    public boolean isHostVideoOn() {
        return getBoolean("host_video_on");
    }

    /** Whether the meet starts with the participants' video on. */
    public boolean isParticipantVideoOn() {
        return getBoolean("participant_video_on");
    }

    /** Whether participants join the meet muted. */
    public boolean isMuteParticipantsOn() {
        return getBoolean("mute_participants_upon_entry");
    }

    /** The meet asks for its password (is_password_protected). */
    public boolean isMeetingEnabled() {
        return getBoolean("is_password_protected");
    }

    public String getMeetPassword() {
        return getString("password");
    }

    /** The signed-in user's board of this binder. */
    public UserBinder getUserBinder() {
        String userId = mSdk.getUserObjectId();
        return userId == null ? null : new UserBinder("UB_" + getObjectId(), userId);
    }

    /** The binder's members; without pending ones unless includePending. */
    public List<Actor> getMembers(boolean includePending) {
        List<Actor> members = new java.util.ArrayList<>();
        for (Actor member : getMembers()) {
            if (includePending || !member.isPending()) {
                members.add(member);
            }
        }
        return members;
    }

    /** The org the binder belongs to. */
    public String getOrgId() {
        return getString("org_id");
    }
}
