/*
 * Shows a dialog that tells the user their portal can no longer be used and cannot be cancelled.
 * Its texts are chosen once the view exists, from the signed-in assignee's portal state or else
 * from the type passed to newInstance. The primary button opens a mail app addressed to the
 * account's support email. The logout button switches accounts behind a progress indicator, logs
 * the session out, or, with no session, notifies the DismissListener and closes. Callers create it
 * with newInstance, may set a listener, then call showDialog.
 */
package com.belrazo.mepsdk.internal.landing;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.button.MaterialButton;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.common.feature.FeatureFlags;

import com.belrazo.binder.model.entity.AccountEntity;
import com.belrazo.binder.model.entity.Assignee;
import com.belrazo.binder.model.interactor.SessionManager;
import com.belrazo.binder.ui.app.AppContext;
import com.belrazo.binder.ui.common.ProgressHelper;
import com.belrazo.binder.ui.util.ActivityStack;
import com.belrazo.core.BelrazoCore;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.SdkSession;
import com.belrazo.mepsdk.MepClientHelper;
import com.belrazo.mepsdk.account.AccountManager;

public class BillingExpiredDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Also used as the fragment tag in showDialog, so the shown dialog can be found by it.
     */
    public static final String TAG = BillingExpiredDialog.class.getSimpleName();
    private static final String ARG_TYPE = "arg_type";

    /**
     * Runs only on the no-session logout path, just before the dialog dismisses itself; it may
     * stay null.
     */
    private DismissListener dismissListener;

    private AppCompatTextView titleView;
    private AppCompatTextView contentView;
    private MaterialButton primaryButton;
    private MaterialButton logoutButton;
    /**
     * Replaced in onCreate by the type argument. The values 1 and 2 force the restricted and
     * locked texts; any other value, this default included, leaves the choice to the assignee's
     * state.
     */
    private int argType = 3;

    public interface DismissListener {
        void onDismiss();
    }

    /**
     * The type is kept in the arguments bundle rather than a field so it survives the fragment
     * being recreated; onCreate reads it back.
     */
    public static BillingExpiredDialog newInstance(int type) {
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, type);
        BillingExpiredDialog fragment = new BillingExpiredDialog();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * ACTION_SENDTO with a mailto: URI matches only mail apps. If no installed app can handle it,
     * resolveActivity returns null and the tap does nothing instead of throwing.
     */
    private void sendEmailToSupport() {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        String supportEmail = SessionManager.getInstance().getAccount().getSupportEmail();
        intent.setData(Uri.parse("mailto:" + supportEmail));
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    /**
     * With a session and the flag on, the account is switched and the dialog closes once that
     * succeeds. With a session and the flag off, the session is logged out and this method does
     * not dismiss the dialog. With no session, the listener runs and the dialog dismisses.
     */
    private void onLogoutClick() {
        if (SdkSession.isLoggedIn()) {
            if (FeatureFlags.isEnabled(getContext())) {
                // The indicator is hidden again only in onSwitched and onLoggedOut; onDestroy also
                // releases it.
                ProgressHelper.show(ActivityStack.getInstance().getCurrentActivity());
                AccountManager.getInstance().switchAccount(SessionManager.getInstance().getAccount(), new AccountManager.AccountSwitchListener() {
                    @Override
                    public void onLoginRequired(AccountEntity accountInfo) {

                    }

                    @Override
                    public void onSwitched(AccountEntity sourceAccount, AccountEntity targetAccount) {
                        dismiss();
                        // Opens the main window on whichever activity is on top once the dialog is
                        // gone.
                        MepClientHelper.showMepWindow(ActivityStack.getInstance().getCurrentActivity());
                        ProgressHelper.hide();
                    }

                    @Override
                    public void onLoggedOut(AccountEntity accountInfo) {
                        ProgressHelper.hide();
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {

                    }
                });
            } else {
                SdkSession.logout(null);
            }
        } else {
            if (dismissListener != null) {
                dismissListener.onDismiss();
            }
            dismiss();
        }
    }

    /**
     * Checks run in order: inactive, then restricted, then locked (at a sign-in, before anyone is
     * signed in, only the type says which). Only the inactive case hides the primary button. If
     * none match, the texts stay empty.
     */
    private void updateContent() {
        Assignee assignee = SessionManager.getInstance().getCurrentAssignee();
        String title = "";
        String content = "";
        String primary = "";
        boolean primaryVisible = true;
        // A null assignee skips every state check, leaving argType as the only selector. For
        // example, a null assignee with argType 2 gets the locked texts; with argType 3 all texts
        // stay empty and the blank primary button stays visible.
        if (assignee != null && assignee.isPortalInactive()) {
            title = AppContext.getString(R.string.Your_portal_is_no_longer_active);
            content = AppContext.getString(R.string.Please_access_your_admin_portal_on_the_web_for_more_information);
            primary = "";
            primaryVisible = false;
        } else if (assignee != null && assignee.isPortalRestricted() ||
                argType == 1) {
            title = AppContext.getString(R.string.Portal_cannot_be_accessed);
            content = AppContext.getString(R.string.Please_contact_the_administrator_of_your_portal_to_continue);
            primary = AppContext.getString(R.string.Contact_Administrator);
        } else if (assignee != null && assignee.isPortalLocked() ||
                argType == 2) {
            title = AppContext.getString(R.string.Portal_cannot_be_accessed);
            content = AppContext.getString(R.string.Please_contact_the_administrator_of_your_portal_to_continue);
            primary = AppContext.getString(R.string.Contact_Administrator);
        }
        // The views are null until onViewCreated runs, so a call before then changes nothing.
        if (titleView != null) {
            titleView.setText(title);
        }
        if (contentView != null) {
            contentView.setText(content);
        }
        if (primaryButton != null) {
            // GONE rather than INVISIBLE, so the hidden button takes no space.
            primaryButton.setVisibility(primaryVisible ? View.VISIBLE : View.GONE);
            primaryButton.setText(primary);
        }
    }

    public void setDismissListener(DismissListener listener) {
        this.dismissListener = listener;
    }

    public void showDialog(FragmentManager fragmentManager) {
        show(fragmentManager, TAG);
    }


    @Override
    public void onClick(View view) {
        // Both buttons share this listener, and the view id picks the action.
        if (view.getId() == R.id.button_billing_expired) {
            sendEmailToSupport();
        } else if (view.getId() == R.id.button_billing_expired_logout) {
            onLogoutClick();
        }
    }

    @Override
    public void onCreate(@android.support.annotation.Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NORMAL, R.style.MXBillingExpired);
        // Not cancelable: the back key and outside touches do not close it, so only the two
        // buttons can.
        setCancelable(false);

        // Expects the arguments set by newInstance. getInt gives 0 when the key is missing, which
        // forces neither text.
        argType = getArguments().getInt(ARG_TYPE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @android.support.annotation.Nullable ViewGroup container, @android.support.annotation.Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.billing_expired_layout, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the progress helper for whichever activity is on top at destroy time.
        ProgressHelper.release(ActivityStack.getInstance().getCurrentActivity());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleView = view.findViewById(R.id.tv_billing_expired_title);
        contentView = view.findViewById(R.id.tv_billing_expired_content);
        // Views are bound and listeners set before updateContent, because it only writes to
        // non-null views.
        primaryButton = view.findViewById(R.id.button_billing_expired);
        primaryButton.setOnClickListener(this);
        logoutButton = view.findViewById(R.id.button_billing_expired_logout);
        logoutButton.setOnClickListener(this);
        updateContent();
    }
}
