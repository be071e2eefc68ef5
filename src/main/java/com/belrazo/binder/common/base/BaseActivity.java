package com.belrazo.binder.common.base;

import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * The base of the app's activities.
 */
public class BaseActivity extends AppCompatActivity {
    /** The root of the content, where the activity keeps one (snackbars attach to it). */
    protected View mRootView;

    /** A page that may take Back for itself: true when it did. */
    public interface BackPressHandler {
        boolean handleBackPressed();
    }

    /** Shows a spinner over the activity while work it waits for runs (see BaseView). */
    public void showProgress() {
        com.belrazo.binder.ui.common.ProgressHelper.show(this);
    }

    public void hideProgress() {
        com.belrazo.binder.ui.common.ProgressHelper.release(this);
    }
    /** The status bar's colour for this activity; 0 keeps the theme's. */
    protected int getTargetStatusBarColor() {
        return 0;
    }

    @Override
    protected void onPostCreate(android.os.Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (getTargetStatusBarColor() != 0) {
            getWindow().setStatusBarColor(getTargetStatusBarColor());
        }
    }
}
