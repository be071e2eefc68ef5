/*
 * Shows the signed-in user's name and "email" string in the shared simple profile layout, with the
 * action button labelled Edit. newInstance stores a from_outside flag in the arguments. Back and
 * Edit clicks go to the SettingsListener, and are dropped while none is set.
 */
package com.belrazo.mepsdk.profile;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.interactor.SessionManager;
import com.belrazo.binder.ui.util.DisplayNames;
import com.belrazo.mepsdk.R;

/**
 * A client's profile settings: the client's name and e-mail, and the edit button.
 */
public class ProfileSettingsFragment extends SimpleProfileFragment {
    /**
     * Null until setListener is called; the click handlers check it.
     */
    private SettingsListener listener;

    /** fromOutside: opened straight from outside the profile, not from the client's own profile. */
    public static ProfileSettingsFragment newInstance(boolean fromOutside) {
        ProfileSettingsFragment fragment = new ProfileSettingsFragment();
        Bundle args = new Bundle();
        // Stored under "from_outside" in the arguments Bundle.
        args.putBoolean("from_outside", fromOutside);
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(SettingsListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onBack() {
        if (listener != null) listener.onBackClicked();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With no current user, both the name and the detail line are left empty.
        Member me = SessionManager.getInstance().getCurrentUser();
        ((TextView) view.findViewById(R.id.profile_simple_name)).setText(me != null ? DisplayNames.getName(me) : "");
        ((TextView) view.findViewById(R.id.profile_simple_detail)).setText(me != null ? me.getString("email") : "");
        // The same shared action button that MyProfileFragment uses for Settings, here made
        // visible as Edit.
        Button edit = view.findViewById(R.id.profile_simple_action);
        edit.setVisibility(View.VISIBLE);
        edit.setText(R.string.mep_Edit);
        edit.setOnClickListener(v -> {
            if (listener != null) listener.onEditClicked();
        });
    }

    public interface SettingsListener {
        void onBackClicked();

        void onEditClicked();
    }
}
