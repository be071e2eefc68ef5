/*
 * Implemented by the signature fragment; the presenter passes it a file path, or null for none.
 */
package com.belrazo.binder.ui.pageview.signature;

import com.belrazo.binder.common.base.BaseView;

/**
 * Show user signatures.
 */

public interface SignatureView extends BaseView {

    void showSignature(String path);

}
