/*
 * Hosts the forgot-password flow as a stack of fragments in one container. It opens on the
 * send-reset-link screen for the domain passed by newIntent and shows the reset form; after the
 * account check, it routes to set password, a sign-up guide or the contact-us guide. Each screen
 * is added under its own tag and pushed on the back stack, so popBackStackTo can return to it and
 * back presses walk the stack. A successful password set finishes the activity, and a failed one
 * returns to the reset form.
 */
package com.belrazo.mepwl.password;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.belrazo.binder.common.base.BaseActivity;
import com.belrazo.binder.model.entity.GroupMember;
import com.belrazo.binder.model.entity.OrgEntity;
import com.belrazo.binder.ui.util.ActivityTask;
import com.belrazo.binder.ui.util.ActivityTaskQueue;
import com.belrazo.binder.ui.util.SnackbarUtil;
import com.belrazo.core.BelrazoCore;
import com.belrazo.mepsdk.profile.password.PasswordResetFragment;
import com.belrazo.mepsdk.profile.password.SetPasswordFragment;
import com.belrazo.mepwl.R;
import com.belrazo.mepwl.contactus.ContactUsActivity;
import com.belrazo.mepwl.login2.SignUpFragment;

public class ForgotPasswordActivity extends BaseActivity implements ForgotPasswordView {


