/*
 * Shows the signed-in user's name in the shared simple profile layout and turns that layout's
 * action button into a Settings button. The back arrow and the Settings click each go to the
 * listener given to setListener, and are dropped while none is set.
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
 * A client's own profile: the client's name, and a way to the client's settings.
 */
public class MyProfileFragment extends SimpleProfileFragment {
    /**
     * Null until setListener is called; each callback below checks it, so clicks before then do
     * nothing.
     */
    private MyProfileListener listener;

    public void setListener(MyProfileListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onBack() {
        if (listener != null) listener.onBackClicked();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The current user may be null, and the name then falls back to an empty string.
        Member me = SessionManager.getInstance().getCurrentUser();
        ((TextView) view.findViewById(R.id.profile_simple_name)).setText(me != null ? DisplayNames.getName(me) : "");
        // The layout's shared action button, shown here and relabelled as Settings.
        Button settings = view.findViewById(R.id.profile_simple_action);
        settings.setVisibility(View.VISIBLE);
        settings.setText(R.string.mep_Settings);
        settings.setOnClickListener(v -> {
            if (listener != null) listener.onSettingsClicked();
        });
    }

    public interface MyProfileListener {
        void onBackClicked();

        void onSettingsClicked();
    }
}
