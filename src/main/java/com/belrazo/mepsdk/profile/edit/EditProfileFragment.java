/*
 * Lets the signed-in user edit their first and last name on the shared simple-profile layout. The
 * layout's name fields and action button are made visible and filled from the current user's
 * stored names. Save sends the trimmed names to update the member's record. On success the
 * listener hears of it and back handling runs; on error the server's message appears as a toast
 * and the screen stays open. Back goes to the listener when one is set, otherwise it finishes the
 * activity.
 */
package com.belrazo.mepsdk.profile.edit;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.interactor.SessionManager;
import com.belrazo.binder.ui.util.DisplayNames;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.profile.SimpleProfileFragment;

import android.widget.EditText;

import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.binder.model.interactor.OrgTeamInteractorImpl;
import com.belrazo.binder.ui.util.FragmentLauncher;

/**
 * Edits the signed-in user's first and last name.
 */
public class EditProfileFragment extends SimpleProfileFragment {
    /**
     * Optional: left null when the fragment is hosted on a screen of its own.
     */
    private EditProfileListener listener;

    public void setListener(EditProfileListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onBack() {
        // With a listener, the host decides where back leads and the activity is not finished
        // here.
        if (listener != null) listener.onBackClicked();
        else if (getActivity() != null) getActivity().finish(); // on a screen of its own (the Account tab's)
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((Toolbar) view.findViewById(R.id.profile_simple_toolbar)).setTitle(R.string.mep_Edit);
        // Captured as final for the save lambda, which sends this member's id with the new names.
        final Member me = SessionManager.getInstance().getCurrentUser();
        final EditText first = view.findViewById(R.id.profile_simple_first_name);
        final EditText last = view.findViewById(R.id.profile_simple_last_name);
        // The name fields and the action button are switched on here, in the simple-profile layout
        // this class inherits.
        first.setVisibility(View.VISIBLE);
        last.setVisibility(View.VISIBLE);
        first.setText(me.getString("first_name"));
        last.setText(me.getString("last_name"));
        Button save = view.findViewById(R.id.profile_simple_action);
        save.setVisibility(View.VISIBLE);
        save.setText(R.string.Save);
        // Both names are trimmed, so " Ann " is sent as "Ann", and a blank field is sent as an
        // empty string.
        save.setOnClickListener(v -> new OrgTeamInteractorImpl().updateGroupMember(me.getId(),
                first.getText().toString().trim(), last.getText().toString().trim(), new Callback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        // The host hears of the save before back handling runs, so it can refresh
                        // before it navigates or before the activity finishes.
                        if (listener != null) listener.onSaved();
                        onBack();
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        FragmentLauncher.showToast(getActivity(), errorMsg);
                    }
                }));
    }

    public interface EditProfileListener {
        void onBackClicked();

        void onSaved();
    }
}
