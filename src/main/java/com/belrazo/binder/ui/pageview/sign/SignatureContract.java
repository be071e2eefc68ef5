/*
 * Declares the presenter contract for a signature file screen: applying, naming, titling and
 * locating a signature, loading the binder's signature files, and binding the presenter to a
 * SignatureFile.
 */
package com.belrazo.binder.ui.pageview.sign;

import com.belrazo.binder.common.base.Presenter;
import com.belrazo.binder.model.entity.BinderInfo;
import com.belrazo.binder.model.entity.SignatureFile;

public interface SignatureContract extends Presenter<SignatureView, SignatureFile> {
    void applySignature(String color, int index, boolean isAnnotationPathImg);

    void getSignaturePath();

    String getSignatureName();

    String getSignatureTitle();

    void loadSignatureFile(BinderInfo binder);

    void renameSignature(String name);

    void setSignatureFile(SignatureFile signatureFile);
}
