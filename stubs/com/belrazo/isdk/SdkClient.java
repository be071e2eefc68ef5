// Stand-in for the maker's SDK client (com.belrazo.isdk; imported in the first commit also as
// Sdk, SdkCore and BinderSdk). It sends requests to the in-process Backend, returns the response
// (and hands it to the handler, if any), routes subscription pushes to the registered handlers,
// and reads object and item properties from the backend's store; it tells the user-state listeners of each
// sign-in and sign-out.
package com.belrazo.isdk;

import com.belrazo.isdk.backend.Backend;
import com.belrazo.isdk.client.UserState;
import com.belrazo.isdk.client.UserStateListener;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class SdkClient {
    public interface ResponseHandler {
        void onResponse(JsonResponse response, String requestId);
    }

    /** onResponse gets the first answer of a subscription, onUpdate each push after it. */
    public interface SubscriptionHandler {
        void onResponse(JsonResponse response, String requestId);

        void onUpdate(JsonResponse response, String requestId);
    }

    /** Whether the signed-in user's session is up. */
    public enum UserStatus {
        OFFLINE,
        ONLINE
    }

    private static SdkClient instance;

    private Backend backend;
    private final Map<String, SubscriptionHandler> subscriptions = new ConcurrentHashMap<>();

    public SdkClient(Backend backend) {
        this.backend = backend;
    }

    /** The client of this process; its backend is seeded from the data file on first use. */
    public static synchronized SdkClient getInstance() {
        if (instance == null) {
            instance = new SdkClient(Backend.fromSeed());
        }
        return instance;
    }

    /**
     * Starts over with a freshly seeded backend (a new process, as far as the SDK can tell). The
     * client stays the same object, so holders kept for the process's life (the overview's shared
     * loaders) see the new backend too.
     */
    public static synchronized SdkClient reset() {
        if (instance == null) {
            return getInstance();
        }
        instance.backend = Backend.fromSeed();
        instance.subscriptions.clear();
        instance.userStateListeners.clear();
        return instance;
    }

    public Backend getBackend() {
        return backend;
    }

    /**
     * Sends the request and returns the answer. The handler, when given, gets the answer first;
     * with no handler, the first answer of a subscription goes to the handler registered under the
     * request id. Pushes that the request causes follow the answer.
     */
    public JsonResponse sendRequest(JsonRequest request, ResponseHandler handler) {
        String userBefore = getUserObjectId();
        JsonResponse response = backend.handle(request, this);
        String id = request.getRequestId();
        if (handler != null) {
            handler.onResponse(response, id);
        } else if (id != null && subscriptions.containsKey(id)) {
            subscriptions.get(id).onResponse(response, id);
        }
        backend.flushPushes();
        String userAfter = getUserObjectId();
        if (userBefore == null ? userAfter != null : !userBefore.equals(userAfter)) {
            for (UserStateListener listener : userStateListeners) {
                listener.onUserStateChanged(userAfter != null ? UserState.ONLINE : UserState.NONE, 0);
            }
        }
        return response;
    }

    public void addSubscription(String subscriptionId, SubscriptionHandler handler) {
        subscriptions.put(subscriptionId, handler);
    }

    public void removeSubscription(String subscriptionId) {
        if (subscriptionId == null) return;
        subscriptions.remove(subscriptionId);
        backend.dropSubscription(subscriptionId);
    }

    /** Called by the backend for a push to a subscription. */
    public void deliverUpdate(String subscriptionId, JsonResponse push) {
        SubscriptionHandler handler = subscriptions.get(subscriptionId);
        if (handler != null) handler.onUpdate(push, subscriptionId);
    }

    /** A property of an object (itemId null or empty) or of an item in it, as text; null when unset. */
    public String getValue(String objectId, String itemId, String key) {
        Object value = backend.readProperty(objectId, itemId, key);
        return value == null ? null : String.valueOf(value);
    }

    /** ONLINE while a user is signed in (the in-process backend is always reachable). */
    public UserStatus getUserStatus() {
        return getUserObjectId() != null ? UserStatus.ONLINE : UserStatus.OFFLINE;
    }

    /** The signed-in user's object id; null when no one is signed in. */
    public String getUserObjectId() {
        return backend.getCurrentUserId();
    }

    /** The session key that targets the signed-in user's session. */
    public String getSessionKey() {
        return backend.getCurrentUserId();
    }

    public boolean isBoardLoaded(String boardId) {
        return backend.hasObject(boardId);
    }

    /** A configuration value of the org (webapp_id, ...); null when unset. */
    public String getConfig(String orgId, String itemId, String key) {
        return getValue(orgId, itemId, key);
    }

    public String getDataDirectory() {
        File dir = new File(System.getProperty("java.io.tmpdir"), "belrazo-sdk");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** Registers the signed-in user's push token; the handler gets the answer. */
    public void updateDeviceToken(String token, String voipToken, String extra, String packageName,
                                  ResponseHandler handler) {
        updateDeviceTokenWithAccount(null, token, voipToken, extra, packageName, handler);
    }

    /** Registers the push token of a stored account (all accounts' tokens are kept apart). */
    public void updateDeviceTokenWithAccount(String accountId, String token, String voipToken, String extra,
                                             String packageName, ResponseHandler handler) {
        JsonRequest request = new JsonRequest("UPDATE_DEVICE_TOKEN");
        request.setRequestId(java.util.UUID.randomUUID().toString());
        if (accountId != null) request.addDataItem("account_id", accountId);
        request.addDataItem("device_token", token);
        request.addDataItem("extra", extra);
        request.addDataItem("package_name", packageName);
        sendRequest(request, handler);
    }

    private final List<UserStateListener> userStateListeners = new CopyOnWriteArrayList<>();

    /** Tells the listener each time a user signs in (ONLINE) or the signed-in user leaves (NONE). */
    public void addUserStateListener(UserStateListener listener) {
        if (!userStateListeners.contains(listener)) userStateListeners.add(listener);
    }
}
