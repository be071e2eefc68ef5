/*
 * Shows a user's name and presence on the simple-profile layout. The "user" argument, a parcelled
 * UserObjectVO or UserRelationVO, is unwrapped into a Member. The name is shown through
 * DisplayNames. The presence is fetched from the server by the static showPresence, which can also
 * fill any other MXPresenceTextView. Back is passed to the listener when one is set.
 */
package com.belrazo.mepsdk.profile.presence;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.interactor.SessionManager;
import com.belrazo.binder.ui.util.DisplayNames;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.profile.SimpleProfileFragment;

import com.belrazo.binder.core.SdkFactory;
import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.binder.model.interactor.PresenceInteractor;
import com.belrazo.binder.model.interactor.UserPresenceInteractorImpl;
import com.belrazo.binder.ui.vo.UserObjectVO;
import com.belrazo.mepsdk.widget.MXPresenceTextView;

import org.parceler.Parcels;

import java.util.Collections;
import java.util.List;

/**
 * A user's presence (the "user" argument, as the profile screen was given it): the status and the
 * user's status text.
 */
public class PresenceFragment extends SimpleProfileFragment {
    /**
     * Optional: without a listener, back does nothing on this screen.
     */
    private PresenceListener listener;

    public void setListener(PresenceListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onBack() {
        if (listener != null) listener.onBackClicked();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Object vo = Parcels.unwrap(getArguments().getParcelable("user"));
        // Any value that is not a UserObjectVO is cast to UserRelationVO.
        Member user = vo instanceof UserObjectVO ? ((UserObjectVO) vo).toUserObject()
                : ((com.belrazo.binder.ui.vo.UserRelationVO) vo).toUserRelation();
        ((TextView) view.findViewById(R.id.profile_simple_name)).setText(DisplayNames.getName(user));
        showPresence(view.findViewById(R.id.profile_simple_presence), user);
    }

    /** The user's current presence and status text, as the server has them, on the view (a member by its user's id). */
    public static void showPresence(final MXPresenceTextView presence, Member user) {
        // The user id is used when it is not empty, otherwise the member's own id, so a relation
        // with an empty user id is fetched by its id.
        String userId = org.apache.commons.lang3.StringUtils.defaultIfEmpty(user.getUserId(), user.getId());
        new UserPresenceInteractorImpl(SdkFactory.getClient()).fetchPresence(Collections.singletonList(userId),
                new Callback<List<PresenceInteractor.PresenceData>>() {
                    @Override
                    public void onCompleted(List<PresenceInteractor.PresenceData> result) {
                        // Each returned entry sets the view in turn, so the last one wins. The
                        // custom message is shown only when useCustomMessage is set, otherwise
                        // null is passed.
                        for (PresenceInteractor.PresenceData data : result) {
                            presence.setPresence(data.status, data.useCustomMessage ? data.customMessage : null);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                    }
                });
    }

    public interface PresenceListener {
        void onBackClicked();
    }
}
