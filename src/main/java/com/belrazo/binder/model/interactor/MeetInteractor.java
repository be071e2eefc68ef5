/*
 * Turns meet operations into JSON requests sent through one SdkClient and hands the responses to
 * callbacks. Scheduling, editing, deleting, inviting, RSVP answers, reminders and dismissals each
 * build a request with a fresh random request id, then report success or the server's error code
 * and message. Meet lists arrive either through a one-off load or through a subscription. The
 * subscription's first response fills meetsById, and its later updates are sorted into added,
 * updated and removed batches for the ObjectListener. meetsById and subscriptionIds are shared by
 * all these paths, and cleanup removes the subscriptions. The shared instance from getInstance
 * also gates invites: requestInvite passes each invite to an InviteHandler and keeps the latest
 * request's responder pending so onSaveMeetFilesResult can settle it.
 */
package com.belrazo.binder.model.interactor;

import android.text.TextUtils;

import org.apache.commons.lang3.StringUtils;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.core.SdkFactory;
import com.belrazo.core.BelrazoCore;
import com.belrazo.isdk.SdkClient;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Interactor for scheduling, updating, inviting to and subscribing to meets.
 */
public class MeetInteractor implements BinderObjectInteractor2 {

    private static final String TAG = "z1";
    /**
     * Meet cache keyed by meet id. It is filled by subscription loads, by retrieveMeetList and by
     * ADD updates, and entries are removed by DELETE updates; no other method here changes it.
     */
    private Map<String, UserBinder> meetsById = new HashMap<>();
    /**
     * Ids registered by subscribeMeetsInRange, kept so that unsubscribeAll can remove each one
     * from the client.
     */
    private List<String> subscriptionIds = new ArrayList<>();
    /**
     * Receives the batches built by handleMeetsUpdate; while it is null, updates still change
     * meetsById but nobody is told.
     */
    private ObjectListener listener;
    private SdkClient client;

    public MeetInteractor() {
        // The client is read once here; getInstance replaces it on the shared instance at each
        // call.
        this.client = SdkFactory.getClient();
    }

    private void sendScheduleMeet(String topic, long startTime, long endTime, String timezone, String originalBoardId, String agenda, boolean autoRecording, String rrule, long reminder, Map<String, String> tags, SdkClient.ResponseHandler responseListener) {
        // Only zero is rejected for the times, so a negative start or end passes this check and is
        // then left out of the request by the checks below.
        if (StringUtils.isEmpty(topic) || startTime == 0 || endTime == 0) {
            throw new IllegalArgumentException("<topic>, <startTime> or <endTime> must be specified");
        }

        JsonRequest request = new JsonRequest("SCHEDULE_MEET");

        request.setRequestId(UUID.randomUUID().toString());
        request.addDataItem("topic", topic);
        request.addDataItem("timezone", timezone);
        // Empty or null board id and agenda are sent as empty strings rather than left out.
        request.addDataItem("original_board_id", StringUtils.isEmpty(originalBoardId) ? "" : originalBoardId);
        request.addDataItem("agenda", StringUtils.isEmpty(agenda) ? "" : agenda);
        // Every scheduled meet is sent with is_flexible set to true.
        request.addDataItem("is_flexible", Boolean.TRUE);
        if (startTime > 0) {
            request.addDataItem("scheduled_start_time", startTime);
        }
        if (endTime > 0) {
            request.addDataItem("scheduled_end_time", endTime);
        }
        // The reminder interval is always sent, even when it is 0, unlike in sendUpdateMeet where
        // a null interval is left out.
        request.addDataItem("reminder_interval", reminder);
        // The server receives auto recording as the string "1" or "0", not as a boolean.
        request.addDataItem("auto_recording", autoRecording ? "1" : "0");
        if (!StringUtils.isEmpty(rrule)) {
            request.addDataItem("rrule", rrule);
        }
        // Tags are sent as a list of key/value objects. For example {"a":"1","b":""} becomes
        // [{"key":"a","value":"1"}], because entries with an empty key or value are skipped. If
        // every entry is skipped, an empty list is still sent.
        if(tags != null && !tags.isEmpty()) {
            List<JSONObject> tagsList =  new ArrayList<>();
            try {
                for (Map.Entry<String, String> entry : tags.entrySet()) {
                    if(!TextUtils.isEmpty(entry.getKey()) && !TextUtils.isEmpty(entry.getValue())) {
                        JSONObject obj = new JSONObject();
                        obj.put("key", entry.getKey());
                        obj.put("value", entry.getValue());

                        tagsList.add(obj);
                    }
                }
            } catch (JSONException e) {
                // After a JSON error the loop stops, and the tags built up to that point are still
                // sent.
                e.printStackTrace();
            }

            request.addDataItem("tags", tagsList);
        }

        Log.d(TAG, "sendScheduleMeetRequest(), request={}", request);
        client.sendRequest(request, responseListener);
    }

