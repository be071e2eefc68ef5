/*
 * Checks that ACDChannelRepo, once Nina is signed in, lists her org's live-chat channels, and that
 * registering a change listener immediately reports the current list to it. The list and the
 * listener output are both compared as strings of channel ids.
 */
package com.belrazo.mepsdk.acd;

import static org.junit.Assert.assertEquals;

import com.belrazo.binder.model.Result;
import com.belrazo.binder.model.entity.AcdChannel;
import com.belrazo.binder.model.interactor.AuthInteractorImpl;
import com.belrazo.isdk.SdkClient;
import com.belrazo.sdk.common.BaseRepo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The ACD (live-chat) channel repo, against the backend stand-in: the org's live-chat channels, not its service-request ones. */
@RunWith(RobolectricTestRunner.class)
public class ACDChannelRepoTest {
    /**
     * Renders the channel ids in list order as "[a, b]", so a whole list can be compared in one
     * string.
     */
    private static String ids(List<AcdChannel> channels) {
        List<String> ids = new ArrayList<>();
        for (AcdChannel channel : channels) ids.add(channel.getId());
        return ids.toString();
    }

    @Test
    public void listsTheOrgsChannelsAndHandsThemToTheChangeListener() {
        SdkClient.reset();
        new AuthInteractorImpl().loginWithLocal("nina@nova.test", null, "Nina#2024", null, null, false, null, null, new Result<>());
        ACDChannelRepo repo = new ACDChannelRepo();
        assertEquals("[ACD_help]", ids(repo.getList()));

        final List<String> changes = new ArrayList<>();
        repo.setOnChangedListener(new BaseRepo.OnRepoChangedListener<AcdChannel>() {
            public void onCreated(List<AcdChannel> list) { changes.add("created " + ids(list)); }
            public void onUpdated(List<AcdChannel> list) { changes.add("updated " + ids(list)); }
            public void onDeleted(List<AcdChannel> list) { changes.add("deleted " + ids(list)); }
        });
        // Setting the listener alone produced exactly one event: an update carrying the existing
        // channel, with no created or deleted events.
        assertEquals("[updated [ACD_help]]", changes.toString());
        // Releases the repo after the test.
        repo.cleanup();
    }
}
