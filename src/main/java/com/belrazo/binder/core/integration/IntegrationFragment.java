package com.belrazo.binder.core.integration;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.mepsdk.R;

/**
 * The list of integrations to add content from (action 500 of the binder screen); the action's
 * arguments come with it.
 */
public class IntegrationFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_integration, container, false);
    }
}
