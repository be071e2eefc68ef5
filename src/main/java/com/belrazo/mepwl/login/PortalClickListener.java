/*
 * Receives the portal a user taps; YourPortalsFragment implements it and passes itself to its
 * adapter.
 */
package com.belrazo.mepwl.login;

import com.belrazo.binder.common.base.BaseView;
import com.belrazo.binder.model.entity.OrgEntity;

public interface PortalClickListener extends BaseView {
    void onPortalClicked(OrgEntity portal);
}
