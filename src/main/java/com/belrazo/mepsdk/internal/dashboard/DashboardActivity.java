package com.belrazo.mepsdk.internal.dashboard;

import android.content.Context;
import android.content.Intent;

import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.internal.landing.MainActivity;

/**
 * The main window of a signed-in user whose org turns the dashboard on.
 */
public class DashboardActivity extends MainActivity {

    public static Intent newIntent(Context context) {
        return newIntent(context, DashboardActivity.class);
    }

    @Override
    protected int getTitleRes() {
        return R.string.Dashboard;
    }
}
