package com.belrazo.binder.ui.common;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.belrazo.binder.common.base.ActionBarProvider;
import com.belrazo.binder.common.base.BaseActivity;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.mepsdk.R;

/**
 * Shows one fragment, named by its class in the intent, full screen. A fragment that is an
 * ActionBarProvider gets the action bar above it, set up by its config, with the bar's buttons
 * clicking through to the fragment; any other brings its own toolbar.
 */
public class MXStackActivity extends AppCompatActivity {
    public static final String EXTRA_FRAGMENT_CLASS = "fragment_class";
    public static final String EXTRA_FRAGMENT_ARGS = "fragment_args";
    public static final String EXTRA_FRAGMENT_TAG = "fragment_tag";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mx_stack);
        if (savedInstanceState != null) return; // the fragment manager brings the fragment back
        String className = getIntent().getStringExtra(EXTRA_FRAGMENT_CLASS);
        Fragment fragment = Fragment.instantiate(this, className, getIntent().getBundleExtra(EXTRA_FRAGMENT_ARGS));
        getSupportFragmentManager().beginTransaction()
                .add(R.id.stack_fragment_container, fragment, getIntent().getStringExtra(EXTRA_FRAGMENT_TAG))
                .commit();
    }

    /** Each touch or key of the user's pushes back the session timeout, as on the app's other screens. */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        BaseActivity.userActive(this);
    }

    @Override
    protected void onStart() {
        super.onStart(); // the fragment is created by now, so its config can read its state
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.stack_fragment_container);
        ActionBarView actionBar = (ActionBarView) findViewById(R.id.stack_action_bar);
        if (shown instanceof ActionBarProvider && actionBar.getVisibility() != View.VISIBLE) {
            boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
            ((ActionBarProvider) shown).getActionBarConfig(landscape).configure(actionBar);
            actionBar.setVisibility(View.VISIBLE);
            if (shown instanceof View.OnClickListener) {
                actionBar.setOnBackClickListener((View.OnClickListener) shown);
                actionBar.setOnRightButtonClickListener((View.OnClickListener) shown);
            }
        }
    }
}
