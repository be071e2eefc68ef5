package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.Agent;
import com.belrazo.binder.model.entity.Assignee;
import com.belrazo.binder.model.entity.Entry;

import java.util.List;

/**
 * The user's desktop agents: their list (kept up to date), their folders, importing an entry of
 * a folder into a binder, and unlocking an agent with its passcode.
 */
public interface AgentsApi {

    /** Hears agents come, change and go after the first list. */
    interface AgentSessionListener {
        void onAgentsAdded(List<Agent> agents);

        void onAgentsUpdated(List<Agent> agents);

        void onAgentsDeleted(List<Agent> agents);
    }

    /** Hears that an agent's root folder was listed. */
    interface AgentFolderCallback {
        void onCompleted(Agent agent);

        void onError(int errorCode, String message);
    }

    /** Hears that a folder entry was listed. */
    interface EntryFolderCallback {
        void onCompleted(Entry entry);

        void onError(int errorCode, String message);
    }

    void setBinder(Assignee binder, AgentSessionListener listener);

    String getDefaultId();

    void subscribeAgents(Callback<List<Agent>> listener);

    void listAgentRootFolder(Agent agent, AgentFolderCallback listener);

    void listFolder(Entry entry, EntryFolderCallback listener);

    void importEntryTo(Agent agent, Entry entry, String destBinderId, Callback<Void> listener);

    void setPasscode(Agent agent, String passcode);

    void onAgentRemoved(Agent agent);

    void cleanup();
}
