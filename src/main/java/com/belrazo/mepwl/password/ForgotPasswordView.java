/*
 * Lists the navigation calls that the forgot-password screens make on their host activity, which
 * they reach only when the activity implements this interface.
 */
package com.belrazo.mepwl.password;

import com.belrazo.binder.model.entity.GroupMember;

public interface ForgotPasswordView {
    public void showAccountFragment(String account, GroupMember member, boolean isEmail, String code);

    public void openContactUs(String domain);

    public void showResetForm(String email, String domain, boolean isEmail, boolean autoFocus);

    public void showVerifyFragment(String email, String domain, boolean isEmail, String firstName, String lastName);
}
