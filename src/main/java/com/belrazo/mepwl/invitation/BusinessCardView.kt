package com.belrazo.mepwl.invitation

import android.app.Activity
import com.belrazo.binder.common.base.BaseView
import com.belrazo.binder.model.entity.GroupMember

/**
 * View operations the business card presenter drives. showConfirmDialog accepts null in all but
 * its first argument.
 */
interface BusinessCardView : BaseView {

    fun getActivity(): Activity?
    fun hideLoading()
    fun showAccountInfo(domain: String, email: String?)
    fun showMember(member: GroupMember, orgAddedButton: String)
    fun showErrorCode(errorCode: Int)
    fun showMessage(message: String)
    fun showConfirmDialog(title: String, message: String?, positiveButton: String?, negativeButton: String?, cancelable: Boolean)
}
