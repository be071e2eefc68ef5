/*
 * Reads, updates and watches user presence through an SDK client supplied by the caller.
 * fetchPresence asks the server about the given users and, when that fails, repeats the same IDs
 * as a local-only query whose response comes straight back from sendRequest. Both paths parse the
 * reply's contacts list into PresenceData. The two update methods send UPDATE_USER_PRESENCE with
 * either a current status or a scheduled out-of-office window. All listeners share one server
 * subscription, which opens when the first listener is added and closes when the last one leaves
 * or cleanup runs; subscriptionId holds its ID in between.
 */
package com.belrazo.binder.model.interactor;

import android.support.v4.util.ArraySet;
import android.text.TextUtils;

import com.belrazo.isdk.SdkClient;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class UserPresenceInteractorImpl implements PresenceInteractor {
    private static final String TAG = UserPresenceInteractorImpl.class.getSimpleName();
    private final SdkClient sdk;
    /**
     * ID of the single shared presence subscription, set while at least one listener is registered
     * and reset to null when it is removed.
     */
    private String subscriptionId = null;

    /**
     * Because this is a set, adding the same listener twice has no effect; its size decides when
     * the subscription opens and closes.
     */
    private final Set<PresenceListener> listeners = new ArraySet<>();

    public UserPresenceInteractorImpl(SdkClient sdk) {
        this.sdk = sdk;
    }

    private static List<PresenceData> parseContacts(JsonResponseData data) {
        List<PresenceData> pds = new ArrayList<>();
        // A null data block gives an empty list.
        if (data != null) {
            for (JsonResponseData obj : data.getList("contacts")) {
                int statusCode = obj.getInt("presence_status");
                // The free-text field depends on the status: status 400 reads "ooo_message", and
                // any other status, such as 100, reads "presence_message". Either way the text
                // fills the same slot in PresenceData.
                final String tag = statusCode == 400 ? "ooo_message" : "presence_message";
                final String extra = obj.getString(tag);
                PresenceData d = new PresenceData(
                        obj.getString("user_id"),
                        statusCode,
                        obj.getLong("ooo_start_time"),
                        obj.getLong("ooo_end_time"),
                        extra,
                        obj.getBoolean("is_customized"),
                        obj.getLong("accessed_time"),
                        obj.getBoolean("has_push_notification"),
                        obj.getLong("updated_time")

                );
                pds.add(d);
            }
        }
        return pds;
    }

    private void queryFromLocal(Collection<String> ids, final Callback<List<PresenceData>> callback) {
        // An empty ID collection returns without calling the callback.
        if (ids.isEmpty()) {
            return;
        }

        JsonRequest req = new JsonRequest("QUERY_USER_PRESENCE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(sdk.getSessionKey());
        req.addDataItem("user_ids", ids);
        // Restricts the query to presence data the SDK already holds locally.
        req.addDataItem("only_query_local", Boolean.TRUE);

        Log.d(TAG, "queryFromLocal(), req={}", req);
        // The response is taken from the return value of sendRequest, not from a handler, so the
        // callback fires before this method returns.
        final JsonResponse response = sdk.sendRequest(req, null);

        Log.d(TAG, "query return " + response);
        if (response != null && response.isSuccess()) {
            List<PresenceData> pds = parseContacts(response.getData());
            if (callback != null) {
                callback.onCompleted(pds);
            }
        } else {
            if (callback != null) {
                if (response != null) {
                    callback.onError(response.getErrorCode(), response.getErrorMessage());
                } else {
                    // A missing response is reported as error -1 "no response".
                    callback.onError(-1, "no response");
                }
            }
        }
    }

    @Override
    public void updatePresence(int status, String statusToken, String message, final Callback<Void> callback) {
        // The status token and message are wrapped with a template ID of -1 and sent as one JSON
        // string in presence_message.
        PresenceExtra extra = new PresenceExtra(statusToken, -1, message);
        String requestId = UUID.randomUUID().toString();
        JsonRequest req = new JsonRequest("UPDATE_USER_PRESENCE");
        req.setRequestId(requestId);
        req.setObjectId(sdk.getSessionKey());
        req.addDataItem("presence_status", status);
        req.addDataItem("presence_message", extra.toJson());
        Log.d(TAG, "update status: req={}", req);

        sdk.sendRequest(req, new SdkClient.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String url) {
                Log.d(TAG, "update status: " + response.toString());
                if (callback != null) {
                    if (response.isSuccess()) {
                        callback.onCompleted(null);
                    } else {
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                    }
                }
            }
        });
    }

    @Override
    public void updateScheduledPresence(long startDate, long endDate, int templateId, String message, final Callback<Void> callback) {
        // This extra has no token but does carry the caller's template ID. It goes into
        // ooo_message together with the window's start and end times.
        PresenceExtra extra = new PresenceExtra(null, templateId, message);
        String requestId = UUID.randomUUID().toString();
        JsonRequest req = new JsonRequest("UPDATE_USER_PRESENCE");
        req.setRequestId(requestId);
        req.setObjectId(sdk.getSessionKey());
        req.addDataItem("ooo_start_time", startDate);
        req.addDataItem("ooo_end_time", endDate);
        req.addDataItem("ooo_message", extra.toJson());
        Log.d(TAG, "update OOO: req={}", req);

        sdk.sendRequest(req, new SdkClient.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String url) {
                Log.d(TAG, "update OOO " + response.toString());
                if (callback != null) {
                    if (response.isSuccess()) {
                        callback.onCompleted(null);
                    } else {
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                    }
                }
            }
        });
    }

    @Override
    public void fetchPresence(final Collection<String> ids, final Callback<List<PresenceData>> callback) {
        // An empty ID collection returns without sending a request or calling the callback.
        if (ids.isEmpty()) {
            return;
        }

        JsonRequest req = new JsonRequest("QUERY_USER_PRESENCE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(sdk.getSessionKey());
        req.addDataItem("user_ids", ids);

        Log.d(TAG, "query(), req={}", req);
        sdk.sendRequest(req, new SdkClient.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String url) {
                Log.d(TAG, "query return " + response.getType());
                if (response.isSuccess()) {
                    List<PresenceData> pds = parseContacts(response.getData());
                    if (callback != null) {
                        callback.onCompleted(pds);
                    }

                } else {
                    // Any failed server query falls back to the local-only query with the same IDs
                    // and callback, so the caller sees an error only if that query also fails.
                    queryFromLocal(ids, callback);
                }
            }
        });
    }

    @Override
    public void cleanup() {
        // Listeners are dropped even when no subscription exists, so none of them receives a later
        // update.
        listeners.clear();

        if (TextUtils.isEmpty(subscriptionId)) {
            return;
        }
        sdk.removeSubscription(subscriptionId);
        subscriptionId = null;
    }

    @Override
    public void removeListener(PresenceListener listener) {
        // The subscription stays open while other listeners remain. For example, with A and B
        // added, removing A keeps it open; removing B then removes it and clears subscriptionId.
        listeners.remove(listener);
        if (!listeners.isEmpty()) {
            return;
        }

        if (TextUtils.isEmpty(subscriptionId)) {
            return;
        }

        sdk.removeSubscription(subscriptionId);
        subscriptionId = null;
    }

    @Override
    public void addListener(final PresenceListener listener) {
        if (listener == null) {
            return;
        }
        // A duplicate leaves the set unchanged and returns, so no second subscription is opened.
        if (!listeners.add(listener)) {
            return;
        }

        // A size of 1 right after a successful add means this is the first listener, so the shared
        // subscription opens now and later listeners reuse it.
        if (listeners.size() == 1) {
            subscriptionId = UUID.randomUUID().toString();
            sdk.addSubscription(subscriptionId, new SdkClient.SubscriptionHandler() {
                @Override
                public void onUpdate(JsonResponse response, String url) {
                    if (!response.isSuccess()) {
                        Log.d(TAG, "subscribe response " + response.getType());
                        return;
                    }
                    Log.d(TAG, "subscribe updated: " + response);
                    List<PresenceData> pds = parseContacts(response.getData());
                    for (PresenceListener listener: listeners) {
                        // Each listener gets its own copy of the parsed list, so changes one
                        // listener makes to it are not seen by the others.
                        listener.onPresenceChanged(new ArrayList<>(pds));
                    }
                }

                @Override
                public void onResponse(JsonResponse response, String url) {

                }
            });
            // The request reuses the subscription ID as its request ID and has no response
            // handler, so updates arrive only through onUpdate above.
            JsonRequest req = new JsonRequest("SUBSCRIBE_USER_PRESENCE");
            req.setRequestId(subscriptionId);
            req.setObjectId(sdk.getSessionKey());
            req.setSubscribe(true);

            Log.d(TAG, "subscribe(), request={}", req);
            sdk.sendRequest(req, null);
        }
    }

    /** The presence of one user. */
    public void queryPresence(com.belrazo.binder.model.entity.Assignee user, final Callback<PresenceData> callback) {
        // The single user ID goes through fetchPresence, so the same local fallback applies. An
        // empty result becomes error 404, otherwise the first entry is passed on, and callback is
        // called without a null check.
        fetchPresence(java.util.Collections.singletonList(user.getUserId()), new Callback<List<PresenceData>>() {
            @Override
            public void onCompleted(List<PresenceData> result) {
                if (result == null || result.isEmpty()) {
                    callback.onError(404, "no presence");
                } else {
                    callback.onCompleted(result.get(0));
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                callback.onError(errorCode, message);
            }
        });
    }
}
