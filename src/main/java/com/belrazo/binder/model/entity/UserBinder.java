/*
 * Presents one entry of the signed-in user's binder list, reading each property through the Entity
 * getters and sending requests through the inherited SDK client mSdk. Board id, inner board id and
 * meet flag are cached on first read whatever the setting, and clearCache keeps them. The plain
 * Boolean and Integer fields are also cached once, and nothing here resets them. Most meet values
 * are cached only while setCacheEnabled(true) holds, and clearCache empties them. Tag-based flags
 * each call getTags, which asks for the inner board's tags; transaction lists are fetched the same
 * way. Inner board, category and meet record objects are reused while their id stays the same.
 */
package com.belrazo.binder.model.entity;

import android.support.v4.util.ArraySet;
import android.text.TextUtils;

import com.belrazo.binder.common.PropertyRequestCallback;
import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.binder.model.interactor.SessionManager;
import com.belrazo.isdk.SdkClient;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.lang3.StringUtils;

public class UserBinder extends Entity {
    /**
     * Log tag used by markAsReadWithKeep.
     */
    private final static String LOG_TAG = "p0";

    /**
     * if enabled, some key property fields are cached.
     * cache may be outdated.
     */
    private boolean cacheEnabled = false;

    /**
     * Filled on first read whether or not cacheEnabled is set, and clearCache does not reset them;
     * setBoardId and setInnerBoardId write them directly, so later reads return the set value
     * instead of the property.
     */
    private AtomicReference<String> boardIdCache = new AtomicReference<>();
    private AtomicReference<String> innerBoardIdCache = new AtomicReference<>();
    /**
     * Also filled on first isMeet read regardless of cacheEnabled and kept by clearCache;
     * setMeetFlag may overwrite it, and setting null makes the next isMeet read the property
     * again.
     */
    private AtomicReference<Boolean> meetFlagCache = new AtomicReference<>();
    /**
     * From here to membersCache, except meetSessionKeyCache, the getters fill these only while
     * cacheEnabled is true; clearCache sets every one back to null so the next read takes the
     * property again.
     */
    private AtomicReference<Long> lastFeedTimestampCache = new AtomicReference<>();
    private AtomicReference<String> meetTopicCache = new AtomicReference<>();
    private AtomicReference<Boolean> meetStartedCache = new AtomicReference<>();
    private AtomicReference<Boolean> meetEndedCache = new AtomicReference<>();
    private AtomicReference<Long> meetStartTimeCache = new AtomicReference<>();
    private AtomicReference<Long> meetEndTimeCache = new AtomicReference<>();
    private AtomicReference<Long> scheduledStartTimeCache = new AtomicReference<>();
    private AtomicReference<Long> scheduledEndTimeCache = new AtomicReference<>();
    private AtomicReference<Actor> hostCache = new AtomicReference<>();
    /**
     * Filled on the first getMeetSessionKey read even with caching off, but clearCache still
     * resets it.
     */
    private AtomicReference<String> meetSessionKeyCache = new AtomicReference<>();
    private AtomicReference<Integer> totalMembersCache = new AtomicReference<>();
    private AtomicReference<List<Actor>> membersCache = new AtomicReference<>();

    /**
     * Each flag is read from its property on first use and kept for the object's life; no method
     * here clears them, so later property changes are not seen through these getters.
     */
    private Boolean isSubscriptionCache;
    private Boolean isSrCache;
    private Boolean isLocalCache;
    private Boolean isTransactionCache;
    private Boolean isConversationCache;
    private Boolean isRelationCache;
    private Boolean isAcdCache;
    private Integer socialTypeCache;

    /**
     * Set when a cover upload starts and reset when its response arrives. While it is set,
     * uploadCover does nothing.
     */
    private String pendingCoverPath;
    /**
     * Reused by getCategory while the stored category id stays the same.
     */
    private Category category;
    /**
     * Reused by getInnerBoard while its binder id matches the inner board id.
     */
    private MeetingEntity innerBoardCache;
    /**
     * Reused by getMeetRecord while the record id read from the client stays the same.
     */
    private MeetRecord meetRecordCache;


    public int getAccessType() {
        return super.getInt("access_type");
    }
    public boolean hasUserReminderInterval() {
        return getBoolean("has_user_reminder_interval");
    }

