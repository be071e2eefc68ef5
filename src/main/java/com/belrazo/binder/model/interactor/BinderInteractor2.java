/*
 * Declares what a binder interactor offers: getters for binder state such as title, tags, member
 * count and settings, and operations that report results or completion through a Callback. Three
 * nested listener types carry change events, each attached and detached with its own add and
 * remove method. BinderCallback carries binder, member and page events, TagListener carries tag
 * changes, and BinderListener carries settings changes. EmptyCallback gives a no-op base for
 * BinderCallback.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderInfo;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.GroupMember;
import com.belrazo.binder.model.entity.GuestRole;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.OrgEntity;
import com.belrazo.binder.model.entity.Tag;
import com.belrazo.binder.model.entity.UserBinder;

import java.util.List;

import org.json.JSONObject;

public interface BinderInteractor2 {

    /**
     * The two-value load progress that getLoadState returns.
     */
    public enum LoadState {
        LOADING,
        LOAD_COMPLETE,
    }


    /**
     * Upgrade progress that getState returns; NONE is the third value beside the two upgrade
     * phases.
     */
    public enum UpgradeState {
        NONE,
        UPGRADING,
        UPGRADE_COMPLETED,
    }

    /**
     * Receives single-tag changes; registered through addTagListener and removed through
     * removeTagListener.
     */
    public static interface TagListener {

        public void onTagAdded(Tag tag);

        public void onTagUpdated(Tag tag);

        public void onTagRemoved(Tag tag);
    }


    /**
     * Get load state.
     * @return load state
     */
    public LoadState getLoadState();

    /**
     * Get binder ID
     * @param callback receives binder ID
     */
    public void getBinderId(Callback<String> callback);

    /**
     * Returns the role as a GuestRole; the String-valued role of a given user comes separately,
     * through getMemberRole's Callback.
     */
    public GuestRole getPermissions();

    /**
     * Get binder name.
     * @return binder name.
     */
    public String getTitle();

    public boolean isLoaded();

    /**
     * Registers a BinderCallback; subclassing EmptyCallback lets a caller override only the events
     * it needs.
     */
    public void addCallback(BinderCallback callback);

    public void removeCallback(BinderCallback callback);

    public void clearCache();

    public boolean isArchived();

    public UpgradeState getState();

    public void getMemberRole(String userId, Callback<String> callback);

    public String getLastMessage();

    public int getMemberCount();

    public void getMemberList(Callback<List<GroupMember>> callback);

    public String getDescription();

    public boolean isPublic();

    public boolean isOwner();

    public Tag findTag(String tagId);

    public List<Tag> getTags();

    public void addTagListener(TagListener listener);

    public void removeTagListener(TagListener listener);

    public int getUnreadCount();

    public Member getSettings();

    public UserBinder getCover();

    /**
     * @param listener
     */
    public void addListener(Entity.CompletionCallback listener);

    /**
     * @param listener
     */
    public void removeListener(Entity.CompletionCallback listener);

    public int getPageCount(Callback<Void> callback);

    public int getFileCount(Callback<Void> callback);

    /**
     * Set binder object.
     * @param binder
     */
    public void setBinder(BinderInfo binder);

    public void refreshBinder(Callback<Void> callback);

    public void release();

    /**
     * Set binder name.
     * @param binderId
     * @param title
     * @param callback
     */
    public void setTitle(String binderId, String title, Callback<Void> callback);

    public void setDescription(String binderId, String description, Callback<Void> callback);

    public void setCover(String coverAttachmentId, Callback<Void> callback);

    public void updateTag(Tag tag, String scope, Callback<Void> callback);

    public void updateBinderInfo(String name, String scope, String desc, String tagId, String imageId,
                            Callback<Void> callback);

    /**
     * Set binder id.
     * @param binderId
     */
    public void setBinderId(String binderId);

    /**
     * Load binder information.
     * @param binderId
     * @param callback
     */
    public void loadBinder(String binderId, Callback<BinderInfo> callback);

    public void release2();

    public void getOrgName(Callback<String> callback);

    public String getSubtitle();

    public String getOwnerId();

    public String getOrgId();

    public void getBinderName(Callback<String> callback);

    public void renameBinder(String binderId, String name, Callback<Void> callback);

    public void getShareLink(String binderId, Callback<String> callback);

    public void addBinderListener(BinderListener listener);

    public void removeBinderListener(BinderListener listener);

    /**
     * Invite members to binder.
     * @param binderId
     * @param invitees
     * @param message
     */
    public void inviteMember(String binderId, String invitees, String message, Callback<Void> callback);

    public void addMember(String binderId, String invitees, String options, Callback<Void> callback);

    /**
     * Update member information by binder.
     * @param binderId
     * @param member_id
     * @param options
     * @param note
     */
    public void updateMember(String binderId, String member_id, String options, String note, Callback<Void> callback);

    /**
     * Remove member from binder.
     * @param memberId
     */
    public void removeMember(String memberId, Callback<Void> callback);

    /**
     * Takes no binder id, like removeMember and deleteBinder, while archiveBinder and
     * unarchiveBinder take one explicitly.
     */
    public void leaveBinder(Callback<Void> callback);

    public void loadMember(String binderId, Callback<BinderInfo> callback);

    /**
     * Set member role.
     * @param member_id
     * @param role
     */
    public void setRole(String member_id, int role, Callback<Void> callback);

    public void setSortOrder(int order, Callback<Void> callback);

    public void setNotifyEnabled(boolean enabled, Callback<Void> callback);

    /**
     * Get binder owner info object.
     * @param binderId
     * @param callback
     */
    public void loadBinderInfo(String binderId, Callback<OrgEntity> callback);

    /**
     * archive the binder.
     * @param callback
     */
    public void archiveBinder(String binderId, Callback<Void> callback);

    /**
     * Delete binder.
     * @param callback
     */
    public void deleteBinder(Callback<Void> callback);

    public void unarchiveBinder(String binderId, Callback<Void> callback);


    /**
     * Get settings object.
     * @return JSON object.
     */
    public JSONObject toJson();

    /**
     * Binder lifecycle, member and page events. Every method except onBinderDeleted is abstract,
     * so an implementation must provide them all.
     */
    public static interface BinderCallback {
        public void onBinderLoaded();

        public void onBinderClosed();

        public void onBinderUpdated();

        public void onMemberAdded();

        public void onMemberRemoved();

        public void onPageAdded();

        public void onPageRemoved();

        public void onBinderChanged(BinderInfo binder);

        /**
         * The empty default body lets implementations such as EmptyCallback compile without
         * overriding this event.
         */
        default void onBinderDeleted() {
        }
    }

    /**
     * Declared inside an interface, so it is implicitly public and static and needs no enclosing
     * instance. Each of the eight abstract events has an empty body, and onBinderDeleted keeps the
     * interface default, so a subclass overrides only the events it handles.
     */
    public class EmptyCallback implements BinderCallback {
        @Override
        public void onBinderLoaded() {

        }

        @Override
        public void onBinderClosed() {

        }

        @Override
        public void onBinderUpdated() {

        }

        @Override
        public void onMemberAdded() {

        }

        @Override
        public void onMemberRemoved() {

        }

        @Override
        public void onPageAdded() {

        }

        @Override
        public void onPageRemoved() {

        }

        @Override
        public void onBinderChanged(BinderInfo binder) {

        }
    }

    /**
     * Single-method listener for settings changes, registered through addBinderListener; the
     * Member it receives is the same type getSettings returns.
     */
    public static interface BinderListener {
        /**
         * @param settings
         */
        public void onSettingsChanged(Member settings);
    }
}
