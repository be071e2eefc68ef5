/*
 * Middle step of the assignee chain started by AnnotationSignatureCallback. It keeps the created
 * signature file on the presenter. Then it either reports the file to the view at once or, when an
 * assignee was given, first runs a binder detail fetch whose answer AnnotationSigneeCallback
 * handles.
 */
package com.belrazo.binder.ui.pageview;

import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.binder.model.interactor.ImageUploaderImpl;
import com.belrazo.binder.ui.annotation.model.AnnotationColors;
import com.belrazo.util.Log;

/**
 * callback that stores the created signature file
 */
class AnnotationSignatureFileCallback implements Callback<SignatureFile> {
	/**
	 * Source of presenter, assignee and isCreate for this step and for AnnotationSigneeCallback.
	 */
	final AnnotationSignatureCallback callback;

	AnnotationSignatureFileCallback(final AnnotationSignatureCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onCompleted(final SignatureFile response) {
		Log.i(PageViewPresenterImpl.TAG, "createSignatureFile() - onCompleted() called with: response = {}", response);
		// Stored before the view check, so the file is kept even after the view detaches.
		callback.presenter.signatureFile = response;
		if (callback.presenter.view == null) return;
		if (callback.assignee != null) {
			// register the assignee and fetch its details before notifying the view
			AnnotationColors.getInstance().addAssignee(callback.assignee);
			final ImageUploaderImpl interactor = new ImageUploaderImpl();
			interactor.attachListener(callback.presenter.signatureFile.getBinderId(), null);
			// The view is not told here; progress stays up until AnnotationSigneeCallback answers.
			interactor.fetchBinderDetail(callback.assignee, new AnnotationSigneeCallback(this));
		} else {
			callback.presenter.view.hideProgress();
			if (callback.isCreate) callback.presenter.view.showSignatureCreated(callback.presenter.signatureFile);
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
