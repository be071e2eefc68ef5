/*
 * Callbacks the presenter uses to report pin changes, menu rebuilds and link preview removal
 * results.
 */
package com.belrazo.binder.ui.flow.textmessage;

import com.belrazo.binder.ui.flow.FlowView;

public interface TextMessageDetailView extends FlowView {

    void onPinStateChanged(boolean toPin);

    void onMenuInvalidated();

    void onLinkPreviewRemoved();

    void onLinkPreviewRemoveFailed();
}
