package com.belrazo.binder.ui.meet.participant;

import com.belrazo.binder.model.entity.CoBrowseTab;

/** The participant list's shared rows. */
public final class Participants {
    /** The row that keeps the list's place while the roster is still empty; it has no actions. */
    public static final CoBrowseTab PLACEHOLDER = new CoBrowseTab();

    private Participants() {
    }
}
