/*
 * Meet screen fragment that builds a MeetPresenter2 in onCreate and hosts a ParticipantFragment in
 * the meet control container. Once its view exists, it attaches itself to the presenter. While the
 * fragment lives, local ACTION_INVITE broadcasts open InviteActivity with the broadcast's extras.
 * Ending a started meet first hides the participant panel, and quitting just finishes the
 * activity.
 */
package com.belrazo.binder.ui.meet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.belrazo.binder.ui.app.AppActions;
import com.belrazo.binder.ui.app.AppContext;
import com.belrazo.binder.ui.call.impl.CallSessionRegistry;
import com.belrazo.binder.ui.meet.common.AbsMeetFragment;
import com.belrazo.binder.ui.meet.participant.ParticipantFragment;
import com.belrazo.binder.ui.util.FragmentUtil;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.invitation.InviteActivity;
import com.belrazo.sdk2.meet.CallSession;

public class MeetFragment extends AbsMeetFragment {

    private static final String TAG = MeetFragment.class.getSimpleName();
    private ParticipantFragment participantFragment;

    /** The participant list's Invite (AppActions.ACTION_INVITE): the invite picker, whose picks the presenter invites. */
    private final BroadcastReceiver inviteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The invite activity receives every extra carried by the broadcast.
            startActivity(new Intent(getContext(), InviteActivity.class).putExtras(intent));
        }
    };

    @Override
    protected void quitLiveMeet() {
        super.finishActivity();
    }

    @Override
    protected void endMeet() {
        // Reads mMeetController once; it is null when onCreate finished the activity instead of
        // creating a presenter.
        MeetPresenter presenter = mMeetController;
        if (presenter != null && presenter.isMeetingStarted() && participantFragment != null) {
            participantFragment.hidePanel();
        }

        // super.endMeet runs in every case, after the panel is hidden.
        super.endMeet();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created only if the app context is initialized and getActivity() is not
        // finishing. Otherwise getActivity().finish() is called and mMeetController stays null.
        if (AppContext.isInitialized() && !getActivity().isFinishing()) {
            // The call screen (a call's peer in the intent) shows the active call session.
            CallSession call = getActivity().getIntent().hasExtra("call_peer_user")
                    ? CallSessionRegistry.getInstance().getActiveSession() : null;
            mMeetController = new MeetPresenter2(call);
            mMeetController.init(null);
            // Paired with the unregister call in onDestroy.
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(inviteReceiver, new IntentFilter(AppActions.ACTION_INVITE));
        } else {
            getActivity().finish();
        }
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(inviteReceiver);
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // An existing ParticipantFragment is looked up first, so a retained or restored child is
        // reused rather than a second one being added to the container.
        FragmentManager fm = getRetainedChildFragmentManager();
        participantFragment = (ParticipantFragment) FragmentUtil.findFragment(fm, R.id.meet_control_container);
        if (participantFragment == null) {
            participantFragment = new ParticipantFragment();
            FragmentUtil.addFragment(fm, participantFragment, null, null, R.id.meet_control_container);
        }
        // The host link is set on every view creation, including for a reused fragment.
        participantFragment.setHostFragment(this);

        // Skipped when onCreate finished the activity, because no presenter exists then.
        if (mMeetController != null) {
            mMeetController.attachView(this);
        }
    }
}
