/*
 * Resolves a portal join link in up to two asynchronous steps. The host and token are first tried
 * as a member's card. If no member comes back, or the lookup fails, the same pair is checked
 * against the org's invitation token. The listener gets showProgress once at the start. It gets
 * hideProgress before each final callback, so the spinner stays up across both requests.
 */
package com.belrazo.mepsdk.util;

import android.app.Activity;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import app.link.core.LinkHandler;

import com.belrazo.binder.model.entity.GroupMember;
import com.belrazo.binder.model.entity.OrgEntity;
import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.binder.model.interactor.OrgTeamInteractorImpl;
import com.belrazo.core.BelrazoCore;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.SdkSession;

/**
 * A portal's join link (/groupjoin?token=...). The token of a member's business card or QR code
 * (type=card for a card) opens that member's card; the portal's invitation token opens the
 * sign-up for a new user (first_name, last_name), or, when already logged in, the join prompt.
 * Any other token is an invalid link.
 */
public class GroupJoinHandler extends LinkHandler {

    public interface GroupJoinListener extends LinkCallback {
        void openOnBoardingForNewUser(String firstName, String lastName);

        void openBusinessCard(String domain, String token, GroupMember member);

        void showJoinDialog();
    }

    /**
     * Receives every outcome of handleLink; each run ends in exactly one of openBusinessCard,
     * onInvalidLink, showJoinDialog or openOnBoardingForNewUser.
     */
    private final GroupJoinListener listener;

    public GroupJoinHandler(Uri uri, GroupJoinListener listener) {
        super(uri);
        this.listener = listener;
    }

    public static boolean isBusinessCardLink(Uri uri) {
        // Looks only at the type parameter and ignores whether a token is present.
        return "card".equals(uri.getQueryParameter("type"));
    }

    /** Already logged in: joining another portal needs a logout first. */
    public static void showJoinPrompt(Activity activity, boolean isBusinessCard, Runnable onClose) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.You_Are_Already_Logged_In)
                .setMessage(R.string.You_need_to_log_out_before_you_can_log_in_with_a_different_account)
                .setPositiveButton(R.string.OK, null)
                .setOnDismissListener(dialog -> onClose.run())
                .show();
    }

    @Override
    public boolean isValid() {
        // Only the token is required; for example, /groupjoin?type=card with no token is invalid,
        // while any non-empty token passes here and is judged later in handleLink.
        return !TextUtils.isEmpty(uri.getQueryParameter("token"));
    }

    @Override
    public void handleLink() {
        final String domain = uri.getHost();
        final String token = uri.getQueryParameter("token");
        listener.showProgress();
        new OrgTeamInteractorImpl().retrieveGroupMember(domain, token, new Callback<GroupMember>() {
            @Override
            public void onCompleted(GroupMember member) {
                // A null member and an error both fall through to the invitation check, so a token
                // that does not resolve to a card is then tested as the portal's invitation token.
                if (member != null) {
                    listener.hideProgress();
                    listener.openBusinessCard(domain, token, member);
                } else {
                    joinByInvitation(domain, token);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                joinByInvitation(domain, token);
            }
        });
    }

    private void joinByInvitation(String domain, final String token) {
        BelrazoCore.getInstance().getOrgManager().fetchOrg(domain, new Callback<OrgEntity>() {
            @Override
            public void onCompleted(OrgEntity org) {
                listener.hideProgress();
                // The match is exact string equality and is tested before login state. A logged-in
                // user with a wrong token therefore gets onInvalidLink, not the join dialog.
                if (!token.equals(org.getInvitationToken())) {
                    listener.onInvalidLink();
                } else if (SdkSession.isLoggedIn()) {
                    listener.showJoinDialog();
                } else {
                    // Both names come from the same link's query and are null when absent.
                    listener.openOnBoardingForNewUser(uri.getQueryParameter("first_name"), uri.getQueryParameter("last_name"));
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // Failing to fetch the org is reported as an invalid link rather than as an error.
                listener.hideProgress();
                listener.onInvalidLink();
            }
        });
    }
}
