/*
 * Hosts the profile screens in one container, picking the first fragment from the intent's user
 * and flags and pushing edit, settings and presence fragments on top of it through listener
 * callbacks. Each push adds to the back stack, and a back-stack listener shows the top tagged
 * fragment and hides the one under it, finishing the activity when none remain. Listeners live in
 * activity fields and are not saved with the fragments, so onCreate reattaches them to restored
 * fragments before deciding whether a first fragment is needed. Static create methods build the
 * intents, all sharing the user payload written by createIntent.
 */
package com.belrazo.mepsdk.profile;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.belrazo.binder.model.entity.Assignee;
import com.belrazo.binder.model.entity.UserRelation;
import com.belrazo.binder.common.base.BaseActivity;
import com.belrazo.binder.ui.util.SnackbarUtil;
import com.belrazo.binder.ui.vo.UserObjectVO;
import com.belrazo.binder.ui.vo.UserRelationVO;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.profile.edit.EditProfileFragment;
import com.belrazo.mepsdk.profile.presence.PresenceFragment;

import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Shows the profile details of a user.
 */
public class ProfileDetailsActivity extends BaseActivity {
    /**
     * Simple class names serve as fragment tags, and isOtherFragmentTag uses the same six to tell
     * profile fragments from any others in the manager.
     */
    private static final String userProfileFragmentTag = ProfileDetailFragment.class.getSimpleName();
    private static final String editProfileFragmentTag = EditProfileFragment.class.getSimpleName();
    private static final String myProfileFragmentTag = MyProfileFragment.class.getSimpleName();
    private static final String presenceFragmentTag = PresenceFragment.class.getSimpleName();
    private static final String settingsFragmentTag = ProfileSettingsFragment.class.getSimpleName();
    private static final String myInternalProfileFragmentTag = MyInternalProfileFragment.class.getSimpleName();

    /**
     * Each listener field is one fixed instance shared by every fragment of its type, created with
     * the activity and handed out in onCreate and in the push methods.
     */
    private final ProfileSettingsFragment.SettingsListener settingsListener = new ProfileSettingsFragment.SettingsListener() {
        @Override
        public void onBackClicked() {
            ProfileDetailsActivity.this.onBackPressed();
        }

        @Override
        public void onEditClicked() {
            // Unlike the other edit paths, this one adds the editor without custom animations.
            FragmentManager fm = getSupportFragmentManager();
            EditProfileFragment fragment = new EditProfileFragment();
            fragment.setListener(ProfileDetailsActivity.this.editListener);
            // Using add rather than replace keeps the fragment underneath alive; the back-stack
            // listener then hides it.
            fm.beginTransaction()
                    .add(R.id.layout_fragment, fragment, editProfileFragmentTag).addToBackStack(null)
                    .commit();
        }
    };

    private final MyProfileFragment.MyProfileListener myProfileListener = new MyProfileFragment.MyProfileListener() {

        @Override
        public void onBackClicked() {
            ProfileDetailsActivity.this.onBackPressed();
        }

        @Override
        public void onSettingsClicked() {
            FragmentManager fm = getSupportFragmentManager();
            // Passes false here, whereas the launch from onCreate for an external user passes
            // true.
            ProfileSettingsFragment fragment = ProfileSettingsFragment.newInstance(false);
            fragment.setListener(ProfileDetailsActivity.this.settingsListener);
            fm.beginTransaction()
                    .add(R.id.layout_fragment, fragment, settingsFragmentTag).addToBackStack(null)
                    .commit();
        }

    };

    private final MyInternalProfileFragment.MyInternalProfileListener myInternalListener = new MyInternalProfileFragment.MyInternalProfileListener() {

        @Override
        public void onBackClicked() {
            ProfileDetailsActivity.this.onBackPressed();
        }

        @Override
        public void onEditClicked() {
            FragmentManager fm = getSupportFragmentManager();
            EditProfileFragment fragment = new EditProfileFragment();
            fragment.setListener(ProfileDetailsActivity.this.editListener);
            fm.beginTransaction()
                    .setCustomAnimations(R.anim.translucent_enter,
                            R.anim.translucent_exit,
                            R.anim.translucent_enter,
                            R.anim.translucent_exit)
                    .add(R.id.layout_fragment, fragment, editProfileFragmentTag).addToBackStack(null)
                    .commit();
        }
    };

