package com.belrazo.mepsdk.invitation.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.mepsdk.R;

/**
 * Invites a user to the org: a staff member ("arg_invite_is_internal") or a client.
 */
public class InvitationFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mep_fragment_invitation, container, false);
        boolean internal = getArguments() != null && getArguments().getBoolean("arg_invite_is_internal");
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(internal ? R.string.Menu_Invite_Internal_User : R.string.Menu_Invite_Client);
        toolbar.setNavigationOnClickListener(v -> getActivity().finish());
        return view;
    }
}
