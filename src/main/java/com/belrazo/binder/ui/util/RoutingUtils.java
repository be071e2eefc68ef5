package com.belrazo.binder.ui.util;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.AcdChannel;
import com.belrazo.binder.model.entity.ChatChannel;
import com.belrazo.mepsdk.acd.ACDChannelRepo;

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

    /** The org's channels, as its channel repo lists them. */
    public static List<AcdChannel> getChannels() {
        ACDChannelRepo repo = new ACDChannelRepo();
        List<AcdChannel> channels = repo.getList();
        repo.cleanup();
        return channels;
    }
}