    private final ProfileDetailFragment.DetailListener userProfileListener = new ProfileDetailFragment.DetailListener() {
        @Override
        public void onBackClicked() {
            ProfileDetailsActivity.this.onBackPressed();
        }

        @Override
        public void onEditClicked() {
            FragmentManager fm = getSupportFragmentManager();
            EditProfileFragment fragment = new EditProfileFragment();
            fragment.setListener(ProfileDetailsActivity.this.editListener);
            fm.beginTransaction()
                    .setCustomAnimations(R.anim.translucent_enter,
                            R.anim.translucent_exit,
                            R.anim.translucent_enter,
                            R.anim.translucent_exit)
                    .add(R.id.layout_fragment, fragment, editProfileFragmentTag).addToBackStack(null)
                    .commit();
        }

        @Override
        public void onPresenceClicked() {
            FragmentManager fm = getSupportFragmentManager();
            PresenceFragment fragment = new PresenceFragment();
            fragment.setListener(ProfileDetailsActivity.this.presenceListener);
            // The presence screen gets the activity's own extras, so it sees the same user payload
            // and flags the profile was opened with.
            fragment.setArguments(ProfileDetailsActivity.this.getIntent().getExtras());
            fm.beginTransaction()
                    .setCustomAnimations(R.anim.translucent_enter,
                            R.anim.translucent_exit,
                            R.anim.translucent_enter,
                            R.anim.translucent_exit)
                    .add(R.id.layout_fragment, fragment, presenceFragmentTag).addToBackStack(null)
                    .commit();
        }
    };

    private final EditProfileFragment.EditProfileListener editListener = new EditProfileFragment.EditProfileListener() {

        @Override
        public void onBackClicked() {
            ProfileDetailsActivity.this.onBackPressed();
        }

        @Override
        public void onSaved() {
            // The snackbar is anchored on the content root; when that cannot be found the save
            // notice is skipped.
            View view = findViewById(android.R.id.content);
            if (view == null) {
                return;
            }
            SnackbarUtil.show(view, R.string.Edit_saved, 0);
        }
    };

    private final PresenceFragment.PresenceListener presenceListener = new PresenceFragment.PresenceListener() {
        @Override
        public void onBackClicked() {
            ProfileDetailsActivity.this.onBackPressed();
        }
    };

