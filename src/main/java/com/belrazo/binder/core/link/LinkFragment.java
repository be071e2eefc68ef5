package com.belrazo.binder.core.link;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.mepsdk.R;

/**
 * The screen that adds a link to a binder (action 130 of the binder screen).
 */
public class LinkFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_link, container, false);
    }
}
