package com.belrazo.mepwl.invitation

import com.belrazo.binder.common.base.Presenter
import com.belrazo.binder.model.entity.OrgEntity

/**
 * Presenter for a BusinessCardView view, taking no init data (Void?).
 */
interface BusinessCardPresenter : Presenter<BusinessCardView, Void?> {
    val isAccepted: Boolean
    val isRegistered: Boolean
    val invitation: OrgEntity
    fun fetchGroup(param: Void?)
    fun reset()
}
