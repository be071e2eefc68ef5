/*
 * Last step of the name chain. A successful binder lookup registers the returned assignee with
 * AnnotationColors, then hides progress and reports the presenter's stored signature file as
 * created or updated; a failed one ends in the loading state.
 */
package com.belrazo.binder.ui.pageview;

import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.binder.ui.annotation.model.AnnotationColors;
import com.belrazo.util.Log;

/**
 * callback for the assignee lookup that registers the assignee and notifies the view
 */
class NamedSigneeCallback implements Callback<Binder3> {
    final NamedSignatureFileCallback fileCallback;

    NamedSigneeCallback(final NamedSignatureFileCallback fileCallback) {
        this.fileCallback = fileCallback;
    }

    @Override
    public void onCompleted(final Binder3 response) {
        // Runs before the view check, so the assignee is registered even after the view detaches;
        // response must be non-null here.
        AnnotationColors.getInstance().addAssignee(response.getAssignee());
        Log.i(PageViewPresenterImpl.TAG, "createSignee - onCompleted() called with: response = {}", response);
        if (fileCallback.callback.presenter.view == null) return;
        fileCallback.callback.presenter.view.hideProgress();
        if (fileCallback.callback.isCreate)
            fileCallback.callback.presenter.view.showSignatureCreated(fileCallback.callback.presenter.signatureFile);
        else
            fileCallback.callback.presenter.view.showSignatureUpdated(fileCallback.callback.presenter.signatureFile);
    }

    @Override
    public void onError(final int errorCode, final String message) {
        // Logged at info level, unlike the error level used by the file step.
        Log.i(PageViewPresenterImpl.TAG, "createSignee - onError() called with: errorCode = {}, message = {}", errorCode, message);
        if (fileCallback.callback.presenter.view == null) return;
        fileCallback.callback.presenter.view.hideProgress();
        fileCallback.callback.presenter.view.showLoading();
    }
}
