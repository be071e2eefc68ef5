package com.belrazo.binder.ui.flow;

import com.belrazo.binder.common.base.BaseView;

/**
 * The view of a flow detail screen (a to-do or a text message in a flow).
 */
public interface FlowView extends BaseView {
}
