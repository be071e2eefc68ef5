/*
 * Walks an agent flow after a local login: it subscribes to the current user's agents, unlocks the
 * first one with a passcode and imports its entries into binder B_plan. Listing the agent's root
 * folder fails with NO_SESSION until the right passcode is set. A passcode change that unlocks the
 * agent is heard as an agent update.
 */
package com.belrazo.binder.model;

import static org.junit.Assert.assertEquals;

import com.belrazo.binder.model.entity.Agent;
import com.belrazo.binder.model.entity.BinderInfo;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.Entry;
import com.belrazo.binder.model.interactor.AgentInteractor;
import com.belrazo.binder.model.interactor.AgentsApi;
import com.belrazo.binder.model.interactor.AuthInteractorImpl;
import com.belrazo.binder.model.interactor.PageFileInteractor;
import com.belrazo.binder.model.interactor.SessionManager;
import com.belrazo.isdk.SdkClient;
import com.belrazo.isdk.backend.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AgentInteractorTest {
    /**
     * Records agent updates reported to the session listener, in order.
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() {
        SdkClient.reset();
        new AuthInteractorImpl().loginWithLocal("alice@acme.test", null, "Alice#2024", null, null, false, null, null, new Result<>());
    }

    private static Entry entry(String id) {
        Entry entry = new Entry();
        entry.setObjectId("U_alice");
        entry.setId(id);
        return entry;
    }

    private static int listRoot(AgentInteractor agents, Agent agent) {
        // Starts at -1 and is read as soon as listAgentRootFolder returns, so -1 means no callback
        // ran before the return. The callbacks set 0 for success or the error code otherwise.
        final int[] code = {-1};
        agents.listAgentRootFolder(agent, new AgentsApi.AgentFolderCallback() {
            public void onCompleted(Agent a) {
                code[0] = 0;
            }

            public void onError(int errorCode, String message) {
                code[0] = errorCode;
            }
        });
        return code[0];
    }

    @Test
    public void unlockBrowseAndImportFromAnAgent() {
        AgentInteractor agents = new AgentInteractor();
        agents.setBinder(SessionManager.getInstance().getCurrentUser(), new AgentsApi.AgentSessionListener() {
            public void onAgentsAdded(List<Agent> list) {
            }

            public void onAgentsUpdated(List<Agent> list) {
                heard.add("updated " + list.get(0).getId());
            }

            public void onAgentsDeleted(List<Agent> list) {
            }
        });
        Result<List<Agent>> listed = new Result<>();
        agents.subscribeAgents(listed);
        Agent desk = listed.ok().get(0);
        assertEquals("Alice's desktop", desk.getString("name"));

        // A wrong passcode leaves the folder locked with the same NO_SESSION code as having no
        // passcode. Only 2468 opens it, and only that change is heard as an update of AG_desk.
        assertEquals(Backend.NO_SESSION, listRoot(agents, desk));
        agents.setPasscode(desk, "0000");
        assertEquals(Backend.NO_SESSION, listRoot(agents, desk));
        agents.setPasscode(desk, "2468");
        assertEquals("[updated AG_desk]", heard.toString());
        assertEquals(0, listRoot(agents, desk));

        Result<Void> imported = new Result<>();
        agents.importEntryTo(desk, entry("AE_w2"), "B_plan", imported);
        imported.ok();
        PageFileInteractor files = new PageFileInteractor();
        files.setEntity(new BinderInfo("B_plan"), null);
        // The imported file is the second file in B_plan, at index 1, named w2.pdf.
        Result<List<Entity>> inBinder = new Result<>();
        files.subscribeFiles(null, inBinder);
        assertEquals("w2.pdf", inBinder.ok().get(1).getString("name"));
        Result<Void> folder = new Result<>();
        // Importing AE_docs fails with BAD_REQUEST, so not every entry can be imported.
        agents.importEntryTo(desk, entry("AE_docs"), "B_plan", folder);
        folder.failedWith(Backend.BAD_REQUEST);
    }
}
