package com.belrazo.binder.common.base;

import android.support.v7.app.AppCompatActivity;

/**
 * The base of the app's activities.
 */
public class BaseActivity extends AppCompatActivity {

    /** A page that may take Back for itself: true when it did. */
    public interface BackPressHandler {
        boolean handleBackPressed();
    }
}
