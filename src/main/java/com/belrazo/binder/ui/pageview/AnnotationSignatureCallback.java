package com.belrazo.binder.ui.pageview;

import com.belrazo.binder.model.entity.Assignee;
import com.belrazo.binder.model.entity.File2;
import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.util.Log;

/**
 * callback for the new file name lookup; creates the signature file under that name
 */
class AnnotationSignatureCallback implements Callback<String> {
	/** owning presenter */
	final PageViewPresenterImpl presenter;
	/** file to create a signature file from */
	final File2 file;
	/** assignee to register once the signature file exists, may be null */
	final Assignee assignee;
	/** selects showSignatureCreated (true) or showSignatureUpdated (false) on success */
	final boolean isCreate;

	AnnotationSignatureCallback(PageViewPresenterImpl presenter, final File2 file, final Assignee assignee,
								final boolean isCreate) {
		this.presenter = presenter;
		this.file = file;
		this.assignee = assignee;
		this.isCreate = isCreate;
	}

	@Override
	public void onCompleted(final String name) {
		// Uses the presenter's signatureInteractor and binderId. The chain continues in
		// AnnotationSignatureFileCallback, which reads this object's fields.
		presenter.signatureInteractor.createSignatureFile(file, presenter.binderId, name, new AnnotationSignatureFileCallback(this));
	}

	@Override
	public void onError(final int errorCode, final String message) {
		// Logged before the view check, so the failure is recorded even after the view detached.
		Log.e(PageViewPresenterImpl.TAG, "createSignatureFile() - find new name failed: errorCode = {}, message = {}", errorCode, message);
		if (presenter.view == null) return;
		// Progress is hidden before showLoading, the same failure handling used at every step of
		// this chain.
		presenter.view.hideProgress();
		presenter.view.showLoading();
	}
}
