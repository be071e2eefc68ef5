/*
 * Last step of the assignee chain: when the binder detail fetch answers, it hides progress and
 * reports the signature file stored on the presenter as created or updated, chosen by isCreate;
 * the Binder3 response itself is only logged.
 */
package com.belrazo.binder.ui.pageview;

import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.util.Log;

/**
 * callback for the assignee lookup that finally notifies the view
 */
class AnnotationSigneeCallback implements Callback<Binder3> {
	final AnnotationSignatureFileCallback fileCallback;

	AnnotationSigneeCallback(final AnnotationSignatureFileCallback fileCallback) {
		this.fileCallback = fileCallback;
	}

	@Override
	public void onCompleted(final Binder3 response) {
		Log.i(PageViewPresenterImpl.TAG, "createSignee - onCompleted() called with: response = {}", response);
		if (fileCallback.callback.presenter.view == null) return;
		fileCallback.callback.presenter.view.hideProgress();
		// Reports presenter.signatureFile, set by AnnotationSignatureFileCallback, and nothing
		// taken from the response.
		if (fileCallback.callback.isCreate)
			fileCallback.callback.presenter.view.showSignatureCreated(fileCallback.callback.presenter.signatureFile);
		else fileCallback.callback.presenter.view.showSignatureUpdated(fileCallback.callback.presenter.signatureFile);
	}

	@Override
	public void onError(final int errorCode, final String message) {
		// Failure is logged at info level and still ends in the loading state, although the
		// signature file was already created and stored in the previous step.
		Log.i(PageViewPresenterImpl.TAG, "createSignee - onError() called with: errorCode = {}, message = {}", errorCode, message);
		if (fileCallback.callback.presenter.view == null) return;
		fileCallback.callback.presenter.view.hideProgress();
		fileCallback.callback.presenter.view.showLoading();
	}
}
