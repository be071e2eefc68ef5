package com.belrazo.binder.ui.util;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.AcdChannel;
import com.belrazo.binder.model.entity.ChatChannel;
import com.belrazo.binder.model.interactor.AcdInteractorImpl;
import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.binder.model.interactor.SessionManager;

import java.util.List;

/**
 * The live-chat (routing) channels of the signed-in user's org.
 */
public class RoutingUtils {
    /** The org's channel with the id, or null when it has none such. */
    public static ChatChannel findChannel(String channelId) {
        for (AcdChannel channel : getChannels()) {
            if (TextUtils.equals(channel.getChannelId(), channelId)) {
                return channel;
            }
        }
        return null;
    }

    /** The org's channels; none when they cannot be read. */
    public static List<AcdChannel> getChannels() {
        final List<AcdChannel> found = new java.util.ArrayList<>();
        AcdInteractorImpl interactor = new AcdInteractorImpl();
        interactor.init(SessionManager.getInstance().getOrgId(), null);
        interactor.fetchChannels(new Callback<List<AcdChannel>>() {
            @Override
            public void onCompleted(List<AcdChannel> channels) {
                found.addAll(channels);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
            }
        });
        interactor.cleanup();
        return found;
    }
}
