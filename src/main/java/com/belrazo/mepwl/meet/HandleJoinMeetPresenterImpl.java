/*
 * Loads a meeting binder for the join screen and reports the outcome to the attached view.
 * loadByMeetId picks the path. A logged-in session queries the meeting directly. An anonymous one
 * first queues a settings reset on its own runner, then on mainSession fetches an anonymous user
 * key and queries with it. Each path ends in notifyBinderReady, showUnableToJoin or
 * showMeetNotFound, and each of these rechecks view. setup must run before loading so that
 * mainSession exists, and release shuts both runners down. fetchGroupObject separately resolves an
 * organization for a domain.
 */
package com.belrazo.mepwl.meet;

import com.belrazo.binder.common.base.BasePresenter;
import com.belrazo.binder.common.settings.AppSettings;
import com.belrazo.binder.model.entity.Actor;
import com.belrazo.binder.model.entity.Assignee;
import com.belrazo.binder.model.entity.OrgEntity;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.binder.model.interactor.SessionManager;
import com.belrazo.core.BelrazoCore;
import com.belrazo.isdk.util.TextUtils2;
import com.belrazo.mepsdk.MepClientHelper;
import com.belrazo.mepsdk.SdkSession;
import com.belrazo.mepsdk.domain.DomainTask;
import com.belrazo.mepsdk.session.SessionTaskRunner;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.util.Log;

import java.util.List;

/**
 * Presenter for the join-meeting screen. It looks a meeting up by id, either logged in or
 * anonymously, and tells the attached view whether the meeting loaded, was not found or cannot be
 * joined. Each callback reads view when it runs, so results that arrive after the view detaches
 * are dropped.
 */
