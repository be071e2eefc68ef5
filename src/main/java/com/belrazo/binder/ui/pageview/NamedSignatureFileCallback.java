/*
 * Middle step of the name chain started by NamedSignatureCallback. It keeps the created signature
 * file on the presenter, then either reports it to the view at once or, when an assignee name was
 * given, registers that name with AnnotationColors and looks a binder up by it, leaving the final
 * report to NamedSigneeCallback.
 */
package com.belrazo.binder.ui.pageview;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.binder.model.interactor.ImageUploaderImpl;
import com.belrazo.binder.ui.annotation.model.AnnotationColors;
import com.belrazo.util.Log;

/**
 * callback that stores the created signature file
 */
class NamedSignatureFileCallback implements Callback<SignatureFile> {
    final NamedSignatureCallback callback;

    NamedSignatureFileCallback(final NamedSignatureCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCompleted(final SignatureFile response) {
        Log.i(PageViewPresenterImpl.TAG, "createSignatureFile() - onCompleted() called with: response = {}", response);
        // Stored before the view check, so NamedSigneeCallback can read it later and the file
        // survives a detached view.
        callback.presenter.signatureFile = response;
        if (callback.presenter.view == null) return;
        // TextUtils.isEmpty counts both null and "" as no assignee, so either one takes the direct
        // path to the view.
        if (!TextUtils.isEmpty(callback.assigneeName)) {
            // register the assignee name and fetch its details before notifying the view
            AnnotationColors.getInstance().addAssigneeName(callback.assigneeName);
            final ImageUploaderImpl interactor = new ImageUploaderImpl();
            interactor.attachListener(callback.presenter.signatureFile.getBinderId(), null);
            // The assignee name is the lookup key; progress stays up until NamedSigneeCallback
            // answers.
            interactor.fetchBinderById(callback.assigneeName, new NamedSigneeCallback(this));
        } else {
            callback.presenter.view.hideProgress();
            if (callback.isCreate)
                callback.presenter.view.showSignatureCreated(callback.presenter.signatureFile);
            else callback.presenter.view.showSignatureUpdated(callback.presenter.signatureFile);
        }
    }

    @Override
    public void onError(final int errorCode, final String message) {
        Log.e(PageViewPresenterImpl.TAG, "createSignatureFile() - onError() called with: errorCode = {}, message = {}", errorCode, message);
        if (callback.presenter.view == null) return;
        callback.presenter.view.hideProgress();
        callback.presenter.view.showLoading();
    }
}
