package com.belrazo.binder.ui.meet.video.main;

import com.belrazo.binder.model.entity.CoBrowseTab;

import java.util.ArrayList;
import java.util.List;

/**
 * Controls the meet's main video window: the participants that it shows, kept as the roster
 * changes.
 */
public class MainVideoController {
    private final List<CoBrowseTab> shown = new ArrayList<>();

    public void onRosterEntered(CoBrowseTab roster) {
        shown.remove(roster);
        shown.add(roster);
    }

    public void onRosterLeft(CoBrowseTab roster) {
        shown.remove(roster);
    }

    public void onRosterUpdated(CoBrowseTab roster) {
        int i = shown.indexOf(roster);
        if (i >= 0) shown.set(i, roster);
    }

    public void onRosterStatusUpdated(CoBrowseTab roster) {
        if (roster.getState() == CoBrowseTab.State.LEFT) shown.remove(roster);
    }
}
