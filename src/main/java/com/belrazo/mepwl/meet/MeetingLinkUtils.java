/*
 * Static helpers that turn a meeting link or a meeting binder into an action: launching the
 * meeting, opening the pre-join screen or showing one of two error dialogs. handleMeetingLink
 * reads a bundle and hands either a binder to handleMeetingBinder or a URI to
 * HandleJoinMeetActivity. When logged in, handleMeetingBinder queries the meeting again through
 * queryMeetBinder and decides by membership, the current org's private-meeting flag and password
 * protection. getMeetingUri reads the same bundle keys but builds a join URI from a binder when no
 * URI is stored.
 */
package com.belrazo.mepwl.meet;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.belrazo.binder.common.feature.FeatureFlags;

import com.belrazo.binder.model.entity.Actor;
import com.belrazo.binder.model.entity.Assignee;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.binder.model.interactor.SessionManager;
import com.belrazo.binder.ui.common.AlertDialogBuilder;
import com.belrazo.binder.ui.common.ProgressHelper;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.core.BelrazoCore;
import com.belrazo.mepsdk.SdkSession;
import com.belrazo.mepsdk.meet.MeetLauncher;
import com.belrazo.mepwl.R;
import com.belrazo.mepwl.anonymous.PreJoinMeetingActivity;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.util.Log;

import org.parceler.Parcels;

import java.util.List;

public class MeetingLinkUtils {
    private static void showLoading(Context context) {
        ProgressHelper.show(context);
    }

    private static void hideLoading(Context context) {
        ProgressHelper.hide();
    }

