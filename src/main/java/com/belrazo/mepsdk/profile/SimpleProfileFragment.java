package com.belrazo.mepsdk.profile;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.common.base.BaseFragment2;
import com.belrazo.mepsdk.R;

/**
 * The base of the small profile screens: inflates the shared profile layout, and the toolbar's up
 * arrow calls onBack.
 */
public abstract class SimpleProfileFragment extends BaseFragment2 {

    protected abstract void onBack();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mep_fragment_profile_simple, container, false);
        Toolbar toolbar = view.findViewById(R.id.profile_simple_toolbar);
        toolbar.setNavigationIcon(android.support.v7.appcompat.R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener(v -> onBack());
        return view;
    }
}
