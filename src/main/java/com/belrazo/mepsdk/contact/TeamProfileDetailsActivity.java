/*
 * Shows a team's profile in a TeamProfileFragment. createIntent copies the team Contact into a
 * UserTeamVO, wraps it with Parceler under the UserTeamVO key and puts it in the intent extras.
 * onCreate passes those extras to the fragment as its arguments, adding the fragment to the back
 * stack only on first creation. Back presses pop inner fragments and finish the activity once one
 * or no entries remain.
 */
package com.belrazo.mepsdk.contact;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.belrazo.binder.common.base.BaseActivity;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.interactor.SessionManager;
import com.belrazo.binder.ui.vo.UserTeamVO;
import com.belrazo.mepsdk.R;

import org.parceler.Parcels;

public class TeamProfileDetailsActivity extends BaseActivity {

    /**
     * Tag for the fragment, taken from the fragment class's simple name.
     */
    private final static String tag = TeamProfileFragment.class.getSimpleName();

    /** The team of the signed-in user's org with the given id. */
    public static Intent createIntent(Context context, String teamId) {
        return createIntent(context, new Contact(SessionManager.getInstance().getOrgId(), teamId));
    }

    public static Intent createIntent(Context context, Contact contact) {
        Intent intent = new Intent(context, TeamProfileDetailsActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        Bundle bundle = new Bundle();
        UserTeamVO userTeamVO = new UserTeamVO();
        userTeamVO.copyFrom(contact);
        bundle.putParcelable("UserTeamVO", Parcels.wrap(userTeamVO));
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    public void onBackPressed() {
        FragmentManager manager = getSupportFragmentManager();
        // The first fragment is itself a back stack entry, so at a count of 1 the activity
        // finishes rather than leaving an empty screen; at 2 it pops back to the team profile.
        if (manager.getBackStackEntryCount() <= 1) {
            finish();
        } else {
            manager.popBackStack();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.setContentView(R.layout.mep_activity_team_profile_detail);

        FragmentManager manager = getSupportFragmentManager();
        Fragment fragment = manager.findFragmentById(R.id.layout_fragment);
        if (fragment == null) {
            fragment = new TeamProfileFragment();
            // The intent extras carry the wrapped UserTeamVO to the fragment.
            fragment.setArguments(getIntent().getExtras());
            manager.beginTransaction().add(R.id.layout_fragment, fragment, tag).addToBackStack(null).commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
