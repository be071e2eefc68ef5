/*
 * Keeps one meet's status fresh for a listener. subscribe stores the meet key and listener and
 * must come before start, since readStatus reads both. start registers a handler under a random
 * id, then sends a subscribed list request of the user's meets with that same id, so the first
 * answer and each later change call readStatus. readStatus queries the meet by key and turns the
 * result into one listener call. cleanup drops the listener and the subscription.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.core.SdkFactory;
import com.belrazo.isdk.SdkClient;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.UUID;

/**
 * Watches one meet, by its session key, for a user: each change of the signed-in user's meets
 * reads the meet's status and the user's answer (RSVP: 30 declined) again, and tells the listener.
 * Whether the user has joined is not in that answer.
 */
public abstract class MeetStatusInteractor {
    public interface MeetStatusListener {
        void onUserJoined();

        void onUserDeclined();

        void onUserNotJoin(int rsvpStatus, long rsvpUpdatedTime);

        void onRSVPStatusChanged(int newStatus);

        void onMeetEnded();
    }

    private final SdkClient client = SdkFactory.getClient();
    /**
     * One id per instance, used both as the subscription key and as the list request's id, which
     * ties the request's answers to the handler.
     */
    private final String subscriptionId = UUID.randomUUID().toString();
    private String meetKey;
    private MeetStatusListener listener;

    /** The account whose user's answer is read; null for the signed-in user. */
    protected abstract String getAccountId();

    public void subscribe(String meetKey, MeetStatusListener listener) {
        this.meetKey = meetKey;
        this.listener = listener;
    }

    public void start() {
        client.addSubscription(subscriptionId, new SdkClient.SubscriptionHandler() {
            @Override
            public void onUpdate(JsonResponse response, String id) {
                // The update's content is not read; any change to the meets triggers a fresh
                // status query.
                readStatus();
            }

            @Override
            public void onResponse(JsonResponse response, String id) {
                readStatus();
            }
        });
        JsonRequest request = new JsonRequest("RETRIEVE_LIST");
        request.setRequestId(subscriptionId);
        request.setSubscribe(true);
        request.setObjectId(client.getUserObjectId());
        request.addDataItem("property", "meets");
        // No handler of its own: its answers are heard through the subscription registered above
        // under the same id.
        client.sendRequest(request, null);
    }

    private void readStatus() {
        JsonRequest request = new JsonRequest("QUERY_MEET_STATUS_BY_ACCOUNT");
        request.setRequestId(UUID.randomUUID().toString());
        request.addParam("meet_key", meetKey);
        if (getAccountId() != null) {
            request.addParam("account_id", getAccountId());
        }
        client.sendRequest(request, (response, id) -> {
            // Read once so that a cleanup between the check and the call cannot null it; after
            // cleanup the answer is dropped.
            MeetStatusListener l = listener;
            if (l == null || !response.isSuccess()) {
                return;
            }
            JsonResponseData data = response.getData();
            // An ended meet wins over any answer: ended with RSVP 30 gives only onMeetEnded, while
            // a running meet with status 10 gives onUserNotJoin(10, time).
            if ("MEET_ENDED".equals(data.getString("meet_status"))) {
                l.onMeetEnded();
            } else if (data.getInt("rsvp_status") == 30) {
                l.onUserDeclined();
            } else {
                l.onUserNotJoin(data.getInt("rsvp_status"), data.getLong("rsvp_updated_time"));
            }
        });
    }

    public void cleanup() {
        listener = null;
        client.removeSubscription(subscriptionId);
    }
}
