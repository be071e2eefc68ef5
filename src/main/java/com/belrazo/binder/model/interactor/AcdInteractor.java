/*
 * Declares the calls for an org's ACD channels: init names the org and listener, fetchChannels
 * reads the list, and the listener's three calls split later changes by kind.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.AcdChannel;

import java.util.List;

/**
 * The ACD (live-chat routing) channels of an org.
 */
public interface AcdInteractor {
    interface AcdChannelListener {
        void onACDChannelCreated(List<AcdChannel> channels);

        void onACDChannelUpdated(List<AcdChannel> channels);

        void onACDChannelDeleted(List<AcdChannel> channels);
    }

    void init(String orgId, AcdChannelListener listener);

    void fetchChannels(Callback<List<AcdChannel>> callback);

    void cleanup();
}
