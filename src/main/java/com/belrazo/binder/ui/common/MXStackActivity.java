package com.belrazo.binder.ui.common;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

/**
 * Shows one fragment, named by its class in the intent, full screen; the fragment brings its own
 * toolbar.
 */
public class MXStackActivity extends AppCompatActivity {
    public static final String EXTRA_FRAGMENT_CLASS = "fragment_class";
    public static final String EXTRA_FRAGMENT_ARGS = "fragment_args";
    public static final String EXTRA_FRAGMENT_TAG = "fragment_tag";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) return; // the fragment manager brings the fragment back
        String className = getIntent().getStringExtra(EXTRA_FRAGMENT_CLASS);
        Fragment fragment = Fragment.instantiate(this, className, getIntent().getBundleExtra(EXTRA_FRAGMENT_ARGS));
        getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment, getIntent().getStringExtra(EXTRA_FRAGMENT_TAG))
                .commit();
    }
}
