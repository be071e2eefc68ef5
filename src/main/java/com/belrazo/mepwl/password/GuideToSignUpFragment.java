/*
 * The two factories build one argument bundle with the shared keys account, is_email and code. The
 * member variant adds group_id and group_user_id, and the domain variant adds domain. onContinue
 * reads the bundle back, and the keys it finds there choose which ForgotPasswordView method the
 * host activity gets.
 */
package com.belrazo.mepwl.password;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.common.base.BaseFragment2;
import com.belrazo.binder.model.entity.GroupMember;
import com.belrazo.mepwl.R;

/**
 * Tells a user who asked for a password reset that there is no active account yet, and leads to
 * sign-up: a pending member finishes the account the org made for them, anyone else signs up on
 * the domain.
 */
public class GuideToSignUpFragment extends BaseFragment2 {

    /**
     * member must be non-null. Its object id and id are stored as group_id and group_user_id, and
     * that second key later sends Continue to the account screen.
     */
    public static GuideToSignUpFragment newInstanceForUser(String account, GroupMember member, boolean isEmail, String code) {
        Bundle args = arguments(account, isEmail, code);
        args.putString("group_id", member.getObjectId());
        args.putString("group_user_id", member.getId());
        return newInstance(args);
    }

    public static GuideToSignUpFragment newInstanceForDomain(String account, String domain, boolean isEmail, String code) {
        Bundle args = arguments(account, isEmail, code);
        args.putString("domain", domain);
        return newInstance(args);
    }

    /**
     * code is stored even when it is null. Only the member path reads it back.
     */
    private static Bundle arguments(String account, boolean isEmail, String code) {
        Bundle args = new Bundle();
        args.putString("account", account);
        args.putBoolean("is_email", isEmail);
        args.putString("code", code);
        return args;
    }

    private static GuideToSignUpFragment newInstance(Bundle args) {
        GuideToSignUpFragment fragment = new GuideToSignUpFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_guide_to_sign_up, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Toolbar toolbar = view.findViewById(R.id.toolbar_guide_to_sign_up);
        toolbar.setNavigationIcon(R.drawable.mep_btn_back);
        // Back is passed to the activity's onBackPressed so the host decides what a step back
        // means. The tap is skipped while the fragment is detached.
        toolbar.setNavigationOnClickListener(v -> {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        });
        view.findViewById(R.id.btn_guide_to_sign_up_continue).setOnClickListener(v -> onContinue());
    }

    private void onContinue() {
        Bundle args = getArguments();
        // With no arguments, or a host that is not a ForgotPasswordView, the tap is silently
        // ignored.
        if (args == null || !(getActivity() instanceof ForgotPasswordView)) {
            return;
        }
        ForgotPasswordView host = (ForgotPasswordView) getActivity();
        String account = args.getString("account");
        boolean isEmail = args.getBoolean("is_email");
        // The presence of group_user_id decides the branch. A fragment from newInstanceForDomain
        // never has it, so it goes to the verify screen with its domain and without the stored
        // code.
        if (args.containsKey("group_user_id")) {
            // The member is rebuilt from the two stored ids, not kept as the object that was
            // passed in.
            GroupMember member = new GroupMember(args.getString("group_id"), args.getString("group_user_id"));
            host.showAccountFragment(account, member, isEmail, args.getString("code"));
        } else {
            host.showVerifyFragment(account, args.getString("domain"), isEmail, null, null);
        }
    }
}
