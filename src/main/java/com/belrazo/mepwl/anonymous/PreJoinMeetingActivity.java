/*
 * Hosts the pre-join screens for a meeting link and closes itself when a local
 * "action_anonymous_join_close" broadcast arrives. Callers use the static launchers, which put the
 * meet, domain, link URI and a page id into the intent extras. onCreate reads the page id and
 * attaches one fragment, which receives the same extras as its arguments.
 */
package com.belrazo.mepwl.anonymous;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;

import com.belrazo.binder.common.base.BaseActivity;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.mepwl.R;

import org.parceler.Parcels;

public class PreJoinMeetingActivity extends BaseActivity {
    /**
     * Packs the extras both fragments read: the meet wrapped as a UserBinderVO under "meet",
     * "domain", an optional "arg_uri" and "page_id". A null meet leaves "meet" out, and
     * InfoInputFragment then skips its title and password setup.
     */
    public static void launchIntent(Context context, String domain, Uri uri, UserBinder meet, int pageId) {
        Intent intent = new Intent(context, PreJoinMeetingActivity.class);
        Bundle extras = new Bundle();
        if (meet != null) {
            UserBinderVO vo = new UserBinderVO();
            vo.copyFrom(meet);
            extras.putParcelable("meet", Parcels.wrap(vo));
        }
        extras.putString("domain", domain);
        if (uri != null) {
            extras.putParcelable("arg_uri", uri);
        }
        extras.putInt("page_id", pageId);
        intent.putExtras(extras);
        context.startActivity(intent);
    }

    /**
     * Page 0 shows the info-input form for a known meet.
     */
    public static void start(Context context, String domain, Uri uri, UserBinder meet) {
        launchIntent(context, domain, uri, meet, 0);
    }

    /**
     * Page 1 shows the login guide, with no meet attached.
     */
    public static void launchWithoutMeet(Context context, String domain, Uri uri) {
        launchIntent(context, domain, uri, null, 1);
    }

    private void showJoinFragment() {
        FragmentManager fm = getSupportFragmentManager();
        GuideToLoginBeforeJoinMeetingFragment.Factory factory = GuideToLoginBeforeJoinMeetingFragment.Factory;
        // Looks up the fragment by tag first, so when the activity is recreated the restored
        // fragment is kept instead of being replaced by a second copy.
        Fragment fragment = fm.findFragmentByTag(factory.getTag());
        if (fragment == null) {
            fragment = factory.newInstance();
            Intent intent = super.getIntent();
            fragment.setArguments(intent.getExtras());
            fm.beginTransaction().replace(R.id.fragment_container, fragment, factory.getTag()).commit();
        }
    }

    private void showInfoInputFragment() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag("InfoInputBeforeJoinMeetingFragment");
        if (fragment == null) {
            fragment = InfoInputFragment.newInstance();
            Intent intent = super.getIntent();
            fragment.setArguments(intent.getExtras());
            fm.beginTransaction().replace(R.id.fragment_container, fragment, "InfoInputBeforeJoinMeetingFragment").commit();
        }
    }

    /**
     * Finishes this activity when the close action is broadcast locally.
     */
    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("action_anonymous_join_close")) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver is registered before any fragment is shown, and unregistered in onDestroy.
        IntentFilter filter = new IntentFilter("action_anonymous_join_close");
        LocalBroadcastManager.getInstance(this).registerReceiver(closeReceiver, filter);
        setContentView(R.layout.activity_anonymous_enter_name);
        Intent intent = PreJoinMeetingActivity.super.getIntent();
        // A missing page id counts as 0. Any value other than 0 or 1 leaves the container empty.
        int pageId = intent.getIntExtra("page_id", 0);
        if (0 == pageId) {
            showInfoInputFragment();
        } else if (1 == pageId) {
            showJoinFragment();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(closeReceiver);
    }
}