    /**
     * The user is copied into a parcelable value object under the key user; a UserRelation becomes
     * a UserRelationVO and any other Assignee a UserObjectVO, the split that onCreate reverses.
     */
    public static Intent createIntent(Context context, Assignee user) {
        Intent intent = new Intent(context, ProfileDetailsActivity.class);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, so it is
        // added only in that case.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        Bundle bundle = new Bundle();
        if (user instanceof UserRelation) {
            UserRelationVO userVO = new UserRelationVO();
            userVO.copyFrom((UserRelation) user);
            bundle.putParcelable("user", Parcels.wrap(userVO));
        } else {
            UserObjectVO userVO = new UserObjectVO();
            userVO.copyFrom(user);
            bundle.putParcelable("user", Parcels.wrap(userVO));
        }
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Each variant builds the base intent first and only adds flags; onCreate reads them with
     * false as the default, except hide_change_password, which defaults to true.
     */
    public static Intent createIntentHideChatMeet(Context context, Assignee user, boolean hide) {
        Intent intent = createIntent(context, user);
        intent.putExtra("hide_chat_meet", hide);
        return intent;
    }

    public static Intent createIntentHideChatMeetEditButton(Context context, Assignee user, boolean hideChatMeet, boolean hideEditBtn) {
        Intent intent = createIntent(context, user);
        intent.putExtra("hide_chat_meet", hideChatMeet);
        intent.putExtra("hide_edit_button", hideEditBtn);
        return intent;
    }

    public static Intent createExternalIntent(Context context, Assignee user) {
        Intent intent = createIntent(context, user);
        intent.putExtra("show_external", true);
        return intent;
    }

    /**
     * When the user is the current one, from_account makes onCreate open the internal profile with
     * its settings group and edit button shown.
     */
    public static Intent createAccountIntent(Context context, Assignee user, boolean hideChangePassword) {
        Intent intent = createIntent(context, user);
        intent.putExtra("hide_change_password", hideChangePassword);
        intent.putExtra("from_account", true);
        return intent;
    }

    /**
     * Returns true for any tag outside the six profile tags, including a null tag, since equals on
     * a constant never matches null.
     */
    private static boolean isOtherFragmentTag(String tag) {
        if (userProfileFragmentTag.equals(tag)) {
            return false;
        }
        if (myProfileFragmentTag.equals(tag)) {
            return false;
        }
        if (presenceFragmentTag.equals(tag)) {
            return false;
        }
        if (editProfileFragmentTag.equals(tag)) {
            return false;
        }
        if (myInternalProfileFragmentTag.equals(tag)) {
            return false;
        }
        if (settingsFragmentTag.equals(tag)) {
            return false;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        // The first fragment is itself added to the back stack, so one entry means only it is
        // showing, and popping it would leave an empty container; with a detail view plus the
        // editor the count is 2, so back pops the editor.
        int count = fm.getBackStackEntryCount();
        // A count of 1 or less finishes the activity; only a higher count is passed on to fm.popBackStack().
        if (count <= 1) {
            finish();
        } else {
            fm.popBackStack();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.mep_activity_profile_detail);
        final FragmentManager fm = getSupportFragmentManager();
        // The listener field is already set because field initializers run before onCreate, even
        // though it is declared further down.
        fm.addOnBackStackChangedListener(backStackListener);
        // After recreation the manager restores earlier fragments but not their listeners, so each
        // one is reattached by type; a fresh launch finds none and skips this.
        List<Fragment> fragments = fm.getFragments();
        if (fragments != null && fragments.size() > 0) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof ProfileSettingsFragment) {
                    ProfileSettingsFragment fragment1 = (ProfileSettingsFragment) fragment;
                    fragment1.setListener(this.settingsListener);
                } else if (fragment instanceof MyProfileFragment) {
                    MyProfileFragment fragment1 = (MyProfileFragment) fragment;
                    fragment1.setListener(this.myProfileListener);
                } else if (fragment instanceof EditProfileFragment) {
                    EditProfileFragment fragment1 = (EditProfileFragment) fragment;
                    fragment1.setListener(this.editListener);
                } else if (fragment instanceof PresenceFragment) {
                    PresenceFragment fragment1 = (PresenceFragment) fragment;
                    fragment1.setListener(this.presenceListener);
                } else if (fragment instanceof ProfileDetailFragment) {
                    ProfileDetailFragment fragment1 = (ProfileDetailFragment) fragment;
                    fragment1.setListener(this.userProfileListener);
                } else if (fragment instanceof MyInternalProfileFragment) {
                    MyInternalProfileFragment fragment1 = (MyInternalProfileFragment) fragment;
                    fragment1.setListener(this.myInternalListener);
                }
            }
        }

