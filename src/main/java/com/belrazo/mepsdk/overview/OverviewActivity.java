/*
 * Hosts one overview list screen chosen by an integer type extra: 0 shows files, 1 e-sign items, 3
 * to-dos. The static factories build the intent with that extra, and onCreate reads it and
 * installs the matching fragment in the content container.
 */
package com.belrazo.mepsdk.overview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MenuItem;

import com.belrazo.binder.common.base.BaseActivity;
import com.belrazo.mepsdk.R;

public class OverviewActivity extends BaseActivity {

    /**
     * create file list entry intent
     */
    public static Intent createIntent(Context context) {
        return createIntent(context, 0);
    }

    /**
     * create eSign list entry intent
     */
    public static Intent createESignListIntent(Context context) {
        return createIntent(context, 1);
    }

    /**
     * create todo list entry intent
     */
    public static Intent createTodoListIntent(Context context) {
        return createIntent(context, 3);
    }

    /**
     * Adds FLAG_ACTIVITY_NEW_TASK when the context is not an Activity, since Android requires it
     * to start an activity from, for example, the Application context.
     */
    private static Intent createIntent(Context context, int type) {
        Intent intent = new Intent(context, OverviewActivity.class);
        //we also need handle context is Application case
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("type", type);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_overview);
        Intent intent = getIntent();
        //get type key from intent
        if (null == intent) {
            finish();
            return;
        }
        // A missing extra yields -1, which matches no case; the container's existing fragment, if
        // any, is then replaced by itself, and with an empty container the activity finishes. Each
        // known type builds a new fragment, so a recreated activity swaps out the restored one.
        int overviewType = intent.getIntExtra("type", -1);
        FragmentManager fm = getSupportFragmentManager();
        Fragment currentFragment = fm.findFragmentById(R.id.content_fragment);
        Fragment newFragment = currentFragment;
        switch (overviewType) {
            case 0:
                newFragment = new OverviewFilesFragment();
                break;
            case 1:
                // Only the e-sign case removes the current fragment in a separate transaction
                // before the replace below.
                if (null != currentFragment) {
                    fm.beginTransaction().remove(currentFragment).commit();
                }
                newFragment = new EsignOverviewFragment();
                break;
            case 3:
                newFragment = new TodoOverviewFragment();
                break;
        }

        if (null != newFragment) {
            fm.beginTransaction().replace(R.id.content_fragment, newFragment).commit();
        } else {
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's home button acts as back.
        if (android.R.id.home == item.getItemId()) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
