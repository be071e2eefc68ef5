package com.belrazo.mepwl.invitation

import com.belrazo.binder.common.base.Presenter
import com.belrazo.binder.model.entity.OrgEntity

/**
 * Presenter for a BusinessCardContract view, taking no init data (Void?).
 */
interface BusinessCardView : Presenter<BusinessCardContract, Void?> {
    fun isAccepted(): Boolean
    fun isRegistered(): Boolean
    fun getInvitation(): OrgEntity?
    fun reset()
}
