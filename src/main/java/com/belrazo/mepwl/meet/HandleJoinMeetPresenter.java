package com.belrazo.mepwl.meet;

import com.belrazo.binder.common.base.Presenter;

/**
 * Looks up the meet of a meeting link (by its session code), logged in or as a guest, and the
 * portal that holds it.
 */
public interface HandleJoinMeetPresenter extends Presenter<HandleJoinMeetView, String> {
    void setup(String meetKey);

    void loadByMeetId(String meetId, boolean enablePrivateMeeting);

    boolean isValidMeetId(String key);

    void fetchGroupObject(String domain);

    void release();
}
