/*
 * Backs the signature screen. It uses the session manager as its interactor and, when a view
 * attaches, picks which stored path the view should show. Saving sends a path to the interactor
 * and, on success, asks the session to fetch the signature or initials again, with the results
 * only logged. Deleting shows progress, hides it on either outcome and forwards the result to the
 * caller's callback, showing the error message as a toast on failure. initialize must be called
 * before attachView or any other method, since they use the interactor and the initials flag it
 * sets.
 */
package com.belrazo.binder.ui.pageview.signature;

import android.text.TextUtils;

import com.belrazo.binder.common.base.BasePresenter;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.interactor.BinderInteractor2;
import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.binder.model.interactor.SessionManager;
import com.belrazo.binder.ui.annotation.model.AnnotationColors;
import com.belrazo.binder.ui.app.AppContext;
import com.belrazo.binder.ui.util.FragmentLauncher;
import com.belrazo.util.Log;

public class SignaturePresenterImpl extends BasePresenter<SignatureView, Boolean>
        implements SignaturePresenter {

    private final static String TAG = "b";

    /**
     * Set in initialize; null until then.
     */
    BinderInteractor2 interactor;

    private boolean isInitialEdit;

    @Override
    public void initialize(Boolean isInitialEdit) {
        this.interactor = createInteractor();
        this.isInitialEdit = isInitialEdit;
    }

    /**
     * Returns the session manager singleton, which serves as the interactor.
     */
    BinderInteractor2 createInteractor() {
        return SessionManager.getInstance();
    }

    @Override
    public void updateSignature(String path, int flags) {
        // Hands the path and flags to the interactor's setRole; no progress is shown, and failures
        // are only logged.
        interactor.setRole(path, flags,new Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                Log.i(TAG, "updateUserSignature - onCompleted() called with: response = {}", response);
                refreshSignature();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "updateUserSignature - onError() called with: errorCode = {}, message = {}", errorCode, errorMessage);
            }
        });
    }

    /**
     * Asks the session to fetch the signature; results and errors are only logged.
     */
    public void refreshSignature() {
        SessionManager.getInstance().fetchSignature(new Entity.CompletionCallback() {
            @Override
            public void onCompleted(String entityId, String response) {
                Log.i(TAG, "onComplete() called with: requestId = {}, result = {}", entityId, response);
            }

            @Override
            public void onError(String requestId, int errorCode, String errorMessage) {
                Log.e(TAG, "onError() called with: requestId = {}, errorCode = {}, errorMessage = {}", requestId, errorCode, errorMessage);
            }

            @Override
            public void onProgress(String requestId, long progress, long total) {
                // ignore
            }
        });
    }

    @Override
    public void deleteSignature(final Callback<Void> callback) {
        Log.i(TAG, "deleteSignature() called with: callback = {}", callback);
        // Progress is shown here and hidden in both branches before the caller's callback runs;
        // the callback must be non-null, since both branches call it.
        showProgress();
        // The signature is deleted through the interactor's leaveBinder.
        interactor.leaveBinder(new Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                Log.i(TAG, "deleteSignature - onCompleted() called with: response = {}", response);
                hideProgress();
                callback.onCompleted(response);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "deleteSignature - onError() called with: errorCode = {}, message = {}", errorCode, errorMessage);
                hideProgress();
                showError(errorMessage);
                callback.onError(errorCode, errorMessage);
            }
        });
    }

    @Override
    public void updateInitials(String path) {
        // Hands the path to the interactor's setTitle with an empty second argument; failures are
        // only logged.
        interactor.setTitle(path, "", new Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                Log.i(TAG, "updateUserInitials - onCompleted() called with: response = {}", response);
                refreshInitials();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "updateUserInitials - onError() called with: errorCode = {}, message = {}", errorCode, errorMessage);
            }
        });
    }

    public void refreshInitials() {
        SessionManager.getInstance().fetchInitials(new Entity.CompletionCallback() {
            @Override
            public void onCompleted(String entityId, String response) {
                Log.i(TAG, "onComplete() called with: requestId = {}, result = {}", entityId, response);
            }

            @Override
            public void onError(String requestId, int errorCode, String errorMessage) {
                Log.e(TAG, "onError() called with: requestId = {}, errorCode = {}, errorMessage = {}", requestId, errorCode, errorMessage);
            }

            @Override
            public void onProgress(String requestId, long progress, long total) {
                // ignore
            }
        });
    }

    @Override
    public void deleteInitials(final Callback<Void> callback) {
        Log.i(TAG, "deleteInitials() called with: callback = {}", callback);
        showProgress();
        // Same progress and error handling as deleteSignature, but through the interactor's
        // deleteBinder.
        interactor.deleteBinder(new Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                Log.i(TAG, "deleteInitials - onCompleted() called with: response = {}", response);
                hideProgress();
                callback.onCompleted(response);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "deleteInitials - onError() called with: errorCode = {}, message = {}", errorCode, errorMessage);
                hideProgress();
                showError(errorMessage);
                callback.onError(errorCode, errorMessage);
            }
        });
    }

    @Override
    public void attachView(SignatureView view) {
        super.attachView(view);
        // Initials come from AnnotationColors only when the interactor reports isPublic or the
        // session is anonymous; otherwise null is passed, and the view then shows nothing unless
        // it holds a temporary image. The view is null-checked before each call.
        if (isInitialEdit) {
            if (interactor.isPublic() || AnnotationColors.getInstance().isAnonymous()) {
                if (this.view != null) {
                    this.view.showSignature(AnnotationColors.getInstance().getInitialsPath());
                }
            } else {
                if (this.view != null) {
                    this.view.showSignature(null);
                }
            }
        } else {
            // For a signature, when isOwner or anonymous holds, a path in AnnotationColors takes
            // precedence over the interactor's getTitle; otherwise null is passed.
            if (interactor.isOwner() || AnnotationColors.getInstance().isAnonymous()) {
                if (TextUtils.isEmpty(AnnotationColors.getInstance().getSignaturePath())) {
                    if (this.view != null) {
                        this.view.showSignature(interactor.getTitle());
                    }
                } else {
                    if (this.view != null) {
                        this.view.showSignature(AnnotationColors.getInstance().getSignaturePath());
                    }
                }
            } else {
                if (this.view != null) {
                    this.view.showSignature(null);
                }
            }
        }
    }

    /** Tells the user what went wrong. */
    private void showError(String message) {
        FragmentLauncher.showToast(AppContext.getContext(), message);
    }
}
