package com.belrazo.mepsdk.profile;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.belrazo.binder.common.base.BaseFragment2;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.interactor.SessionManager;
import com.belrazo.binder.ui.util.DisplayNames;
import com.belrazo.mepsdk.R;

/**
 * A client's own profile: the client's name, and a way to the client's settings.
 */
public class MyProfileFragment extends BaseFragment2 {
    private MyProfileListener listener;

    public void setListener(MyProfileListener listener) {
        this.listener = listener;
    }

    /** Inflates the shared profile layout; the toolbar's up arrow calls onBackClicked. */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mep_fragment_profile_simple, container, false);
        Toolbar toolbar = view.findViewById(R.id.profile_simple_toolbar);
        toolbar.setNavigationIcon(android.support.v7.appcompat.R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener(v -> {
            if (listener != null) listener.onBackClicked();
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Member me = SessionManager.getInstance().getCurrentUser();
        ((TextView) view.findViewById(R.id.profile_simple_name)).setText(me != null ? DisplayNames.getName(me) : "");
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