    @Override
    public void cleanup() {
        // Only the subscriptions are removed; meetsById and the listener are kept.
        unsubscribeAll();
    }

    @Override
    public void setObjectListener(ObjectListener listener) {
        this.listener = listener;
    }

    private void unsubscribeAll() {
        if (subscriptionIds != null) {
            for (String subId : subscriptionIds) {
                client.removeSubscription(subId);
            }
            // Clearing the list after removal means a second cleanup sends no removals again.
            subscriptionIds.clear();
        }
    }

    public void subscribeMeetsInRange(long startTime, long endTime, final Callback<Collection<UserBinder>> callback) {
        // The range rule: startTime must not exceed endTime. For example (100, 0) throws, while
        // (0, 500) passes but sends no range, because the range is only added when both ends are
        // above 0.
        if (startTime > endTime) {
            throw new IllegalArgumentException("subscribeMeets(), <startTime> is greater than <endTime>");
        }
        String tid = UUID.randomUUID().toString();
        // The id is recorded before the subscription is added, so cleanup covers it even if the
        // request below fails.
        subscriptionIds.add(tid);

        client.addSubscription(tid, new SdkClient.SubscriptionHandler() {
            @Override
            public void onUpdate(JsonResponse response, String tid) {
                // Later pushes on this subscription go to handleMeetsUpdate, while the first
                // response goes to handleMeetsLoaded together with the caller's callback.
                handleMeetsUpdate(response);
            }

            @Override
            public void onResponse(JsonResponse response, String tid) {
                handleMeetsLoaded(response, callback);
            }
        });

        JsonRequest request = new JsonRequest("RETRIEVE_LIST");
        // The request uses the same id tid as the subscription registered above, and it is sent
        // with a null response handler.
        request.setRequestId(tid);
        request.setSubscribe(true);
        request.setObjectId(client.getUserObjectId());
        request.addDataItem("property", "meets");
        if (startTime > 0 && endTime > 0) {
            request.addParam("from_timestamp", startTime);
            request.addParam("to_timestamp", endTime);
        }
        Log.d(TAG, "subscribeMeets(), request={}", request);
        client.sendRequest(request, null);
    }

    @Override
    public void subscribeMeets(Callback<Collection<UserBinder>> callback) {
        // Zero for both ends subscribes to all meets with no time range.
        subscribeMeetsInRange(0, 0, callback);
    }

