/*
 * Operations the signature screen asks of its presenter: storing or removing a signature or
 * initials path, with both deletes reporting back through a callback.
 */
package com.belrazo.binder.ui.pageview.signature;

import com.belrazo.binder.common.base.Presenter;
import com.belrazo.binder.model.interactor.Callback;

/**
 * Capture/Delete user signatures.
 */

public interface SignaturePresenter extends Presenter<SignatureView, Boolean> {

    void updateSignature(String signature, int flags);

    void deleteSignature(Callback<Void> callback);

    void updateInitials(String initials);

    void deleteInitials(Callback<Void> callback);

}
