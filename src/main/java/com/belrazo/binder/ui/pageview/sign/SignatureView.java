/*
 * Callbacks a signature screen gets from its presenter: rename result, upload result, and names
 * and path to display.
 */
package com.belrazo.binder.ui.pageview.sign;

import com.belrazo.binder.common.base.BaseView;

public interface SignatureView extends BaseView {
    void onSignatureUpdated();

    void onUploadCompleted();

    void onUploadFailed();

    void showDefaultName(String name);

    void showSignatureName(String name);

    void showSignaturePath(String path);
}
