/*
 * Shows a fixed screen-share pause layout, with no logic beyond inflating it.
 */
package com.belrazo.binder.ui.meet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.common.base.BaseFragment2;
import com.belrazo.mepsdk.R;

public class ScreenSharePauseFragment extends BaseFragment2 {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the inflated view in the inherited mRootView. attachToRoot is false because the
        // fragment manager attaches it.
        return mRootView = inflater.inflate(R.layout.fragment_screen_share_pause, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
