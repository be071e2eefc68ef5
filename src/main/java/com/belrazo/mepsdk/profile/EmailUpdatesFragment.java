/*
 * Shows one switch bound to the signed-in user's email_updates_enabled property, and writes the
 * property back each time the switch changes.
 */
package com.belrazo.mepsdk.profile;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.belrazo.binder.common.PropertyRequestCallback;
import com.belrazo.binder.common.base.BaseFragment2;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.interactor.SessionManager;
import com.belrazo.mepsdk.R;

/**
 * Whether the signed-in user gets e-mail updates of what happens in the user's chats.
 */
public class EmailUpdatesFragment extends BaseFragment2 {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mep_fragment_email_updates, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((Toolbar) view.findViewById(R.id.email_updates_toolbar)).setNavigationOnClickListener(v -> getActivity().onBackPressed());
        // Read once when the view is made; later toggles use this same member.
        final Member me = SessionManager.getInstance().getCurrentUser();
        CompoundButton toggle = view.findViewById(R.id.email_updates_switch);
        // Off when there is no signed-in user.
        toggle.setChecked(me != null && me.getBoolean("email_updates_enabled"));
        // Set after setChecked, so the starting state does not write the property.
        toggle.setOnCheckedChangeListener((button, checked) -> {
            if (me != null) {
                // The flag is sent as the string "true" or "false"; nothing is written without a
                // user.
                me.setString("email_updates_enabled", String.valueOf(checked), new PropertyRequestCallback("email_updates_enabled", null));
            }
        });
    }
}
