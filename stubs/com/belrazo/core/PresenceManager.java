// Stand-in for the maker's com.belrazo.core.PresenceManager (not obtainable): users' presence,
// read again from the backend; each answer also goes to the listeners as presence changes.
package com.belrazo.core;

import com.belrazo.binder.model.entity.Assignee;
import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.binder.model.interactor.PresenceInteractor;
import com.belrazo.binder.model.interactor.UserPresenceInteractorImpl;
import com.belrazo.core.presence.TeamListener;
import com.belrazo.isdk.SdkClient;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PresenceManager {
    private final List<TeamListener> listeners = new CopyOnWriteArrayList<>();

    public void addListener(TeamListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeListener(TeamListener listener) {
        listeners.remove(listener);
    }

    public void queryPresenceStatus(List<? extends Assignee> users, final Callback<Void> callback) {
        queryPresence(users, callback);
    }

    /** Reads the users' presence; the listeners hear it before the callback. */
    public void queryPresence(List<? extends Assignee> users, final Callback<Void> callback) {
        List<String> ids = new ArrayList<>();
        for (Assignee user : users) ids.add(user.getUserId());
        if (ids.isEmpty()) {
            if (callback != null) callback.onCompleted(null);
            return;
        }
        new UserPresenceInteractorImpl(SdkClient.getInstance()).fetchPresence(ids, new Callback<List<PresenceInteractor.PresenceData>>() {
            @Override
            public void onCompleted(List<PresenceInteractor.PresenceData> states) {
                for (TeamListener l : listeners) l.onPresenceChanged(states);
                if (callback != null) callback.onCompleted(null);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (callback != null) callback.onError(errorCode, errorMsg);
            }
        });
    }
}
