package com.belrazo.binder.ui.meet;

import android.os.Bundle;

import com.belrazo.binder.ui.common.MXStackActivity;

/**
 * The meeting screen: MeetFragment, full screen. The app registers it for its meet and call
 * containers; the float view and the ongoing-meet notification come back to it (MeetMarker).
 */
@MeetMarker
public class MeetActivity extends MXStackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra(EXTRA_FRAGMENT_CLASS, MeetFragment.class.getName());
        super.onCreate(savedInstanceState);
    }
}
