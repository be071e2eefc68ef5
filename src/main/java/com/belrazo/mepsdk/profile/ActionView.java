/*
 * Declares a view whose action can be switched on or off.
 */
package com.belrazo.mepsdk.profile;

import com.belrazo.binder.common.base.BaseView;

public interface ActionView extends BaseView {

    void setActionEnabled(boolean flag);
}