        // Only a first launch gets past this check, since a restored fragment already fills the
        // container and adding another would stack a duplicate.
        if (fm.findFragmentById(R.id.layout_fragment) == null) {
            Bundle bundle = getIntent().getExtras();
            // Without a user extra, or when it unwraps to null, nothing is added and the container
            // stays empty.
            if (bundle != null && bundle.containsKey("user")) {
                Object vo = Parcels.unwrap(bundle.getParcelable("user"));
                if (vo != null) {
                    boolean showExternal = bundle.getBoolean("show_external", false);
                    Assignee user;
                    if (vo instanceof UserRelationVO) {
                        user = ((UserRelationVO) vo).toUserRelation();
                    } else {
                        // Anything that is not a UserRelationVO is taken as a UserObjectVO, the
                        // only other type createIntent writes.
                        user = ((UserObjectVO) vo).toUserObject();
                    }
                    // For the current user the checks run in order: from_account, then
                    // show_external, then internal, then external, with the plain detail view as
                    // fallback; for example createExternalIntent for oneself opens
                    // MyProfileFragment. Any other user always gets the detail view, whatever
                    // those flags say.
                    if (user.isMyself()) {
                        if (bundle.getBoolean("from_account", false)) {
                            // false keeps the internal profile's settings group and edit button.
                            MyInternalProfileFragment fragment1 = MyInternalProfileFragment.newInstance(false);
                            fragment1.setListener(myInternalListener);
                            getSupportFragmentManager().beginTransaction()
                                    .add(R.id.layout_fragment, fragment1, myInternalProfileFragmentTag).addToBackStack(null)
                                    .commit();
                        } else {
                            // my profile
                            if (showExternal) {
                                MyProfileFragment fragment1 = new MyProfileFragment();
                                fragment1.setListener(myProfileListener);
                                getSupportFragmentManager().beginTransaction()
                                        .add(R.id.layout_fragment, fragment1, myProfileFragmentTag).addToBackStack(null)
                                        .commit();
                            } else if (user.isInternalUser()) {
                                // true hides the internal profile's settings group and edit
                                // button.
                                MyInternalProfileFragment fragment1 = MyInternalProfileFragment.newInstance(true);
                                fragment1.setListener(myInternalListener);
                                getSupportFragmentManager().beginTransaction()
                                        .add(R.id.layout_fragment, fragment1, myInternalProfileFragmentTag).addToBackStack(null)
                                        .commit();
                            } else if (user.isExternalUser()) {
                                ProfileSettingsFragment fragment1 = ProfileSettingsFragment.newInstance(true);
                                fragment1.setListener(settingsListener);
                                getSupportFragmentManager().beginTransaction()
                                        .add(R.id.layout_fragment, fragment1, settingsFragmentTag).addToBackStack(null)
                                        .commit();
                            } else {
                                // hide_change_password defaults to true when the extra is absent,
                                // unlike hide_chat_meet and hide_edit_button.
                                ProfileDetailFragment fragment1 = ProfileDetailFragment.newInstance(user,
                                        bundle.getBoolean("hide_chat_meet", false),
                                        bundle.getBoolean("hide_edit_button", false),
                                        bundle.getBoolean("hide_change_password", true));
                                fragment1.setListener(userProfileListener);
                                getSupportFragmentManager().beginTransaction()
                                        .add(R.id.layout_fragment, fragment1, userProfileFragmentTag).addToBackStack(null)
                                        .commit();
                            }
                        }
                    } else {
                        // user profile
                        ProfileDetailFragment fragment1 = ProfileDetailFragment.newInstance(user,
                                bundle.getBoolean("hide_chat_meet", false),
                                bundle.getBoolean("hide_edit_button", false),
                                bundle.getBoolean("hide_change_password", true));
                        fragment1.setListener(userProfileListener);
                        getSupportFragmentManager().beginTransaction()
                                .add(R.id.layout_fragment, fragment1, userProfileFragmentTag).addToBackStack(null)
                                .commit();
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FragmentManager fm = getSupportFragmentManager();
        // Removing the listener registered in onCreate keeps the manager from calling back into
        // this destroyed activity.
        fm.removeOnBackStackChangedListener(backStackListener);
    }

    /**
     * Runs after every back-stack change, pushes and pops alike, and keeps only the top profile
     * fragment visible.
     */
    private final FragmentManager.OnBackStackChangedListener backStackListener = new FragmentManager.OnBackStackChangedListener() {
        @Override
        public void onBackStackChanged() {
            FragmentManager fm = ProfileDetailsActivity.this.getSupportFragmentManager();
            // Works on a copy so that dropping untagged or foreign fragments does not change the
            // list the manager returned.
            List<Fragment> fragments = new ArrayList<>(fm.getFragments());
            for (Iterator<Fragment> iterator = fragments.iterator(); iterator.hasNext(); ) {
                Fragment fragment = iterator.next();
                if (isOtherFragmentTag(fragment.getTag())) {
                    iterator.remove();
                }
            }
            int fmCount = fragments.size();
            // With no profile fragment left, the activity finishes.
            if (fmCount == 0) {
                ProfileDetailsActivity.this.finish();
            } else {
                // The last entry is taken as the top, and only the one right below it is hidden,
                // which is enough because each earlier push already hid its own predecessor; for
                // example [detail, edit] shows edit and hides detail, and after a pop [detail]
                // just shows detail.
                Fragment f1 = fragments.get(fmCount - 1);
                if (fmCount > 1) {
                    Fragment f2 = fragments.get(fmCount - 2);
                    fm.beginTransaction()
                            .show(f1).hide(f2).commit();
                } else {
                    fm.beginTransaction()
                            .show(f1).commit();
                }
            }

        }
    };
}
