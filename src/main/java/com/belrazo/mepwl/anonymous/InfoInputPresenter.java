/*
 * Runs a guest's join and the meet lookup for InfoInputView. A join shows progress, waits for the
 * current org to load either way, then joins anonymously through SdkSession. It maps the outcome
 * to finishJoin, a password error, a participant-limit dialog or a general error dialog.
 * loadMeetInfo gets the anonymous user and queries the meet by id, handing the binder to the view.
 * Every callback checks that a view is still attached.
 */
package com.belrazo.mepwl.anonymous;

import android.text.TextUtils;

import com.belrazo.binder.common.base.BasePresenter;
import com.belrazo.binder.model.entity.BinderInfo;
import com.belrazo.binder.model.entity.OrgEntity;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.binder.model.interactor.SessionManager;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.core.BelrazoCore;
import com.belrazo.mepsdk.MepError;
import com.belrazo.mepsdk.SdkSession;
import com.belrazo.mepsdk.usecase.UseCase;
import com.belrazo.mepsdk.usecase.UseCaseHandler;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.util.Log;

public class InfoInputPresenter extends BasePresenter<InfoInputView, BinderInfo> implements MeetJoinPresenter {
    private static final String TAG = "InfoInputBeforeJoinMeetingPresenter";

    /**
     * Holds the meet lookup while it runs. It is released and cleared in detachView.
     */
    private UseCaseHandler queryHelper;

    /**
     * The view is only updated while attached. After detachView the result is logged, if at all,
     * and otherwise dropped.
     */
    private void joinMeet(String email, String userName, String sessionCode, String password) {
        Log.d(TAG, "joinMeet, email={}, userName={}, sessionCode={}", email, userName, sessionCode);
        LiveMeetManager.getInstance().setJoinOptions(true, false);
        SdkSession.joinMeetAnonymously(sessionCode, userName, email, password, new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void data) {
                Log.d(TAG, "onMeetJoined");
                if (view != null) {
                    view.hideProgress();
                    view.finishJoin();
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (view != null) {
                    view.hideProgress();
                    Log.w(TAG, "onMeetJoinFailed(), errCode={}, errMsg={}", errorCode, errorMsg);
                    // The incorrect-password code keeps the user on the form. Any other code
                    // except 4 ends in the error dialog that closes the activity.
                    if (errorCode == MepError.MEPIncorrectMeetPasswordError.getCode()) {
                        view.showPasswordError();
                    } else if (errorCode != 4) {
                        view.showJoinError(errorCode, errorMsg);
                    } else {
                        // 4: the meet has reached its participant limit
                        view.showParticipantLimitError();
                    }
                }
            }
        });
    }

    /**
     * The caller passes password before meetId, and joinMeet is called with the session code ahead
     * of the password to match its own parameter order.
     */
    @Override
    public void requestJoin(String email, String nickName, String password, String meetId) {
        if (view != null) {
            view.showProgress();
        }
        // Join once the org lookup finishes, whether it succeeded or not
        Runnable goJoin =  () -> joinMeet(email, nickName, meetId, password);
        BelrazoCore.getInstance().getOrgManager().loadCurrentOrg(new Callback<OrgEntity>() {
            @Override
            public void onCompleted(OrgEntity orgEntity) {
                goJoin.run();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                goJoin.run();
            }
        });
    }

    @Override
    public void initialize(BinderInfo receiver) {
    }

    @Override
    public void detachView() {
        super.detachView();
        if (queryHelper != null) {
            queryHelper.release();
            queryHelper = null;
        }
    }

    @Override
    public void cleanup() {
        super.cleanup();
    }

    @Override
    public void loadMeetInfo(String meetId) {
        // With no meet id, no lookup is made and the view keeps the binder from its arguments.
        if (TextUtils.isEmpty(meetId)) {
            return;
        }
        // The lookup runs as a use case. Failures are only logged, in onFinished and in each error
        // callback.
        queryHelper = new UseCaseHandler(new UseCaseHandler.Listener() {
            @Override
            public void onStarted() {

            }

            @Override
            public void onStopped() {

            }

            @Override
            public void onFinished(boolean result) {
                if (!result) {
                    Log.e(TAG, "queryMeetById failed.");
                }
            }
        }, 10);
        queryHelper.submit(new UseCase<String, Void>(null) {
            @Override
            public void execute(final String orgId) {
                // The meet is queried as the anonymous user, so the anonymous user id has to be
                // fetched first.
                SessionManager.getInstance().getAnonymousUser(new Callback<String>() {
                    @Override
                    public void onCompleted(String userId) {
                        InteractorFactory.getInstance().makeUserBindersInteractor().queryMeetAnonymous(meetId, userId, new Callback<UserBinder>() {
                            @Override
                            public void onCompleted(UserBinder binder) {
                                if (view != null) {
                                    view.setMeetBinder(binder);
                                }
                            }

                            @Override
                            public void onError(int errorCode, String errorMsg) {
                                Log.e(TAG, "queryMeetAnonymous(), errorCode={}, msg={}", errorCode, errorMsg);
                            }
                        });
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        Log.e(TAG, "getAnonymousUser(), errorCode={}, msg={}", errorCode, errorMsg);
                    }
                });
            }
        }, null);
    }

    @Override
    public void attachView(InfoInputView v) {
        super.attachView(v);
    }
}
