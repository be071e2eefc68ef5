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
    public void addObjectListener(ObjectListener listener);

    /**
     * Counterpart to addObjectListener setup.
     */
    public void cleanup();

    /**
     * Results arrive as a Collection, not a List.
     */
    public void listFavoriteObjects(Callback<Collection<UserBinder>> callback);

    // list objects under current binder by offset and limit.
    public void listObjects(long offest, long limit, Callback<Collection<UserBinder>> callback);

    /**
     * Completion only, with no resulting object. Use retrieveObject to get the object.
     */
    public void createObject(UserBinder object, Callback<Void> callback);

    /**
     * The retrieved object is delivered through the callback.
     */
    public void retrieveObject(UserBinder object, Callback<UserBinder> callback);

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
    public void shareObject(UserBinder object, String email, InviteesVO invitees, boolean permission, boolean addMe, String message, Callback<Void> callback);

    /**
     * Unshare a object
     *
     * @param object The object
     */
    public void unshareObject(UserBinder object, Callback<Void> callback);

    /**
     * Lock a binder object
     * @param object
     */
    public void lockObject(UserBinder object, Callback<Void> callback);

    /**
     * Invite someone to a object
     *
     * @param binder         The object
     * @param email          Email address of the invitee
     * @param invitees       The invite info VO
     */
    public void inviteToObject(UserBinder binder, String email, InviteesVO invitees, Callback<Void> callback);

    /**
     * Import an object to current binder
     *
     * @param name       Object name
     * @param desc       Object description
     * @param favorite   Whether to mark object as favorite
     * @param creatorId  Creator id
     * @param createdAt  Created date
     */
    public void importObject(String url, long starttime, long endtime, String name, String desc, String text, boolean favorite, String creatorId, long createdAt, Map<String, String> params, Callback<UserBinder> callback);

    /**
     * Update binder object information
     *
     * @param favorite
     * @param name
     * @param applyForAll  apply the updates to all objects
     */
    public void updateObjectDetails(UserBinder object, String title, String name, long starttime, long endtime, String desc, String content, boolean favorite,
                                    String ownerId, String grant, boolean applyForAll, boolean status_updated, boolean mentioned,boolean assigned_updated, Long sortOrder, boolean binder_cover, Callback<UserBinder> callback);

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
    public void updateObject(UserBinder object, String title, long starttime, long endtime, String desc, String content, boolean favorite,
                             String ownerId, String grant, Long sortOrder, Callback<UserBinder> callback);

    /**
     * Takes only the object. Unlike updateObject, there is no flag parameter to set or clear.
     */
    public void favoriteObject(UserBinder object, Callback<Void> callback);

    /**
     * The separate deleteObjectPermanently and restoreObject methods exist alongside this one.
     */
    public void deleteObject(UserBinder object, Callback<Void> callback);

    /**
     * Distinct from deleteObject; choose deliberately.
     */
    public void deleteObjectPermanently(UserBinder object, Callback<Void> callback);

    /**
     * recovery a deleted object
     *
     * @param object UserBinder
     */
    public void restoreObject(UserBinder object, Callback<Void> callback);

    /**
     * Move object from one position to another
     *
     * @param object
     * @param beforeId
     */
    public void moveObject(UserBinder object, long beforeId, Callback<Void> callback);
}