    public long getInactiveTime() {
        return getLong("inactive_time");
    }

    public String getExdate() {
        return super.getString("exdate");
    }

    public boolean isRecurringMeet() {
        return getBoolean("is_recurring_meet");
    }

    public boolean hasMeetReminderInterval() {
        return getBoolean("has_meet_reminder_interval");
    }

    public String getRrule() {
        return super.getString("rrule");
    }

    public String getAgenda() {
        return super.getString("meet_agenda");
    }

    public long getAcdSrStatus() {
        return getLong("acd_sr_status");
    }

    /**
     * Reads the property as an int and widens it; getRoutingChannelId reads the same key as a
     * string.
     */
    public long getRoutingChannel() {
        return getInt("routing_channel");
    }

    /**
     * Sends a RETRIEVE_LIST request for the inner board's "tags" property and returns the list
     * that the response handler adds to: one Tag per returned id, with the inner board id as its
     * binder id. A failed reply or missing data adds nothing. Each tag-based flag below calls
     * this, so each sends its own request.
     */
    public List<Tag> getTags() {
        List<Tag> tags = new ArrayList<>();

        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        req.setRequestId(UUID.randomUUID().toString());
        final String workspaceId = getInnerBoardId();
        req.setObjectId(workspaceId);
        req.addDataItem("property", "tags");
        mSdk.sendRequest(req, new SdkClient.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                if (response.isSuccess()) {
                    JsonResponseData data = response.getData();
                    if (data != null) {
                        final List<JsonResponseData> tagDatas = data.getList("tags");
                        if (tagDatas != null) {
                            for (JsonResponseData td : tagDatas) {
                                String tagId = td.getString("id");
                                Tag tag = new Tag();
                                tag.setId(tagId);
                                tag.setBinderId(workspaceId);
                                tags.add(tag);
                            }
                        }
                    }
                }
            }
        });
        return tags;
    }

    /**
     * Cached on first call; isSr, isAcd, isConversation, isRelation, isLocal and isTransaction
     * follow the same pattern.
     */
    public boolean isSubscription() {
        if (isSubscriptionCache == null) {
            isSubscriptionCache = getBoolean("is_subscription");
        }
        return isSubscriptionCache;
    }

    public boolean isSr() {
        if (isSrCache == null) {
            isSrCache = getBoolean("is_sr");
        }
        return isSrCache;
    }

    public boolean isAcd() {
        if (isAcdCache == null) {
            isAcdCache = getBoolean("is_acd");
        }
        return isAcdCache;
    }

    public boolean isConversation() {
        if (isConversationCache == null) {
            isConversationCache = getBoolean("isconversation");
        }
        return isConversationCache;
    }

    public boolean isRelation() {
        if (isRelationCache == null) {
            isRelationCache = getBoolean("is_relation");
        }
        return isRelationCache;
    }

    /**
     * Returns a Category for the stored id, building a new one only when the id differs from the
     * cached one, and clears the cache and returns null when the id is empty.
     */
    public Category getCategory() {
        String catId = super.getString("category");
        if (!StringUtils.isEmpty(catId)) {
            if (category == null || !StringUtils.equals(category.getId(), catId)) {
                category = new Category();
                category.setId(catId);
                category.setBinderId(mObjectId);
            }
        } else {
            category = null;
        }
        return category;
    }

    public long getDismissedTime() {
        return getLong("dismissed_time");
    }

    public boolean isExternal() {
        // True only when the session allows external binders and this binder's property marks it
        // external.
        return SessionManager.getInstance().isExternalEnabled() && super.getBoolean("is_external");
    }

    public boolean isLocal() {
        if (isLocalCache == null) {
            isLocalCache = getBoolean("is_local");
        }
        return isLocalCache;
    }

    public String getMeetOriginalBoardId() {
        return super.getString("meet_original_board_id");
    }

    public int getStatus() {
        return super.getInt("status");
    }

    /**
     * With caching off the property is read on each call; with it on, the first value is kept
     * until clearCache or setCacheEnabled runs. The other meet-time and meet-topic getters follow
     * the same rule.
     */
    public boolean isMeetStarted() {
        if(!cacheEnabled) {
            return super.getBoolean("is_meet_started");
        }

        if(meetStartedCache.get() == null) {
            meetStartedCache.set(super.getBoolean("is_meet_started"));
        }
        return meetStartedCache.get();
    }

    public long getBoardTotalSignatures() {
        return super.getLong("board_total_signatures");
    }

    public long getUpdatedTime() {
        return super.getLong("updated_time");
    }

    public boolean isJbhMeet() {
        return super.getBoolean("is_jbh_meet");
    }

    public long getCreatedTime() {
        return super.getLong("created_time");
    }

    public long getAccessedTime() {
        return super.getLong("accessed_time");
    }

    public boolean isOwner() {
        return super.getBoolean("is_owner");
    }

    /**
     * Inactive binders report 0 whatever the stored count, and the long property is cast to int.
     * For example a conversation with total_members 1 gives 0 even when feed_unread_count is 4.
     */
    public int getUnreadFeedCount() {
        if (isInactive()) {
            return 0;
        }
        return (int) super.getLong("feed_unread_count");
    }

    public boolean isExceptionMeet() {
        // is_exception_meet is consulted only for recurring meets, so a meet that is not recurring
        // gives false here.
        if (isRecurringMeet()) {
            return super.getBoolean("is_exception_meet");
        } else {
            return false;
        }
    }

    public boolean isPasswordProtected() {
        return getBoolean("is_password_protected");
    }

    /*
     * A UC meet is marked by an "API_MXCallFlag" tag whose value is "true".
     */
    public boolean isUCMeet() {
        // Keeps scanning past an API_MXCallFlag tag whose value is not "true", so a later tag with
        // that name can still match; hasMxCallFlag, by contrast, accepts any value.
        List<Tag> tags = getTags();
        if (tags != null) {
            for (Tag tag: tags) {
                if (tag != null && "API_MXCallFlag".equals(tag.getName())) {
                    if (Boolean.TRUE.toString().equals(tag.getValue())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public boolean hasPushNotificationLevel() {
        return super.getBoolean("has_push_notification_level");
    }

    public int getPushNotificationLevel() {
        return super.getInt("push_notification_level");
    }

    public boolean isBelrazoSocialSuspended() {
        // Decides on the first tag named API_BELRAZO_SOCIAL_SUSPENDED: the value "1" gives true,
        // any other value gives false, and later tags with that name are not examined.
        List<Tag> tags = getTags();
        if (tags != null) {
            for (Tag tag: tags) {
                if (tag != null && "API_BELRAZO_SOCIAL_SUSPENDED".equals(tag.getName())) {
                    return tag.getValue().equals("1");
                }
            }
        }
        return false;
    }

    public boolean isInactive() {
        // Either the stored flag, or a conversation with exactly one member; with caching on the
        // member count may come from totalMembersCache.
        return getBoolean("is_inactive") || (isConversation() && getTotalMembers() == 1);
    }

    public String getItemType() {
        return super.getString("item_type");
    }

    public String getItemId() {
        return super.getString("item_id");
    }

    /**
     * With an inner board id, returns a MeetingEntity bound to it and reuses it while the id
     * matches. With an empty id a fresh unbound MeetingEntity is made and cached on every call, so
     * the result is never null.
     */
    public MeetingEntity getInnerBoard() {
        String innerBoardId = getInnerBoardId();
        if (StringUtils.isNotEmpty(innerBoardId)) {
            if (innerBoardCache == null || !StringUtils.equals(innerBoardCache.getBinderId(), innerBoardId)) {
                innerBoardCache = new MeetingEntity();
                innerBoardCache.setBinderId(innerBoardId);
            }
        }
        else {
            innerBoardCache = new MeetingEntity();
        }
        return innerBoardCache;
    }

    public boolean isInbox() {
        return super.getBoolean("is_inbox");
    }

    public int getTotalTodos() {
        return (int)super.getLong("total_todos");
    }

    public int getTotalOpenTodos() {
        return (int)super.getLong("total_open_todos");
    }

    public boolean isOrgPublicBoard() {
        return super.getBoolean("is_org_public_board");
    }

    public String getBoardId() {
        // A null property leaves the cache null, so the property is read again on the next call.
        if (boardIdCache.get() == null) {
            boardIdCache.set(super.getString("board_id"));
        }
        return boardIdCache.get();
    }
    public long getFeedSequence() {
        return super.getLong("feed_sequence");
    }

    public long getLastModifiedTime() {
        return getLong("last_modified_time");
    }

    public String getMeetSessionKey() {
        if (meetSessionKeyCache.get() == null) {
            meetSessionKeyCache.set(super.getString("meet_session_key"));
        }
        return meetSessionKeyCache.get();
    }

    public long getLastFeedTimestamp() {
        if (!cacheEnabled) {
            return super.getLong("last_feed_timestamp");
        }

        if (lastFeedTimestampCache.get() == null) {
            lastFeedTimestampCache.set(super.getLong("last_feed_timestamp"));
        }
        return lastFeedTimestampCache.get();
    }

    /**
     * Members come from the inner board; with caching on, the first list fetched is kept until
     * clearCache, so getPeerUser and later calls see that same list.
     */
    public List<Actor> getMembers() {
        if(!cacheEnabled) {
            return getInnerBoard().getMembers();
        }
        if (membersCache.get() == null) {
            membersCache.set(getInnerBoard().getMembers());
        }
        return membersCache.get();
    }

    public int getSocialType() {
        if (socialTypeCache == null) {
            socialTypeCache = getInt("social_type");
        }
        return socialTypeCache;
    }

    public long getFirstUnreadFeedTimestamp() {
        return super.getLong("first_unread_feed_timestamp");
    }

    public boolean hasCover() {
        return super.getBoolean("has_cover");
    }

    public String getCoverPath() {
        return super.getString("cover_path");
    }

    /**
     * return meeting reminder interval.
     * @return -1 if not set.
     */
    public long getMeetReminderInterval() {
        if (hasMeetReminderInterval()) {
            return getLong("meet_reminder_interval");
        }
        return -1;
    }

    /**
     * return user reminder interval.
     * @return -1 if not set.
     */
    public long getUserReminderInterval() {
        if (hasUserReminderInterval()) {
            return getLong("user_reminder_interval");
        }
        return -1;
    }

    /**
     * @return user Reminder > meeting Reminder > -1
     */
    public long getReminderInterval() {
        // For example with no user interval and a meet interval of 900 the result is 900; when
        // both are set the user's interval wins.
        if (hasUserReminderInterval()) {
            return getUserReminderInterval();
        } else if (hasMeetReminderInterval()) {
            return getMeetReminderInterval();
        } else {
            return -1;
        }
    }

    public long getUserBoardWaitingSignatures() {
        return super.getLong("user_board_waiting_signatures");
    }

    public boolean isFavorite() {
        return super.getBoolean("is_favorite");
    }

    public long getEnabledTime() {
        return super.getLong("enabled_time");
    }

    public int getInnerBoardCount() {
        MeetingEntity innerBoard = getInnerBoard();
        return innerBoard != null ? innerBoard.getCount() : 0;
    }

    public String getName() {
        // For meets a non-empty topic wins over the "name" property; an empty topic, or a binder
        // that is not a meet, falls back to "name".
        if (isMeet()) {
            String name = getMeetTopic();
            if (!TextUtils.isEmpty(name)) {
                return name;
            }
        }

        return super.getString("name");
    }

    public String getMeetTopic() {
        if (!cacheEnabled) {
            return super.getString("meet_topic");
        }

        if (meetTopicCache.get() == null) {
            meetTopicCache.set(super.getString("meet_topic"));
        }
        return meetTopicCache.get();
    }

    /**
     * total_members is a long property cast to int; isInactive and getParticipantCount build on
     * this value.
     */
    public int getTotalMembers() {
        if (!cacheEnabled) {
            return (int) super.getLong("total_members");
        }

        if (totalMembersCache.get() == null) {
            totalMembersCache.set((int) super.getLong("total_members"));
        }
        return totalMembersCache.get();
    }

    public boolean isRegularBoard() {
        // Regular means none of meet, relation or inbox; the checks run in that order and stop at
        // the first true.
        return !isMeet() && !isRelation() && !isInbox();
    }

    public long getMeetStartTime() {
        if (!cacheEnabled) {
            return super.getLong("meet_start_time");
        }

        if (meetStartTimeCache.get() == null) {
            meetStartTimeCache.set(super.getLong("meet_start_time"));
        }
        return meetStartTimeCache.get();
    }

    public long getMeetEndTime() {
        if (!cacheEnabled) {
            return super.getLong("meet_end_time");
        }

        if (meetEndTimeCache.get() == null) {
            meetEndTimeCache.set(super.getLong("meet_end_time"));
        }
        return meetEndTimeCache.get();
    }

    public long getScheduledStartTime() {
        if (!cacheEnabled) {
            return super.getLong("scheduled_start_time");
        }

        if (scheduledStartTimeCache.get() == null) {
            scheduledStartTimeCache.set(super.getLong("scheduled_start_time"));
        }
        return scheduledStartTimeCache.get();
    }

    public long getScheduledEndTime() {
        if (!cacheEnabled) {
            return super.getLong("scheduled_end_time");
        }

        if (scheduledEndTimeCache.get() == null) {
            scheduledEndTimeCache.set(super.getLong("scheduled_end_time"));
        }
        return scheduledEndTimeCache.get();
    }

    public boolean isMeetEnded() {
        if (!cacheEnabled) {
            return super.getBoolean("is_meet_ended");
        }

        if (meetEndedCache.get() == null) {
            meetEndedCache.set(super.getBoolean("is_meet_ended"));
        }
        return meetEndedCache.get();
    }

    public Actor getHost() {
        // Same caching rule as the meet times; a null host is not kept, so with caching on it is
        // fetched again on the next call.
        if (!cacheEnabled) {
            return getInnerBoard().getHost();
        }

        if (hostCache.get() == null) {
            hostCache.set(getInnerBoard().getHost());
        };
        return hostCache.get();
    }

    public boolean isMeet() {
        if (meetFlagCache.get() == null) {
            meetFlagCache.set(super.getBoolean("is_meet"));
        }
        return meetFlagCache.get();
    }

    /*
     * transaction ----------------------------------------------------------------
     */
    public boolean isTransaction() {
        if (isTransactionCache == null) {
            isTransactionCache = getBoolean("is_transaction");
        }
        return isTransactionCache;
    }

    /**
     * Sends a RETRIEVE_LIST request for the inner board's transactions; the handler parses the
     * reply into BoardTransaction objects and adds them to an ArraySet, where
     * BoardTransaction.equals merges duplicates. The method returns a new ArrayList copied from
     * that set at return time, so it holds only the entries added before then. A failed reply is
     * only logged.
     */
    public List<BoardTransaction> retrieveTransactions() {
        final String tag = UserBinder.class.getSimpleName();
        final ArraySet<BoardTransaction> results = new ArraySet<>();
        final String workspaceId = getInnerBoardId();

        JsonRequest request = new JsonRequest("RETRIEVE_LIST");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(workspaceId);
        request.addDataItem("property", "transactions");
        Log.d(tag, "retrieveTransactions, req={}", request);
        mSdk.sendRequest(request, new SdkClient.ResponseHandler() {

            // Builds one transaction per entry id; a missing data object or list gives an empty
            // collection. The loop's update clause adds each transaction after the body creates
            // it.
            private Collection<BoardTransaction> parse(JsonResponseData apiData) {
                Collection<BoardTransaction> result = new ArrayList<>();
                if(apiData != null) {
                    List<JsonResponseData> transDatas = apiData.getList("transactions");
                    if(transDatas != null) {
                        JsonResponseData td;
                        BoardTransaction transaction;
                        String itemId;
                        for(Iterator<JsonResponseData> it = transDatas.iterator(); it.hasNext(); result.add(transaction)) {
                            td = it.next();
                            itemId = td.getString("id");
                            transaction = BoardTransaction.create(UserBinder.this, itemId);
                        }
                    }
                }
                return result;
            }

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if(response.isSuccess()) {
                    results.addAll(parse(response.getData()));
                    Log.d(tag, "retrieveTransactions, transactions={}", results.toArray());
                }
                else {
                    Log.w(tag, "retrieveTransactions failed, code={}, msg={}", Integer.valueOf(response.getErrorCode()), response.getErrorMessage());
                }
            }
        });
        return new ArrayList<>(results);
    }

    /*
     * meet recording ----------------------------------------------------------------
     */
    public MeetRecord getMeetRecord() {
        String workspaceId = getInnerBoardId();
        // Asks the client for the inner board's meet record id; an empty id clears the cached
        // record and returns null, and a changed id replaces it.
        String recordId = mSdk.getValue(workspaceId, "", "meet_record_resource");
        if (!StringUtils.isEmpty(recordId)) {
            if (meetRecordCache == null || !StringUtils.equals(meetRecordCache.getId(), recordId)) {
                meetRecordCache = new MeetRecord();
                meetRecordCache.setId(recordId);
                meetRecordCache.setBinderId(workspaceId);
            }
        } else {
            meetRecordCache = null;
        }
        return meetRecordCache;
    }


    /*
     * getters and setters
     */
    public void setInnerBoardId(String boardId) {
        // Overrides the cached inner board id; null makes the next getInnerBoardId read the
        // property again.
        innerBoardIdCache.set(boardId);
    }

    public String getInnerBoardId() {
        if (innerBoardIdCache.get() == null) {
            innerBoardIdCache.set(super.getString("inner_board_id"));
        }
        return innerBoardIdCache.get();
    }

    public void setBoardId(String binderId) {
        boardIdCache.set(binderId);
    }

    public void setMeetFlag(Boolean isMeet) {
        meetFlagCache.set(isMeet);
    }

    public void setLastFeedTimestamp(Long timestamp) {
        lastFeedTimestampCache.set(timestamp);
    }

    /**
     * True when any tag named API_host_video_on has the value "1"; the next two flags and
     * isMuteParticipantsUponEntry check their own tag names the same way.
     */
    public boolean isHostVideoOn() {
        List<Tag> tags = getTags();
        if(tags != null) {
            for(Iterator<Tag> it = tags.iterator(); it.hasNext();) {
                Tag tag = it.next();
                if(tag != null && "API_host_video_on".equals(tag.getName()) && tag.getValue().equals("1")) {
                    return true;
                }
            }
        }

        return false;
    }

    public boolean isParticipantVideoOn() {
        List<Tag> tags = getTags();
        if(tags != null) {
            for(Iterator<Tag> it = tags.iterator(); it.hasNext();) {
                Tag tag = it.next();
                if(tag != null && "API_participant_video_on".equals(tag.getName()) && tag.getValue().equals("1")) {
                    return true;
                }
            }
        }

        return false;
    }

    public boolean isAllVideoOn() {
        List<Tag> tags = getTags();
        if(tags != null) {
            for(Iterator<Tag> it = tags.iterator(); it.hasNext();) {
                Tag tag = it.next();
                if(tag != null && "API_all_video_on".equals(tag.getName()) && tag.getValue().equals("1")) {
                    return true;
                }
            }
        }

        return false;
    }

    public boolean isMuteParticipantsUponEntry() {
        List<Tag> tags = getTags();
        if(tags != null) {
            for(Iterator<Tag> it = tags.iterator(); it.hasNext();) {
                Tag tag = it.next();
                if(tag != null && "API_mute_participants_upon_entry".equals(tag.getName()) && tag.getValue().equals("1")) {
                    return true;
                }
            }
        }

        return false;
    }

    public boolean isHostJoined() {
        return getBoolean("is_host_joined");
    }

    public String getMeetTimezone() {
        return super.getString("meet_timezone");
    }

    public boolean hasMxCallFlag() {
        // Only the presence of the tag counts here, whatever its value.
        List<Tag> tags = getTags();
        if(tags != null) {
            for(Iterator<Tag> it = tags.iterator(); it.hasNext();) {
                Tag tag = it.next();
                if(tag != null && "API_MXCallFlag".equals(tag.getName())) {
                    return true;
                }
            }
        }

        return false;
    }



    /*
     * other operations ------------------------------------------------------
     */
    public String getMeetUrl() //meet info
    {
        return super.getString("meet_url");
    }

    public String getPassword() {
        return getString("password");
    }

    public int getRsvpStatus() {
        return getInt("rsvp_status");
    }

    /**
     * @return the RSVP status that ignores dismissal if ignoreDismiss = true;
     *   otherwise the current RSVP status.
     */
    public int getEffectiveRsvpStatus(boolean ignoreDismiss) {
        if(ignoreDismiss) {
            return getInt("rsvp_status_ignore_dismiss");
        }

        return getRsvpStatus();
    }

    public void markAsRead(final Callback<Void> callback) {
        // Clears the badge without keeping the unread feed timestamp.
        markAsReadWithKeep(false, callback);
    }

    /**
     * Clears the unread badge; 'keepUnreadCount' is sent as 'keep_unread_feed_timestamp'.
     * @param keepUnreadCount
     * @param callback
     */
    public void markAsReadWithKeep(boolean keepUnreadCount, final Callback<Void> callback) {
        // Org public boards are handed to UserBinderHelper with the same arguments, and no request
        // is sent from here.
        if (isOrgPublicBoard()) {
            UserBinderHelper.get(this).markAsReadWithKeep(keepUnreadCount, callback);
            return;
        }

        // The request targets mObjectId with mId as the userboard id; on a reply a non-null
        // callback gets onCompleted(null) for SUCCESS and otherwise the reply's error code and
        // message.
        JsonRequest req = new JsonRequest("USER_CLEAR_USERBOARD_UNREAD_BADGE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(mObjectId);
        req.addDataItem("userboard_id", mId);
        req.addDataItem("keep_unread_feed_timestamp", keepUnreadCount);

        Log.d(LOG_TAG, "markAsRead(), req={}", req);

        mSdk.sendRequest(req, new SdkClient.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                if (response.getType() == JsonResponse.Type.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                    }
                }
            }
        });
    }

    @Override
    public String toString() {
        // Calling getBoardId here may fill the board id cache as a side effect.
        return "UserBinder{" +
                "mItemId='" + mId + '\'' +
                ", mBinderId='" + getBoardId() + '\'' +
                '}';
    }

    /**
     * if cache enabled, some mutable properties are cached to make consistent view of UI.
     * The cache is cleared whenever caching is enabled or disabled.
     * @param enabled
     */
    public void setCacheEnabled(boolean enabled) {
        cacheEnabled = enabled;
        clearCache();
    }

    /**
     * Resets only the meet-related caches; board id, inner board id, meet flag and the plain
     * Boolean and Integer caches keep their values.
     */
    public void clearCache() {
        lastFeedTimestampCache.set(null);
        meetTopicCache.set(null);
        meetStartedCache.set(null);
        meetEndedCache.set(null);
        meetStartTimeCache.set(null);
        meetEndTimeCache.set(null);
        scheduledStartTimeCache.set(null);
        scheduledEndTimeCache.set(null);
        hostCache.set(null);
        meetSessionKeyCache.set(null);
        totalMembersCache.set(null);
        membersCache.set(null);
    }

    public UserBinder() {
        super();
    }

    public UserBinder(String itemId, String binderId) {
        super(itemId, binderId);
    }

    /**
     * A call made while an upload is pending returns at once and never invokes the callback.
     */
    public void uploadCover(final CompletionCallback callback) {
        if(StringUtils.isEmpty(this.pendingCoverPath)) {
            // A random UUID is written as the cover path. The property write is sent with a
            // callback that clears the pending path when it answers.
            this.pendingCoverPath = UUID.randomUUID().toString();
            super.setString("cover_path", this.pendingCoverPath, new PropertyRequestCallback("cover_path", callback) {
                @Override
                public void onResponse(JsonResponse resp, String reqId) {
                    super.onResponse(resp, reqId);
                    // The upload is over either way, so the pending path is cleared and a later
                    // call can upload again.
                    pendingCoverPath = null;
                }
            });
        }

    }

    public UserBinder createRecurrentCopy() {
        // Builds a bare binder that shares this object id and takes its id from
        // "original_recurrent_meet_userboard"; no other property is copied here.
        UserBinder binder = new UserBinder();
        binder.setObjectId(this.getObjectId());
        binder.setId(this.getString("original_recurrent_meet_userboard"));
        return binder;
    }

    /** The number of people in the meet. */
    public long getParticipantCount() {
        // Same value as getTotalMembers, widened to long, so it follows the cache setting.
        return getTotalMembers();
    }

    /** The scheduled length of the meet in milliseconds, 0 when it has no schedule. */
    public long getDuration() {
        // For example a start of 1000 and an end of 4600 give 3600; a start of 0, or an end not
        // after the start, gives 0.
        long start = getScheduledStartTime();
        long end = getScheduledEndTime();
        return start > 0 && end > start ? end - start : 0;
    }

    /** Whether the binder is a live chat (an ACD binder routed to a channel). */
    public boolean isLiveChat() {
        return isAcd();
    }

    public String getRoutingChannelId() {
        return getString("routing_channel");
    }

    /** Another name for {@link #isSr()}, which MepClientHelper uses. */
    public boolean isServiceRequest() {
        return isSr();
    }

    /** The transactions of the binder, in list order. */
    public List<BoardTransaction> getTransactions() {
        // Unlike retrieveTransactions, this sends the request with no handler and reads the
        // response that sendRequest returns, so the list is complete on return, keeps the reply's
        // order and keeps duplicates. A failed reply or missing list gives an empty list.
        List<BoardTransaction> transactions = new ArrayList<>();
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(getInnerBoardId());
        req.addDataItem("property", "transactions");
        JsonResponse response = mSdk.sendRequest(req, null);
        List<JsonResponseData> items = response.isSuccess() && response.getData() != null
                ? response.getData().getList("transactions") : null;
        if (items != null) {
            for (JsonResponseData item : items) {
                transactions.add(BoardTransaction.create(this, item.getString("id")));
            }
        }
        return transactions;
    }

    public boolean isArchived() {
        return getBoolean("is_archived");
    }

    /** Whether the user may only read the binder (a viewer). */
    public boolean isReadOnly() {
        return getBoolean("is_read_only");
    }

    /** Whether the binder belongs to a team rather than to people. */
    public boolean isTeamBinder() {
        return getBoolean("is_team_binder");
    }

    /** The binder as a member list: who belongs to it. */
    public BinderInfo getBinderInfo() {
        // Builds a new BinderInfo from the board id on each call.
        return new BinderInfo(getBoardId());
    }

    /** Whether the signed-in user hosts this meet. */
    public boolean isHost() {
        // False when there is no host or no signed-in user; otherwise the user ids are compared
        // with TextUtils.equals, which also treats two null ids as equal.
        Actor host = getHost();
        Member me = SessionManager.getInstance().getCurrentUser();
        return host != null && me != null && TextUtils.equals(host.getUserId(), me.getUserId());
    }

    /** The flags of the user's invitation to this meet; 0 when none was sent. */
    public int getInvitationFlags() {
        return getInt("rsvp_flags");
    }

    /** The binder's members; without pending ones unless includePending. */
    public List<Actor> getMembers(boolean includePending) {
        // Goes to the inner board on every call and bypasses the members cache that getMembers()
        // uses.
        return getInnerBoard().getMembers(includePending);
    }

    /** The signed-in user may add and remove the binder's members: its owner may. */
    public boolean canManageMembers() {
        return isOwner();
    }

    /** The other member of a one-to-one binder; null when there is none. */
    public Actor getPeerUser() {
        // Returns the first member not marked as the current user, in list order; with caching on
        // this is the cached list. A binder whose only member is the current user gives null.
        for (Actor member : getMembers()) {
            if (!member.isMyself()) {
                return member;
            }
        }
        return null;
    }

    /** An occurrence of a recurring meet that stands on its own (an exception meet). */
    public boolean isRecurringInstance() {
        return isExceptionMeet();
    }

    /** The user's board of the recurring meet that an occurrence belongs to ("original_meet_id"); this meet when none is stored. */
    public UserBinder getOriginalMeet() {
        // Only a null id counts as missing; any other value, even an empty one, yields a new bare
        // binder with that id and this object id.
        String id = getString("original_meet_id");
        if (id == null) {
            return this;
        }
        UserBinder series = new UserBinder();
        series.setId(id);
        series.setObjectId(getObjectId());
        return series;
    }

    /** The binder's owner turned adding files off. */
    public boolean isAddFileDisabled() {
        return getBoolean("is_file_disabled");
    }

    /** The binder's owner turned to-dos off. */
    public boolean isTodoDisabled() {
        return getBoolean("is_todo_disabled");
    }

    /**
     * The binder this entry of the user's binder list is for (its board_id), as the screens that
     * hold a UserBinder mean it; an entry built from a binder id alone has that id.
     */
    @Override
    public String getBinderId() {
        // A null mId skips the board id lookup, so getBoardId fills no cache for such entries; a
        // null board_id also falls back to the Entity's binder id.
        String boardId = mId == null ? null : getBoardId();
        return boardId != null ? boardId : super.getBinderId();
    }
}