    @Override
    protected int getTargetStatusBarColor() {
        return Color.parseColor("#1A000000");
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.wl_activity_forgot_password);
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        Fragment current = fragmentManager.findFragmentById(R.id.fragment_container);
        // Only a fresh start adds the first screen, because after recreation the fragment manager
        // has already restored the container. A missing intent gives an empty domain.
        if (current == null) {
            SendResetLinkFragment sendResetLinkFragment = SendResetLinkFragment.newInstance((this.getIntent() != null ? this.getIntent().getStringExtra("key_domain") : ""));
            fragmentManager.beginTransaction().add(R.id.fragment_container, sendResetLinkFragment, "SendResetLinkFragment").addToBackStack("SendResetLinkFragment").commit();
        }
    }

    /**
     * What Back does depends on the top fragment. Set password closes the whole flow. A
     * BackPressHandler fragment gets the press first, and only an unhandled press on
     * SignUpFragment goes to the default handling. The two guide screens return to the send-link
     * screen, and with one entry or fewer the activity finishes instead of popping to an empty
     * container.
     */
    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        Fragment current = fragmentManager.findFragmentById(R.id.fragment_container);
        if (current instanceof SetPasswordFragment) {
            this.finish();
        } else if (current instanceof BaseActivity.BackPressHandler) {
            if (!((BackPressHandler) current).handleBackPressed() && current instanceof SignUpFragment) {
                super.onBackPressed();
            }
        } else if ((current instanceof GuideToSignUpFragment) || (current instanceof GuideToContactUsFragment)) {
            this.popBackStackTo("SendResetLinkFragment");
        } else if (fragmentManager.getBackStackEntryCount() <= 1) {
            this.finish();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Chooses the screen after the reset form has checked the account, in this order: a member who
     * is not pending gets set password, and a pending member gets the sign-up guide for that user.
     * With no member, the self sign-up flag chooses between the domain sign-up guide and the
     * contact-us guide; it comes from the passed org, or from the current org when none came back.
     */
    private void routeAfterAccountCheck(String account, String domain, boolean isEmail, OrgEntity orgEntity, String code, GroupMember groupMember) {
        boolean selfSignupEnabled = orgEntity != null ? orgEntity.isClientSelfSignupEnabled() : BelrazoCore.getInstance().getOrgManager().getCurrentOrg().isClientSelfSignupEnabled();
        if (groupMember != null && !groupMember.isPendingUser()) {
            this.showSetPasswordFragment(account, domain, code, isEmail);
            return;
        }
        if (groupMember != null) {
            this.showSignUpGuideForUser(account, groupMember, isEmail, code);
            return;
        }
        if (selfSignupEnabled) {
            this.showSignUpGuideForDomain(account, domain, isEmail, code);
            return;
        }
        this.showContactUsGuide(domain);
    }

    @Override
    public void showVerifyFragment(String email, String domain, boolean isEmail, String firstName, String lastName) {
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        String tag = SignUpFragment.TAG;
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        // A fragment already registered under the tag is reused and the new arguments are ignored;
        // otherwise a new one is built. Either way it is added and pushed under that tag.
        Fragment candidate = fragment == null ? SignUpFragment.newInstance(SignUpFragment.createAccountBundle(domain, email, !isEmail, false, firstName, lastName)) : fragment;
        fragmentManager.beginTransaction().add(R.id.fragment_container, candidate, tag).addToBackStack(tag).commit();
    }

    @Override
    public void showAccountFragment(String account, GroupMember member, boolean isEmail, String code) {
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        String tag = SignUpFragment.TAG;
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        Fragment candidate = fragment == null ? SignUpFragment.newInstance(SignUpFragment.createVerifyBundle(null, member, !isEmail, code)) : fragment;
        fragmentManager.beginTransaction().add(R.id.fragment_container, candidate, tag).addToBackStack(tag).commit();
    }

    public void showSignUpGuideForUser(String account, GroupMember member, boolean isEmail, String code) {
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        String tag = "GuideToSignUpFragment";
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        Fragment candidate = fragment == null ? GuideToSignUpFragment.newInstanceForUser(account, member, isEmail, code) : fragment;
        fragmentManager.beginTransaction().add(R.id.fragment_container, candidate, tag).addToBackStack(tag).commit();
    }

    @Override
    public void openContactUs(String domain) {
        // Starts a separate contact-us activity for the domain, and this activity stays below it.
        this.startActivity(ContactUsActivity.newIntent(this, domain));
    }

    public void showSignUpGuideForDomain(String account, String domain, boolean isEmail, String code) {
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        // Both sign-up guide variants share one tag, so whichever exists first is reused, even
        // when the other variant is asked for.
        String tag = "GuideToSignUpFragment";
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        Fragment candidate = fragment == null ? GuideToSignUpFragment.newInstanceForDomain(account, domain, isEmail, code) : fragment;
        fragmentManager.beginTransaction().add(R.id.fragment_container, candidate, tag).addToBackStack(tag).commit();
    }

    public void showSetPasswordFragment(String account, String domain, String code, boolean isEmail) {
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        String spf = "SetNPFragment";
        if (fragmentManager.findFragmentByTag(spf) == null) {
            // The lambda keeps account, domain and isEmail so that, on failure, the result handler
            // can reopen the reset form for the same account.
            SetPasswordFragment setPasswordFragment = SetPasswordFragment.newInstance(account, domain, code, isEmail, false, success -> handleResetResult(account, domain, isEmail, success));
            fragmentManager.beginTransaction().add(R.id.fragment_container, setPasswordFragment, spf).addToBackStack(spf).commit();
        } else {
            // An existing set-password screen is brought back by popping everything above it
            // instead of being added twice.
            this.popBackStackTo(spf);
        }
    }

    public void showContactUsGuide(String domain) {
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        String tag = "GuideToContactUsFragment";
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        Fragment candidate = fragment == null ? GuideToContactUsFragment.newInstance(domain) : fragment;
        fragmentManager.beginTransaction().add(R.id.fragment_container, candidate, tag).addToBackStack(tag).commit();
    }

    @Override
    public void showResetForm(String email, String domain, boolean isEmail, boolean autoFocus) {
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        String tag = PasswordResetFragment.TAG;
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment == null) {
            // The routing lambda holds this call's email, domain and isEmail, so the account check
            // only reports the org, code and member. An existing form keeps the lambda it was
            // created with.
            PasswordResetFragment.RouteCallback routeCallback = (orgEntity, code, groupMember) -> this.routeAfterAccountCheck(email, domain, isEmail, orgEntity, code, groupMember);
            if (isEmail) {
                fragment = PasswordResetFragment.newInstanceForEmail(email, domain, null, routeCallback);
            } else {
                // The phone form receives the number through the same email parameter.
                fragment = PasswordResetFragment.newInstanceForPhone(email, domain, null, routeCallback);
            }
            fragmentManager.beginTransaction().add(R.id.fragment_container, fragment, tag).addToBackStack(tag).commit();
        } else {
            this.popBackStackTo(tag);
        }

        // autoFocus restarts verification on the form found or created above, and the cast relies
        // on the tag holding a PasswordResetFragment.
        if (autoFocus) {
            PasswordResetFragment passwordResetFragment = (PasswordResetFragment) fragment;
            passwordResetFragment.startVerification();
        }
    }

    private void handleResetResult(String account, String domain, boolean isEmail, boolean success) {
        if (success) {
            // This activity finishes right after, so the snackbar goes on the content view of the
            // activity that comes to the front next. If there is no content view, it is skipped
            // silently.
            ActivityTaskQueue.getInstance().enqueue(new ActivityTask() {
                @Override
                public void run(Activity activity) {
                    View view = activity.findViewById(android.R.id.content);
                    if (view == null) {
                        return;
                    }
                    SnackbarUtil.show(view, R.string.Your_password_was_successfully_updated, 0);
                }
            });
            ForgotPasswordActivity.this.finish();
        } else
            ForgotPasswordActivity.this.showResetForm(account, domain, isEmail, true);
    }


    /**
     * Flag 0 pops every entry above the named one and leaves that entry on top; if no entry has
     * the tag, nothing is popped. The pop runs asynchronously.
     */
    private void popBackStackTo(String tag) {
        this.getSupportFragmentManager().popBackStack(tag, 0);
    }


    /**
     * Stores the domain under the key that onCreate reads for the first screen.
     */
    public static Intent newIntent(Context context, String domain) {
        Intent intent = new Intent(context, ForgotPasswordActivity.class);
        intent.putExtra("key_domain", domain);
        return intent;
    }
}
