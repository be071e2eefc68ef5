package com.belrazo.binder.ui.pageview;

import com.belrazo.binder.model.entity.File2;
import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.util.Log;

/**
 * callback for the new file name lookup; creates the signature file under that name
 */
class NamedSignatureCallback implements Callback<String> {
    /**
     * owning presenter
     */
    final PageViewPresenterImpl presenter;
    /**
     * file to create a signature file from
     */
    final File2 file;
    /**
     * assignee name to register once the signature file exists, may be empty
     */
    final String assigneeName;
    /**
     * selects showSignatureCreated (true) or showSignatureUpdated (false) on success
     */
    final boolean isCreate;

    /**
     * The assignee parameter is kept as assigneeName. A null or empty name later skips the
     * assignee lookup.
     */
    NamedSignatureCallback(PageViewPresenterImpl presenter, final File2 file, final String assignee,
            final boolean isCreate) {
        this.presenter = presenter;
        this.file = file;
        this.assigneeName = assignee;
        this.isCreate = isCreate;
    }

    @Override
    public void onCompleted(final String name) {
        // The chain continues in NamedSignatureFileCallback, which reads this object's fields.
        presenter.signatureInteractor.createSignatureFile(file, presenter.binderId, name, new NamedSignatureFileCallback(this));
    }

    @Override
    public void onError(final int errorCode, final String message) {
        // Logged before the view check, so the failure is recorded even after the view detached.
        Log.e(PageViewPresenterImpl.TAG, "createSignatureFile() - find new name failed: errorCode = {}, message = {}", errorCode, message);
        if (presenter.view == null) return;
        presenter.view.hideProgress();
        presenter.view.showLoading();
    }
}
