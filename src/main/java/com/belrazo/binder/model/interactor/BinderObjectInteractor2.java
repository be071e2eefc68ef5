package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.InviteesVO;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Operations on objects inside a binder. Results arrive through Callback, and change notifications
 * arrive through ObjectListener.
 */
public interface BinderObjectInteractor2 {

    /**
     * Interface definition for receiving Binder object change notifications.
     */
    public interface ObjectListener {
        /**
         * Called when Binder objects were added.
         * @param userBinders
         */
        public void onObjectsAdded(List<UserBinder> userBinders);

        /**
         * Called when Binder objects were updated.
         * @param userBinders
         */
        public void onObjectsUpdated(List<UserBinder> userBinders);

        /**
         * Called when Binder objects were removed.
         * @param userBinders
         */
        public void onObjectsRemoved(List<UserBinder> userBinders);

    }

    /**
     * Add ObjectListener.
     *
     * @param listener ObjectListener
     */
    public void setObjectListener(ObjectListener listener);

    /**
     * Counterpart to addObjectListener setup.
     */
    public void cleanup();

    /**
     * Results arrive as a Collection, not a List.
     */
    public void subscribeMeets(Callback<Collection<UserBinder>> callback);

    // list objects under current binder by offset and limit.
    public void retrieveMeetList(long startTime, long endTime, Callback<Collection<UserBinder>> callback);

    /**
     * Completion only, with no resulting object. Use retrieveObject to get the object.
     */
    public void acceptMeet(UserBinder meet, Callback<Void> callback);

    /**
     * The retrieved object is delivered through the callback.
     */
    public void deleteMeet(UserBinder meet, Callback<UserBinder> callback);

    /**
     * Share a object to a specific email address with a customized share message
     *
     * @param invitees   The invitee info
     * @param email      Email address of the invitee
     * @param message    The customized share message
     * @param permission true if allow the invitee to remix or forward the object.
     * @param addMe      true if add current user to the object
     * @param object     The object
     */
    public void inviteToMeetWithOptions(UserBinder meet, String opt, InviteesVO invitees, boolean inviteDirectly, boolean silent, String projectName, Callback<Void> callback);

    /**
     * Unshare a object
     *
     * @param object The object
     */
    public void tentativeMeet(UserBinder meet, Callback<Void> callback);

    /**
     * Lock a binder object
     * @param object
     */
    public void tentativeMeetOccurrence(UserBinder meet, Callback<Void> callback);

    /**
     * Invite someone to a object
     *
     * @param binder         The object
     * @param email          Email address of the invitee
     * @param invitees       The invite info VO
     */
    public void inviteToMeet(UserBinder meet, String opt, InviteesVO invitees, Callback<Void> callback);

    /**
     * Import an object to current binder
     *
     * @param name       Object name
     * @param desc       Object description
     * @param favorite   Whether to mark object as favorite
     * @param creatorId  Creator id
     * @param createdAt  Created date
     */
    public void scheduleMeet(String topic, long startTime, long endTime, String timezone, String originalBoardId, String agenda, boolean autoRecording, String rrule, long reminder, Map<String, String> tags, Callback<UserBinder> callback);

    /**
     * Update binder object information
     *
     * @param favorite
     * @param name
     * @param applyForAll  apply the updates to all objects
     */
    public void updateMeet(UserBinder meet, String opt, String topic, long startTime, long endTime, String timezone, String agenda, boolean autoRecording,
                           String rrule, String exdate, boolean resetMemberStatus, boolean silent, boolean hostVideoOn, boolean participantVideoOn, Long reminderInterval, boolean muteParticipantsUponEntry, Callback<UserBinder> callback);

    /**
     * update object.
     * @param object
     * @param title
     * @param desc
     * @param content
     * @param favorite
     * @param ownerId
     * @param sortOrder
     * @param callback
     */
    public void editMeet(UserBinder meet, String opt, long startTime, long endTime, String timezone, String agenda, boolean recording,
                         String rrule, String exdate, Long reminderInterval, Callback<UserBinder> callback);

    /**
     * Takes only the object. Unlike updateObject, there is no flag parameter to set or clear.
     */
    public void updateDismissedTime(UserBinder meet, Callback<Void> callback);

    /**
     * The separate deleteObjectPermanently and restoreObject methods exist alongside this one.
     */
    public void declineMeet(UserBinder meet, Callback<Void> callback);

    /**
     * Distinct from deleteObject; choose deliberately.
     */
    public void declineMeetOccurrence(UserBinder meet, Callback<Void> callback);

    /**
     * recovery a deleted object
     *
     * @param object UserBinder
     */
    public void acceptMeetOccurrence(UserBinder meet, Callback<Void> callback);

    /**
     * Move object from one position to another
     *
     * @param object
     * @param beforeId
     */
    public void createMeetReminder(UserBinder meet, long reminder, Callback<Void> callback);
}
