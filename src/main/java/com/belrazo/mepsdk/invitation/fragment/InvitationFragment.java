/*
 * Builds the invitation form and reads the internal flag once from the arguments. On Send it
 * passes the trimmed names, address and message to OrgTeamInteractorImpl.inviteMember. The address
 * goes in the e-mail slot or the phone slot, depending on the checked radio button, and the other
 * slot is null. The callback runs after the network answer, so it first checks that the fragment
 * is still added. On success it either broadcasts and finishes the activity, or swaps this form
 * for a conversation card in the same container.
 */
package com.belrazo.mepsdk.invitation.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.binder.model.interactor.OrgTeamInteractorImpl;
import com.belrazo.binder.ui.util.FragmentLauncher;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.vo.UserRelationVO;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.chat.StartConversationCardFragment;

import org.parceler.Parcels;

/**
 * Invites a user to the org: a staff member ("arg_invite_is_internal") or a client, by e-mail or
 * phone number, with a message. A staff invitation is announced ("action_invite_internal_user_success")
 * and the screen closes; an invited client is shown on a card to start a conversation with.
 */
public class InvitationFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mep_fragment_invitation, container, false);
        // Missing arguments or a missing flag mean a client invitation.
        boolean internal = getArguments() != null && getArguments().getBoolean("arg_invite_is_internal");
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(internal ? R.string.Menu_Invite_Internal_User : R.string.Menu_Invite_Client);
        toolbar.setNavigationOnClickListener(v -> getActivity().finish());
        EditText address = view.findViewById(R.id.et_invite_address);
        RadioGroup via = view.findViewById(R.id.rg_invite_via);
        // Only the hint follows the radio choice; text already typed stays and is sent as
        // whichever kind is checked when Send is pressed.
        via.setOnCheckedChangeListener((group, checkedId) -> address.setHint(checkedId == R.id.rb_invite_phone
                ? R.string.Type_phone_number_to_invite : R.string.Type_email_to_invite));
        view.findViewById(R.id.btn_invite_send).setOnClickListener(v -> {
            // Read when Send is pressed, so the latest text and radio choice are used; a blank
            // address is passed on as an empty string.
            String to = address.getText().toString().trim();
            boolean byPhone = via.getCheckedRadioButtonId() == R.id.rb_invite_phone;
            new OrgTeamInteractorImpl().inviteMember(internal, text(view, R.id.et_invite_first_name), text(view, R.id.et_invite_last_name),
                    byPhone ? null : to, byPhone ? to : null, text(view, R.id.et_invite_message), new Callback<String>() {
                        @Override
                        public void onCompleted(String id) {
                            if (!isAdded()) return; // the screen was left before the answer
                            if (internal) {
                                // LocalBroadcastManager.sendBroadcast returns true only when at
                                // least one registered receiver matched the action.
                                if (!LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("action_invite_internal_user_success"))) {
                                    FragmentLauncher.showToast(getContext(), R.string.Invite_successfully_sent); // no screen under it tells it
                                }
                                getActivity().finish();
                                return;
                            }
                            UserRelationVO relation = new UserRelationVO();
                            // Pairs the signed-in user's object id with the id the invite call
                            // returned; below, the pair goes to the card wrapped with Parceler
                            // under the key "UserRelationVO".
                            relation.setObjectId(com.belrazo.binder.core.SdkFactory.getClient().getUserObjectId());
                            relation.setItemId(id);
                            Fragment card = new StartConversationCardFragment();
                            Bundle args = new Bundle();
                            args.putParcelable("UserRelationVO", Parcels.wrap(relation));
                            card.setArguments(args);
                            // The container is found as the id of this fragment's root view's
                            // parent, so the card takes the form's place in the same container.
                            getFragmentManager().beginTransaction().replace(((View) getView().getParent()).getId(), card).commit();
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            if (!isAdded()) return;
                            // Shows the server's message under a fixed title; the form keeps its
                            // contents, so the user can correct them and send again.
                            MXAlertDialog.show(getContext(), getString(R.string.Unable_to_invite), errorMsg, R.string.OK, null);
                        }
                    });
        });
        return view;
    }

    /**
     * Reads a form field by id and trims it; the id must name an EditText inside form.
     */
    private static String text(View form, int id) {
        return ((EditText) form.findViewById(id)).getText().toString().trim();
    }
}