public class HandleJoinMeetPresenterImpl extends BasePresenter<HandleJoinMeetView, String>
        implements HandleJoinMeetPresenter, SessionTaskRunner.Listener {
    private static final String TAG = "HandleJoinMeetPresenterImpl";

    /**
     * Created by setup with this presenter as listener, so its session results reach
     * onSessionResult; it carries the anonymous lookup task.
     */
    private SessionTaskRunner mainSession;
    /**
     * Created lazily by prepareAnonymousSession with a listener that ignores every event; it runs
     * only ClearSessionTask.
     */
    private SessionTaskRunner anonymousSession;

    private String meetKey;

    @Override
    public void setup(String meetKey) {
        this.meetKey = meetKey;
        mainSession = new SessionTaskRunner(this, 10);
    }

    @Override
    public void attachView(HandleJoinMeetView handleJoinMeetView) {
        super.attachView(handleJoinMeetView);
    }

    @Override
    public void loadByMeetId(final String meetId, boolean enablePrivateMeeting) {
        Log.i(TAG, "loadByMeetId: meetId={}, isPrivateMeetingEnabled={}", meetId, enablePrivateMeeting);
        // An empty id returns before showProgress, so the view gets neither progress nor a result.
        if (TextUtils2.isEmpty(meetId)) {
            return;
        }
        showProgress();
        final boolean isPrivateMeetingEnabled = enablePrivateMeeting;
        // Login state is read once here. The anonymous branch never checks membership or the
        // private-meeting flag, so the flag only matters when logged in.
        if (SdkSession.isLoggedIn()) {
            queryMeetById(meetId, isPrivateMeetingEnabled);
        } else {
            // Queues the settings reset on the anonymous runner before the lookup is queued on
            // mainSession.
            prepareAnonymousSession();
            // mainSession is null if setup was never called or release has already run; then no
            // lookup starts.
            if (mainSession != null) {
                mainSession.execute(new DomainTask<String, Void>(null) {
                    @Override
                    public void onExecute(String sessionKey) {
                        SessionManager.getInstance().getAnonymousUser(new Callback<String>() {
                            @Override
                            public void onCompleted(String s) {
                                // The anonymous key s from getAnonymousUser is passed through as
                                // the session for the query.
                                InteractorFactory.getInstance().makeUserBindersInteractor().queryMeetAnonymous(meetId, s, new Callback<UserBinder>() {
                                    @Override
                                    public void onCompleted(UserBinder userBinder) {
                                        Log.i(TAG, "queryMeetAnonymous userBinder = {}", userBinder);
                                        // The caller is never treated as a member on this path, so
                                        // isInitialized is always false.
                                        notifyBinderReady(userBinder, false);
                                    }

                                    @Override
                                    public void onError(int errorCode, String errorMessage) {
                                        // The code is converted first and the message is then
                                        // derived from the converted code, so the logged pair
                                        // matches.
                                        errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                                        errorMessage = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                                        Log.e(TAG, "queryMeetAnonymous errCode {} errMsg {} ", errorCode, errorMessage);
                                        hideProgress();
                                        final HandleJoinMeetView view = HandleJoinMeetPresenterImpl.this.view;
                                        if (view != null) {
                                            // Every anonymous query failure, whatever its code, is
                                            // shown as not found.
                                            view.showMeetNotFound();
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onError(int errorCode, String errorMessage) {
                                Log.e(TAG, "getAnonymousUser errCode {} errMsg {} ", errorCode, errorMessage);
                                // Failing to obtain an anonymous user is also shown as not found.
                                hideProgress();
                                final HandleJoinMeetView view = HandleJoinMeetPresenterImpl.this.view;
                                if (view != null) {
                                    view.showMeetNotFound();
                                }
                            }
                        });
                    }
                }, null);
            }
        }
    }

    /**
     * Example: with private meetings on and the user not a member, the result is showUnableToJoin.
     * With private meetings on and a member, or with them off, the result is onMeetLoaded with
     * isInitialized equal to membership.
     */
    private void queryMeetById(String meetId, boolean isPrivateMeetingEnabled) {
        //get the meet object via meetId
        Log.i(TAG, "queryMeetById: meetId = " + meetId);
        InteractorFactory.getInstance().makeUserBindersInteractor().queryMeet(meetId,
                new Callback<UserBinder>() {
                    @Override
                    public void onCompleted(UserBinder userBinder) {
                        Log.i(TAG, "queryMeetById: onCompleted userBinder = " + userBinder);
                        hideProgress();
                        boolean inBinder = isCurrentUserInBinder(userBinder);
                        if (isPrivateMeetingEnabled && !inBinder) {
                            final HandleJoinMeetView view = HandleJoinMeetPresenterImpl.this.view;
                            if (view != null) {
                                view.showUnableToJoin();
                            }
                        } else {
                            notifyBinderReady(userBinder, inBinder);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.e(TAG, "queryMeetById: errCode {} errMsg {} ", errorCode, errorMessage);
                        final HandleJoinMeetView view = HandleJoinMeetPresenterImpl.this.view;
                        if (view != null) {
                            // Progress is hidden only while a view is attached; with no view the
                            // error is just logged.
                            hideProgress();
                            // Only code 2083 together with private meetings maps to
                            // unable-to-join. Every other error, including 2083 with private
                            // meetings off, shows not found.
                            if (isPrivateMeetingEnabled && errorCode == 2083) {
                                view.showUnableToJoin();
                            } else {
                                view.showMeetNotFound();
                            }
                        }
                    }
                });
    }

    /**
     * Progress is hidden before delivery, so this success path ends progress even when no view is
     * attached.
     */
    private void notifyBinderReady(UserBinder userBinder, boolean isInitialized) {
        hideProgress();
        HandleJoinMeetView view = HandleJoinMeetPresenterImpl.this.view;
        if (view != null) {
            view.onMeetLoaded(userBinder, isInitialized);
        }
    }

    /**
     * Membership of the session's current user; a null current user gives false.
     */
    private boolean isCurrentUserInBinder(UserBinder userBinder) {
        Assignee assignee = SessionManager.getInstance().getCurrentUser();
        return isUserInBinder(assignee, userBinder);
    }

    /**
     * Matches the assignee's id against each member's user id. A null binder, a null assignee or a
     * null assignee id all give false.
     */
    private boolean isUserInBinder(Assignee assignee, UserBinder userBinder) {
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

    @Override
    public boolean isValidMeetId(String key) {
        // Validity is decided by shouldSwitchDomain alone, with its other two arguments null.
        return MepClientHelper.shouldSwitchDomain(key, null, null);
    }

    @Override
    public void onSessionResult(boolean result) {
        if (!result) {
            final HandleJoinMeetView view = HandleJoinMeetPresenterImpl.this.view;
            if (view != null) {
                view.hideProgress();
                view.close();
            }
        }
    }

    @Override
    public void onSessionStart() {
    }

    @Override
    public void onSessionStop() {
    }

    @Override
    public void release() {
        // Detaching first makes callbacks still in flight find view null and drop their results.
        detachView();
        if (anonymousSession != null) {
            anonymousSession.shutdown();
            // A later anonymous load rebuilds this runner in prepareAnonymousSession.
            anonymousSession = null;
        }
        if (mainSession != null) {
            mainSession.shutdown();
            // Only setup recreates mainSession, so until then loadByMeetId's anonymous branch
            // starts no lookup.
            mainSession = null;
        }
    }

    @Override
    public void cleanup() {
        super.cleanup();
    }

    @Override
    public void fetchGroupObject(final String domain) {
        Log.d(TAG, "fetchGroupObject(), domain={}", domain);
        if (TextUtils2.isEmpty(domain)) {
            HandleJoinMeetView view2 = HandleJoinMeetPresenterImpl.this.view;
            if (view2 != null) {
                view2.onOrgLoaded(BelrazoCore.getInstance().getOrgManager().getCurrentOrg());
            }
            return;
        }
        String mDomain = domain;
        if (!mDomain.startsWith("http")) {
            mDomain = "https://" + domain;
        }

        BelrazoCore.getInstance().getOrgManager().fetchOrg(mDomain, new Callback<OrgEntity>() {
            @Override
            public void onCompleted(OrgEntity org) {
                Log.d(TAG, "fetchGroupObject() onCompleted");
                HandleJoinMeetView view = HandleJoinMeetPresenterImpl.this.view;
                if (view != null) {
                    view.onOrgLoaded(org);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // Fetch errors are only logged; the view receives no onOrgLoaded call.
                Log.w(TAG, "fetchGroupObject() onError, errorCode={}, message={}", errorCode, errorMessage);
            }
        });
    }

    /**
     * Each call queues one more ClearSessionTask, even when the runner already exists.
     */
    private void prepareAnonymousSession() {
        if (anonymousSession == null) {
            anonymousSession = new SessionTaskRunner(new SessionTaskRunner.Listener() {
                @Override
                public void onSessionStart() {

                }

                @Override
                public void onSessionStop() {

                }

                @Override
                public void onSessionResult(boolean b) {

                }
            }, 10);
        }
        anonymousSession.execute(new ClearSessionTask(), null);
    }

    /**
     * Clears app settings and reloads the current org; both the org result and any error are
     * ignored.
     */
    private class ClearSessionTask extends DomainTask<Void, Void> {
        public ClearSessionTask() {
            super(null);
        }

        @Override
        public void onExecute(Void aVoid) {
            AppSettings.getInstance().clear();
            BelrazoCore.getInstance().getOrgManager().loadCurrentOrg(new Callback<OrgEntity>() {
                @Override
                public void onCompleted(OrgEntity org) {
                }

                @Override
                public void onError(int errorCode, String errorMsg) {

                }
            });
        }
    }
}
