package com.belrazo.mepsdk.acd;

import static org.junit.Assert.assertEquals;

import com.belrazo.binder.model.Result;
import com.belrazo.binder.model.entity.Channel;
import com.belrazo.binder.model.interactor.AuthInteractorImpl;
import com.belrazo.isdk.SdkClient;
import com.belrazo.sdk.common.BaseRepo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The ACD channel repo that the SDK reads, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ACDChannelRepoTest {
    private static String ids(List<Channel> channels) {
        List<String> ids = new ArrayList<>();
        for (Channel channel : channels) ids.add(channel.getId());
        return ids.toString();
    }

    @Test
    public void listsTheOrgsChannelsAndHandsThemToTheChangeListener() {
        SdkClient.reset();
        new AuthInteractorImpl().loginWithLocal("alice@acme.test", null, "Alice#2024", null, null, false, null, null, new Result<>());
        ACDChannelRepo repo = new ACDChannelRepo();
        assertEquals("[SR_tax, SR_claims]", ids(repo.getList()));

        final List<String> changes = new ArrayList<>();
        repo.setOnChangedListener(new BaseRepo.OnRepoChangedListener<Channel>() {
            public void onCreated(List<Channel> list) { changes.add("created " + ids(list)); }
            public void onUpdated(List<Channel> list) { changes.add("updated " + ids(list)); }
            public void onDeleted(List<Channel> list) { changes.add("deleted " + ids(list)); }
        });
        assertEquals("[updated [SR_tax, SR_claims]]", changes.toString());
        repo.cleanup();
    }
}
