package com.belrazo.mepsdk.data;

import com.belrazo.binder.model.entity.CoBrowseTab;

/**
 * A meet participant as the embedding app sees it.
 */
public class MEPParticipant {
    private final CoBrowseTab roster;

    public MEPParticipant(CoBrowseTab roster) {
        this.roster = roster;
    }

    /** The participant's user id; null when the meet has no such participant. */
    public String getUserId() {
        return roster == null ? null : roster.getUserId();
    }
}