    /**
     * When logged in, queries with the user's session; otherwise it first obtains an anonymous key
     * and queries with that. callback may be null, and then results are only logged.
     */
    private static void queryMeetBinder(String meetId, Callback<UserBinder> callback) {
        Log.d("MeetingLinkUtils", "queryMeetBinder(), meetId = " + meetId);
        if (SdkSession.isLoggedIn()) {
            InteractorFactory.getInstance().makeUserBindersInteractor().queryMeet(meetId,
                    new Callback<UserBinder>() {
                        @Override
                        public void onCompleted(UserBinder userBinder) {
                            Log.d("MeetingLinkUtils", "queryMeetBinder() onCompleted userBinder = "
                                    + userBinder);
                            if (callback != null) {
                                callback.onCompleted(userBinder);
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            Log.e("MeetingLinkUtils", "queryMeetBinder() errCode {} errMsg {} ", errorCode, errorMessage);
                            if (callback != null) {
                                callback.onError(errorCode, errorMessage);
                            }
                        }
                    });
        } else {
            SessionManager.getInstance().getAnonymousUser(new Callback<String>() {
                @Override
                public void onCompleted(String anonymousSessionKey) {
                    InteractorFactory.getInstance().makeUserBindersInteractor().queryMeetAnonymous(meetId, anonymousSessionKey, new Callback<UserBinder>() {
                        @Override
                        public void onCompleted(UserBinder userBinder) {
                            Log.d("MeetingLinkUtils", "queryMeetAnonymous userBinder = ", userBinder);
                            if (callback != null) {
                                callback.onCompleted(userBinder);
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            // The converted code and message go only to the log; the callback
                            // receives the original errorCode and errorMessage.
                            int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                            String sdkErrorMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                            Log.e("MeetingLinkUtils", "queryMeetAnonymous errCode {} errMsg {} ", sdkErrorCode, sdkErrorMessage);
                            if (callback != null) {
                                callback.onError(errorCode, errorMessage);
                            }
                        }
                    });
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e("MeetingLinkUtils", "getAnonymousUser errCode {} errMsg {} ", errorCode, errorCode);
                }
            });
        }
    }

    public static void handleMeetingBinder(final Context context,
                                            final String domain,
                                            final Uri uri, UserBinder userBinder) {
        Log.d("MeetingLinkUtils", "handleMeetingBinder()");

        // A null binder returns before any loading indicator or dialog appears.
        if(userBinder == null){
            return;
        }

        if (SdkSession.isLoggedIn()) {
            // The meeting is queried again by its meet session key, and the checks below use the
            // binder from that query, not the one passed in.
            String meetBinderId = userBinder.getMeetSessionKey();
            showLoading(context);
            queryMeetBinder(meetBinderId, new Callback<UserBinder>() {
                @Override
                public void onCompleted(UserBinder userBinder) {
                    hideLoading(context);
                    final boolean currentUserInBinder = isCurrentUserInBinder(userBinder);
                    final boolean isPrivateMeetingEnabled = BelrazoCore.getInstance().getOrgManager().getCurrentOrg().isPrivateMeetingEnabled();
                    // Order matters. A member launches even when private meetings are on, and a
                    // non-member is refused under private meetings before password protection is
                    // looked at. Otherwise a password-protected meeting goes to pre-join and an
                    // open one launches.
                    if (currentUserInBinder) {
                        new MeetLauncher(context, userBinder).launch();
                    } else if (isPrivateMeetingEnabled) {
                        showUnableToJoin(context);
                    } else if (userBinder.isPasswordProtected()) {
                        PreJoinMeetingActivity.start(context, domain, uri, userBinder);
                    } else {
                        new MeetLauncher(context, userBinder).launch();
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    hideLoading(context);
                    // Only 2083 with private meetings on gives unable-to-join; any other error
                    // shows not found.
                    if (BelrazoCore.getInstance().getOrgManager().getCurrentOrg().isPrivateMeetingEnabled() && errorCode == 2083) {
                        showUnableToJoin(context);
                    } else {
                        showMeetingNotFound(context);
                    }
                }
            });
        } else {
            // Without a login, the passed binder goes straight to pre-join with no query or
            // membership check.
            PreJoinMeetingActivity.start(context, domain, uri, userBinder);
        }
    }

    /**
     * The dialog cannot be cancelled. Dismiss is its only button and does nothing further; the
     * dialog is returned, so that a link's screen may close with it.
     */
    public static AlertDialog showUnableToJoin(Context context) {
        AlertDialogBuilder builder = new AlertDialogBuilder(context);
        builder.setTitle(R.string.Unable_to_Join)
                .setMessage(R.string.Please_contact_the_host_abd_request_an_invitation_to_join)
                .setCancelable(false)
                .setPositiveButton(R.string.Dismiss, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

        return builder.show();
    }

    public static AlertDialog showMeetingNotFound(Context context) {
        // As with showUnableToJoin, Dismiss does nothing further and the dialog is returned.
        return UiUtils.showAlertDialog(context, R.string.Meeting_Doesnt_Exist,
                R.string.This_meeting_was_likely_canceled_by_the_host,
                R.string.Dismiss, (dialog, which) -> {
                }, 0, null, false);
    }

    /**
     * Check if current user in binder
     *
     * @return <tt>true</tt> user is in binder
     */
    public static boolean isCurrentUserInBinder(UserBinder userBinder) {
        // A null current user gives false.
        Assignee assignee = SessionManager.getInstance().getCurrentUser();
        return isUserInBinder(assignee, userBinder);
    }

    /**
     * Check if user in binder
     *
     * @return <tt>true</tt> user is in binder
     */
    public static boolean isUserInBinder(Assignee assignee, UserBinder userBinder) {
        // Compares the assignee's id with each member's user id; a null binder, assignee or
        // assignee id gives false.
        if (userBinder == null || assignee == null) {
            return false;
        }
        List<Actor> users = userBinder.getMembers();
        for (Actor actor : users) {
            String sId = assignee.getId();
            if (sId == null)
                continue;
            if (sId.equals(actor.getUserId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * arg must not be null; it is read for arg_uri, meet (a parceled UserBinderVO) and domain. A
     * binder takes precedence over a URI, and with neither nothing happens.
     */
    public static void handleMeetingLink(Context context, Bundle arg) {
        Log.d("MeetingLinkUtils", "handleMeetingLink()");
        Uri uri = arg.getParcelable("arg_uri");
        UserBinderVO meetObj = Parcels.unwrap(arg.getParcelable("meet"));
        UserBinder userBinder = null;
        if (meetObj != null) {
            userBinder = meetObj.toUserBinder();
        }
        if (userBinder != null) {
            String domain = arg.getString("domain");
            handleMeetingBinder(context, domain, uri, userBinder);
        } else if (uri != null) {
            Log.d("MeetingLinkUtils", "handleMeetingUri()");
            // When absent, the flags default to false for the link-detected dialog and true for
            // meeting details.
            HandleJoinMeetActivity.start(context, uri,
                    arg.getBoolean("show_meeting_link_detected_dialog", false),
                    arg.getBoolean("show_meeting_details", true));
        }
    }

    /**
     * A null bundle gives null, and a stored arg_uri is returned unchanged before any binder is
     * read.
     */
    public static Uri getMeetingUri(Bundle arg) {
        if (arg == null) {
            return null;
        }
        Uri uri = arg.getParcelable("arg_uri");
        if (uri != null) {
            return uri;
        }

        UserBinderVO meetObj = Parcels.unwrap(arg.getParcelable("meet"));
        UserBinder userBinder = null;
        if (meetObj != null) {
            userBinder = meetObj.toUserBinder();
        }
        if (userBinder != null) {
            String domain = arg.getString("domain");
            String meetKey = userBinder.getMeetSessionKey();

            StringBuilder sb = new StringBuilder();
            sb.append("https://");
            sb.append(domain);
            if (FeatureFlags.isUniversalLinkEnabled()) {
                sb.append("/universal");
            }
            sb.append("/meet?action=join");
            sb.append("&sessioncode=");
            // Domain and key are appended as they are, without URL encoding.
            sb.append(meetKey);
            if (FeatureFlags.isUniversalLinkEnabled()) {
                sb.append("&universal=true");
            } else {
                sb.append("&universal=false");
            }
            uri = Uri.parse(sb.toString());
        }
        // Null when the bundle has neither a URI nor a binder.
        return uri;
    }
}
