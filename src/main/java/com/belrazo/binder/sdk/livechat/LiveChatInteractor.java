package com.belrazo.binder.sdk.livechat;

import com.belrazo.binder.core.SdkFactory;
import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.isdk.protocol.JsonRequest;

import java.util.UUID;

/**
 * Starts live chats with an org's routing channels.
 */
public class LiveChatInteractor {
    /** Creates a live chat (an ACD binder) with the channel; hands back its binder id. */
    public static void createLiveChat(final Callback<String> callback, String topic, String channelId) {
        JsonRequest req = new JsonRequest("CREATE_ACD_BINDER");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(SdkFactory.getClient().getUserObjectId());
        req.addDataItem("channel_id", channelId);
        req.addDataItem("name", topic);
        SdkFactory.getClient().sendRequest(req, (response, requestId) -> {
            if (response.isSuccess()) {
                callback.onCompleted(response.getData().getString("board_id"));
            } else {
                callback.onError(response.getErrorCode(), response.getErrorMessage());
            }
        });
    }
}