    @Override
    public void retrieveMeetList(long startTime, long endTime, final Callback<Collection<UserBinder>> callback) {
        JsonRequest request = new JsonRequest("USER_LOAD_DURATION_MEETINGS");

        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(client.getUserObjectId());
        if (startTime > 0 && endTime > 0) {
            // Unlike the subscription, which sends the range as params, this request puts the
            // range in its data items.
            request.addDataItem("from_timestamp", startTime);
            request.addDataItem("to_timestamp", endTime);
        }

        Log.d(TAG, "retrieveMeetList(), request={}", request);
        client.sendRequest(request, new SdkClient.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String tid) {
                if (response.getType() == JsonResponse.Type.SUCCESS) {
                    List<UserBinder> resList = new ArrayList<>();
                    List<JsonResponseData> meetsData = response.getData().getList("meets");
                    if (meetsData != null) {
                        for (JsonResponseData data : meetsData) {
                            String id = data.getString("id");
                            UserBinder meet = new UserBinder();
                            meet.setId(id);
                            meet.setObjectId(client.getUserObjectId());

                            resList.add(meet);
                            // An existing cached object for the same id is replaced by this new
                            // one, so earlier references no longer match the cache.
                            meetsById.put(id, meet);
                        }
                    }
                    if (callback != null) {
                        callback.onCompleted(resList);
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
    public void scheduleMeet(String topic, long startTime, long endTime, String timezone, String originalBoardId, String agenda, boolean autoRecording, String rrule, long reminder, Map<String, String> tags, final Callback<UserBinder> callback) {
        // sendScheduleMeet checks its arguments before anything is sent, so an empty topic or a
        // zero time throws here instead of reaching the callback.
        sendScheduleMeet(topic, startTime, endTime, timezone, originalBoardId, agenda, autoRecording, rrule, reminder, tags, new SdkClient.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String tid) {
                handleScheduleMeetResponse(response, callback);
            }
        });
    }

    @Override
    public void deleteMeet(final UserBinder meet, final Callback<UserBinder> callback) {
        // The target object is the meet's object id, and its own id goes in as userboard_id.
        // meetsById is not changed here.
        JsonRequest request = new JsonRequest("DELETE_USERBOARD");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(meet.getObjectId());
        request.addDataItem("userboard_id", meet.getId());

        Log.d(TAG, "deleteMeet(), request={}", request);
        client.sendRequest(request, new SdkClient.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String tid) {
                if (response.getType() == JsonResponse.Type.SUCCESS) {
                    if (callback != null) {
                        // The callback gets back the same meet object that was passed in, not a
                        // fresh object built from the response.
                        callback.onCompleted(meet);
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
    public void updateMeet(final UserBinder meet, String opt, String topic, long startTime, long endTime, String timezone, String agenda, boolean autoRecording, String rrule, String exdate, boolean resetMemberStatus, boolean silent, boolean hostVideoOn, boolean participantVideoOn, Long reminderInterval, boolean muteParticipantsUponEntry, final Callback<UserBinder> callback) {
        // The callback receives the caller's meet object unchanged; the cached copy is not
        // refreshed here.
        sendUpdateMeet(meet, opt, topic, startTime, endTime, timezone, agenda, autoRecording, rrule, exdate, resetMemberStatus, silent, hostVideoOn, participantVideoOn, reminderInterval, muteParticipantsUponEntry, new SdkClient.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String tid) {
                Log.d(TAG, "updateMeet(), response={}", response);
                if (response.getType() == JsonResponse.Type.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(meet);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                    }
                }
            }
        });
    }

    private void sendUpdateMeet(UserBinder meet, String opt, String topic, long startTime, long endTime, String timezone, String agenda, boolean autoRecording, String rrule, String exdate, boolean resetMemberStatus, boolean silent, boolean hostVideoOn, boolean participantVideoOn, Long reminderInterval, boolean muteParticipantsUponEntry, SdkClient.ResponseHandler responseListener) {
        JsonRequest request = new JsonRequest("UPDATE_MEET");

        request.setRequestId(UUID.randomUUID().toString());
        // Updates target the meet's board id, and the board-loaded flag is set only when the
        // client reports that board as loaded.
        request.setObjectId(meet.getBoardId());
        if (client.isBoardLoaded(meet.getBoardId())) {
            request.setBoardLoaded(true);
        }

        // opt is sent as original_board_id, and an empty or null value becomes an empty string.
        request.addDataItem("original_board_id", StringUtils.isEmpty(opt) ? "" : opt);
        if (!StringUtils.isEmpty(topic)) {
            request.addDataItem("topic", topic);
        }
        if (!StringUtils.isEmpty(timezone)) {
            request.addDataItem("timezone", timezone);
        }
        request.addDataItem("agenda", StringUtils.isEmpty(agenda) ? "" : agenda);
        if (startTime > 0) {
            request.addDataItem("scheduled_start_time", startTime);
        }
        // rrule and exdate are added only when they differ from the meet's current value.
        if (!StringUtils.equals(meet.getRrule(), rrule)) {
            request.addDataItem("rrule", rrule);
        }
        if (!StringUtils.equals(meet.getExdate(), exdate)) {
            request.addDataItem("exdate", exdate);
        }

        if (endTime > 0) {
            request.addDataItem("scheduled_end_time", endTime);
        }
        // Auto recording is left out only when the setting is enabled and autoRecording is false.
        // For example, with the setting disabled, false is sent as "0".
        if (!BelrazoCore.getInstance().getSettings().isAutoRecordingEnabled() || autoRecording) {
            request.addDataItem("auto_recording", autoRecording ? "1" : "0");
        }
        if (reminderInterval != null) {
            request.addDataItem("reminder_interval", reminderInterval);
        }
        // reset_member_status and silent go as request params, while the video and mute flags
        // below go as data items; all four are always sent.
        request.addParam("reset_member_status", resetMemberStatus);
        request.addParam("silent", silent);
        request.addDataItem("host_video_on", hostVideoOn);
        request.addDataItem("participant_video_on", participantVideoOn);
        request.addDataItem("mute_participants_upon_entry", muteParticipantsUponEntry);

        Log.d(TAG, "sendUpdateMeetRequest(), request={}", request);
        client.sendRequest(request, responseListener);
    }

    @Override
    public void inviteToMeet(final UserBinder meet, String opt, InviteesVO invitees, final Callback<Void> callback) {
        // The defaults are not direct, not silent and no project name, so original_board_id is
        // sent as an empty string.
        inviteToMeetWithOptions(meet, opt, invitees, false, false, null, callback);
    }

    @Override
    public void inviteToMeetWithOptions(final UserBinder meet, String opt, InviteesVO invitees, boolean inviteDirectly, boolean silent, String projectName, final Callback<Void> callback) {
        JsonRequest request = new JsonRequest("MEET_INVITE");

        request.setRequestId(UUID.randomUUID().toString());
        // As in sendUpdateMeet, the request targets the meet's board id and is marked loaded only
        // when the client has that board.
        request.setObjectId(meet.getBoardId());
        if (client.isBoardLoaded(meet.getBoardId())) {
            request.setBoardLoaded(true);
        }

        List<String> emailList = invitees.getEmails();
        List<String> idList = invitees.getUserIds();
        List<String> orgList = invitees.getTeamIds();
        List<String> phoneList = invitees.getPhoneNumbers();
        List<String> uniId = invitees.getUniqueIds();
        request.addDataItem("original_board_id", TextUtils.isEmpty(projectName) ? "" : projectName);
        // The five invitee lists are passed exactly as the InviteesVO returns them.
        request.addDataItem("emails", emailList);
        request.addDataItem("user_ids", idList);
        request.addDataItem("team_ids", orgList);
        request.addDataItem("phone_nums", phoneList);
        request.addDataItem("unique_ids", uniId);
        request.addParam("invite_directly", inviteDirectly);
        request.addParam("silent", silent);

        Log.d(TAG, "inviteToMeet(), request={}", request);
        client.sendRequest(request, new SdkClient.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String tid) {
                if (response.getType() == JsonResponse.Type.SUCCESS) {
                    if (callback != null) {
                        // On success the callback gets null, since this is a Callback of Void.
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

    private void handleMeetsUpdate(JsonResponse response) {
        Log.d(TAG, "handleMeetsUpdate response = {}", response);
        // Responses that are not SUCCESS are dropped without telling the listener.
        if (response.getType() == JsonResponse.Type.SUCCESS) {
            List<JsonResponseData> resList = response.getData().getList("meets");
            if (resList != null) {
                List<UserBinder> added = null;
                List<UserBinder> updated = null;
                List<UserBinder> removed = null;
                // Operations other than ADD, UPDATE and DELETE are skipped.
                for (JsonResponseData entryData : resList) {
                    String id = entryData.getString("id");
                    String op = entryData.getString("operation");
                    if ("ADD".equals(op)) {
                        // An ADD for an id already cached reuses that object rather than replacing
                        // it.
                        UserBinder meet = meetsById.get(id);
                        if (meet == null) {
                            meet = new UserBinder();
                            meet.setId(id);
                            meet.setObjectId(client.getUserObjectId());
                            meetsById.put(id, meet);
                        }
                        if (added == null) {
                            added = new ArrayList<>();
                        }
                        added.add(meet);

                    } else if ("UPDATE".equals(op)) {
                        UserBinder meet = meetsById.get(id);
                        // An UPDATE for an unknown id builds a meet to report but does not add it
                        // to meetsById.
                        if (meet == null) {
                            meet = new UserBinder();
                            meet.setId(id);
                            meet.setObjectId(client.getUserObjectId());
                        }
                        if (updated == null) {
                            updated = new ArrayList<>();
                        }
                        // clearCache is called on the cached or newly built meet before it is
                        // reported as updated.
                        meet.clearCache();
                        updated.add(meet);

                    } else if ("DELETE".equals(op)) {
                        // DELETE removes the meet from the cache. If the id was not cached, a new
                        // meet carrying only the id is reported instead.
                        UserBinder meet = meetsById.remove(id);
                        if (meet == null) {
                            meet = new UserBinder();
                            meet.setId(id);
                            meet.setObjectId(client.getUserObjectId());
                        }
                        if (removed == null) {
                            removed = new ArrayList<>();
                        }
                        removed.add(meet);
                    }
                }
                // The batches are delivered in a fixed order no matter how the list is ordered.
                // For example, [UPDATE a, ADD b] gives onObjectsAdded([b]) and then
                // onObjectsUpdated([a]). Empty batches are not delivered.
                if (listener != null) {
                    if (added != null && !added.isEmpty()) {
                        listener.onObjectsAdded(added);
                    }
                    if (updated != null && !updated.isEmpty()) {
                        listener.onObjectsUpdated(updated);
                    }
                    if (removed != null && !removed.isEmpty()) {
                        listener.onObjectsRemoved(removed);
                    }
                }
            }
        }
    }

    private void handleMeetsLoaded(JsonResponse response, Callback<Collection<UserBinder>> callback) {
        if (response.getType() == JsonResponse.Type.SUCCESS) {
            List<JsonResponseData> resList = response.getData().getList("meets");
            if (resList != null) {
                for (JsonResponseData entryData : resList) {
                    String id = entryData.getString("id");
                    UserBinder meet = new UserBinder();
                    meet.setId(id);
                    meet.setObjectId(client.getUserObjectId());

                    // put replaces any cached object for this id, so each load hands out fresh
                    // objects.
                    meetsById.put(id, meet);
                }
            }
            if (callback != null) {
                // The callback gets every cached meet, including those from earlier loads,
                // retrieveMeetList and ADD updates, not only the ones in this response.
                callback.onCompleted(meetsById.values());
            }

        } else if (callback != null) {
            // Failures report error code 0 and the whole response as text, not the server's error
            // code and message.
            callback.onError(0, response.toString());
        }
    }

    private void handleScheduleMeetResponse(JsonResponse response, Callback<UserBinder> callback) {
        Log.d(TAG, "scheduleMeet(), response={}", response);
        if (response.getType() == JsonResponse.Type.SUCCESS) {
            String id = response.getData().getString("id");

            UserBinder meet = new UserBinder();
            meet.setId(id);
            // The new meet is returned to the caller but not added to meetsById; it enters the
            // cache only through a later load or ADD update.
            meet.setObjectId(client.getUserObjectId());

            if (callback != null) {
                callback.onCompleted(meet);
            }
        } else if (callback != null) {
            callback.onError(response.getErrorCode(), response.getErrorMessage());
        }
    }

    @Override
    public void acceptMeetOccurrence(final UserBinder meet, final Callback<Void> callback) {
        // The occurrence variants send the same status code as their series counterparts but pass
        // a null rrule, so no rrule is sent. acceptMeet and acceptMeetOccurrence both send 20.
        updateRsvpStatus(meet.getBoardId(), 20, meet.getScheduledStartTime(), meet.getScheduledEndTime(), null, callback);
    }

    @Override
    public void tentativeMeetOccurrence(final UserBinder meet, final Callback<Void> callback) {
        updateRsvpStatus(meet.getBoardId(), 10, meet.getScheduledStartTime(), meet.getScheduledEndTime(), null, callback);
    }

    @Override
    public void acceptMeet(final UserBinder meet, final Callback<Void> callback) {
        // The series variants send the meet's rrule together with this occurrence's start and end
        // times.
        updateRsvpStatus(meet.getBoardId(), 20, meet.getScheduledStartTime(), meet.getScheduledEndTime(), meet.getRrule(), callback);
    }

    @Override
    public void tentativeMeet(final UserBinder meet, final Callback<Void> callback) {
        updateRsvpStatus(meet.getBoardId(), 10, meet.getScheduledStartTime(), meet.getScheduledEndTime(), meet.getRrule(), callback);
    }

    @Override
    public void declineMeet(final UserBinder meet, final Callback<Void> callback) {
        // Both decline variants send 30 and differ only in the rrule, as with accept and
        // tentative.
        updateRsvpStatus(meet.getBoardId(), 30, meet.getScheduledStartTime(), meet.getScheduledEndTime(), meet.getRrule(), callback);
    }

    @Override
    public void declineMeetOccurrence(final UserBinder meet, final Callback<Void> callback) {
        updateRsvpStatus(meet.getBoardId(), 30, meet.getScheduledStartTime(), meet.getScheduledEndTime(), null, callback);
    }

    /**
     * Answers this occurrence of a recurring meet and the ones after it: the series' rrule is
     * sent with "following", so the answer starts at this occurrence's start.
     */
    public void updateRsvpStatusFollowing(final UserBinder meet, int rsvpStatus, final Callback<Void> callback) {
        // This is the only caller that sets following to true.
        updateRsvpStatus(meet.getBoardId(), rsvpStatus, meet.getScheduledStartTime(), meet.getScheduledEndTime(),
                meet.getRrule(), true, callback);
    }

    /**
     * Update RSVP Status
     *
     * @param boardId
     * @param rsvpStatus
     * @param dtStart
     * @param dtEnd
     * @param rrule
     * @param callback
     */
    private void updateRsvpStatus(String boardId, int rsvpStatus, long dtStart, long dtEnd, String rrule, final Callback<Void> callback) {
        // Every fixed-status caller goes through here with following set to false.
        updateRsvpStatus(boardId, rsvpStatus, dtStart, dtEnd, rrule, false, callback);
    }

    private void updateRsvpStatus(String boardId, int rsvpStatus, long dtStart, long dtEnd, String rrule, boolean following, final Callback<Void> callback) {
        JsonRequest request = new JsonRequest("UPDATE_RSVP_STATUS");
        // following is only sent when it is true, and is otherwise left out.
        if (following) {
            request.addDataItem("following", true);
        }

        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(boardId);
        request.addDataItem("rsvp_status", rsvpStatus);
        request.addDataItem("dtstart", dtStart);
        request.addDataItem("dtend", dtEnd);
        // An empty or null rrule is left out, which is how the occurrence variants tell the server
        // to answer a single occurrence.
        if (!TextUtils.isEmpty(rrule)) {
            request.addDataItem("rrule", rrule);
        }

        Log.d(TAG, "updateRSVPStatus(), request={}", request);
        client.sendRequest(request, new SdkClient.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String tid) {
                Log.d(TAG, "updateRSVPStatus(), response={}", response);
                // With no callback the response is only logged.
                if (callback == null) {
                    return;
                }
                if (response.isSuccess()) {
                    callback.onCompleted(null);

                } else {
                    callback.onError(response.getErrorCode(), response.getErrorMessage());
                }
            }
        });
    }

    @Override
    public void createMeetReminder(UserBinder meet, long reminder, final Callback<Void> callback) {
        JsonRequest request = new JsonRequest("CREATE_MEET_REMINDER");

        request.setRequestId(UUID.randomUUID().toString());
        // Unlike RSVP updates, which target the board, this request targets the user object and
        // puts the meet's board id in the data.
        request.setObjectId(client.getUserObjectId());
        request.addDataItem("board_id", meet.getBoardId());
        request.addDataItem("reminder_interval", reminder);

        Log.d(TAG, "createMeetReminder(), request={}", request);
        client.sendRequest(request, new SdkClient.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String tid) {
                Log.d(TAG, "createMeetReminder(), response={}", response);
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
    public void editMeet(UserBinder meet, String opt, long startTime, long endTime, String timezone, String agenda, boolean recording, String rrule, String exdate, Long reminderInterval, Callback<UserBinder> callback) {
        // editMeet passes null as opt, so original_board_id is sent as an empty string. Its own
        // opt argument goes into the topic slot. The six flags are all false, so video, mute,
        // reset and silent are all sent as false.
        updateMeet(meet, null, opt, startTime, endTime, timezone, agenda, recording, rrule, exdate, false, false, false, false, reminderInterval, false, callback);
    }

    /**
     * Update dismissed time.
     *
     * @param meet
     * @param callback
     */
    @Override
    public void updateDismissedTime(UserBinder meet, final Callback<Void> callback) {
        JsonRequest request = new JsonRequest("DISMISS_MEET");

        request.setRequestId(UUID.randomUUID().toString());
        // The user object is the target, the meet's board id goes in the data, and dismissed_time
        // is always 0 rather than a value taken from the meet.
        request.setObjectId(client.getUserObjectId());
        request.addDataItem("board_id", meet.getBoardId());
        request.addDataItem("dismissed_time", 0L);

        Log.d(TAG, "updateDismissedTime(), request={}", request);
        client.sendRequest(request, new SdkClient.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String tid) {
                Log.d(TAG, "updateDismissedTime(), response={}", response);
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

    /** Answers an invite request: whether the invite may go ahead. */
    public interface InviteResponder {
        /**
         * Called with the decision; the wrapper built in requestInvite forwards only the first
         * call.
         */
        void handle(boolean allowed);
    }

    /** Decides on the invites that the running meet's participants request. */
    public interface InviteHandler {
        /**
         * The responder passed here answers at most once, so later calls from the handler or from
         * onSaveMeetFilesResult are ignored.
         */
        void onInviteRequested(String username, InviteResponder responder);
    }

    /**
     * The shared instance is built with the no-argument constructor, so its sessionId stays null.
     */
    private static final MeetInteractor INSTANCE = new MeetInteractor();
    /**
     * Set only by the session constructor and never changed afterwards.
     */
    private String sessionId;
    private InviteHandler inviteHandler;
    /**
     * The responder of the latest requestInvite that has not been answered yet. A newer request
     * replaces it, so only the latest one can be settled by onSaveMeetFilesResult.
     */
    private InviteResponder pendingInvite;

    /** The interactor of the running meet session with this id. */
    public MeetInteractor(String sessionId) {
        // Delegating first makes sure the client is set before the session id.
        this();
        this.sessionId = sessionId;
    }

    public static MeetInteractor getInstance() {
        // Every caller shares this instance's meetsById, subscriptions and invite state; only the
        // client is refreshed on each call.
        INSTANCE.client = SdkFactory.getClient();
        return INSTANCE;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setInviteHandler(InviteHandler handler) {
        inviteHandler = handler;
    }

    /**
     * An invite that username asks for; with no handler it goes ahead. A handler may hold the
     * answer until the meet files are saved (onSaveMeetFilesResult).
     */
    public void requestInvite(String username, final InviteResponder responder) {
        // With no handler the invite is allowed at once, and nothing is held pending.
        if (inviteHandler == null) {
            responder.handle(true);
            return;
        }
        // The wrapper makes the caller's responder run at most once, whether the answer comes from
        // the handler or from onSaveMeetFilesResult.
        final InviteResponder once = new InviteResponder() {
            private boolean answered;

            @Override
            public void handle(boolean allowed) {
                if (answered) {
                    return;
                }
                answered = true;
                // The pending slot is cleared only if it still holds this wrapper, so answering an
                // older request does not drop a newer pending one.
                if (pendingInvite == this) {
                    pendingInvite = null;
                }
                responder.handle(allowed);
            }
        };
        // The wrapper is stored before the handler runs, so a handler that answers at once still
        // finds and clears it.
        pendingInvite = once;
        inviteHandler.onInviteRequested(username, once);
    }

    /** The meet files were saved, or not: the held invite request is answered with that. */
    public void onSaveMeetFilesResult(boolean saved) {
        InviteResponder responder = pendingInvite;
        // The slot is cleared before answering, so a repeated result call with nothing pending
        // does nothing.
        pendingInvite = null;
        if (responder != null) {
            responder.handle(saved);
        }
    }

    /**
     * Reads the meet's owner capability, which a guest join needs: the meet must be known to the
     * server by its key.
     */
    public void fetchOwnerCapability(String meetKey, boolean refresh, final Callback<Void> callback) {
        JsonRequest request = new JsonRequest("READ_MEET_INFO");
        request.setRequestId(UUID.randomUUID().toString());
        // The meet key goes in as the session_key param. No object id is set, and refresh is not
        // used in building the request.
        request.addParam("session_key", meetKey);
        // the shared instance outlives a client reset, so the client is read at each request
        SdkFactory.getClient().sendRequest(request, (response, tid) -> UserBindersInteractor.answer(response, callback));
    }
}
