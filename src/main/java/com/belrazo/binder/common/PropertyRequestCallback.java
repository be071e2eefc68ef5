package com.belrazo.binder.common;

import com.belrazo.binder.model.entity.Entity;
import com.belrazo.isdk.SdkClient;
import com.belrazo.isdk.protocol.JsonResponse;

/**
 * Answer handler of a property write: reports the written key to the entity's completion
 * callback, or the error.
 */
public class PropertyRequestCallback implements SdkClient.ResponseHandler {
    private final String key;
    private final Entity.CompletionCallback callback;

    public PropertyRequestCallback(String key, Entity.CompletionCallback callback) {
        this.key = key;
        this.callback = callback;
    }

    @Override
    public void onResponse(JsonResponse response, String requestId) {
        if (callback == null) return;
        if (response.isSuccess()) {
            callback.onCompleted(requestId, key);
        } else {
            callback.onError(requestId, response.getErrorCode(), response.getErrorMessage());
        }
    }
}
