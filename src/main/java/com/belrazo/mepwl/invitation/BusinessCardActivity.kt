/*
 * Hosts a business card fragment built from intent extras: createIntent packs domain, token, an
 * optional member's object id and id, and a QR-code flag, and handleIntent unpacks them in both
 * onCreate and onNewIntent, replacing the fragment in fragment_container each time. A missing
 * domain finishes the activity instead. Back presses go to the fragment first when it implements
 * BaseActivity.BackPressHandler, and each user interaction is reported to BaseActivity.userActive.
 */
package com.belrazo.mepwl.invitation

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import com.belrazo.binder.common.base.BaseActivity
import com.belrazo.binder.model.entity.GroupMember
import com.belrazo.mepwl.R
import com.belrazo.util.Log

class BusinessCardActivity : AppCompatActivity() {

    private fun handleIntent(intent: Intent?) {
        val data = intent?.getStringExtra(EXTRA_TOKEN)
        val domain = intent?.getStringExtra(EXTRA_DOMAIN)
        // TextUtils.isEmpty treats a null intent or missing extra as empty, so the activity
        // finishes and no fragment is created.
        if (TextUtils.isEmpty(domain)) {
            finish()
            Log.d(TAG, "can not open business card, domain is unspecified.")
            return
        }

        var bizGroupMember: GroupMember? = null
        if (intent != null) {
            val groupId = intent.getStringExtra(EXTRA_GROUP_ID)
            val userId = intent.getStringExtra(EXTRA_MEMBER_ID)
            // A member is built only when both ids are present; group_id set with member_id
            // missing leaves it null and the fragment gets no member.
            if (!TextUtils.isEmpty(groupId) && !TextUtils.isEmpty(userId)) {
                bizGroupMember = GroupMember(groupId, userId)
            }
        }

        val isQrCode = intent?.getBooleanExtra(EXTRA_IS_QR_CODE, false) ?: false

        val fragment = BusinessCardFragment.createFragment(domain!!, data, bizGroupMember, isQrCode)
        // replace rather than add, so a new intent swaps out the current card instead of stacking
        // another.
        supportFragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).commit()
    }

    override fun onBackPressed() {
        val fragment = supportFragmentManager.findFragmentById(R.id.fragment_container)
        if (fragment is BaseActivity.BackPressHandler) {
            // A fragment returning true consumes the press; false falls through to the default
            // handling.
            if (!fragment.handleBackPressed()) {
                super.onBackPressed()
            }
        } else super.onBackPressed()
    }

    override fun onUserInteraction() {
        super.onUserInteraction()
        BaseActivity.userActive(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.wl_activity_business_card)
        handleIntent(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    companion object {

        private const val TAG = "BusinessCardActivity"

        private const val EXTRA_TOKEN = "token"
        private const val EXTRA_DOMAIN = "domain"
        private const val EXTRA_GROUP_ID = "group_id"
        private const val EXTRA_MEMBER_ID = "member_id"
        private const val EXTRA_IS_QR_CODE = "is_qr_code"

        @JvmStatic
        fun createIntent(ctx: Context, domain: String, token: String?, member: GroupMember?, isQrCode: Boolean): Intent {
            val intent = Intent(ctx, BusinessCardActivity::class.java)
            intent.putExtra(EXTRA_DOMAIN, domain)
            intent.putExtra(EXTRA_TOKEN, token)
            if (member != null) {
                // Stored under the keys handleIntent reads back into GroupMember(groupId, userId).
                intent.putExtra(EXTRA_GROUP_ID, member.objectId)
                intent.putExtra(EXTRA_MEMBER_ID, member.id)
            }
            intent.putExtra(EXTRA_IS_QR_CODE, isQrCode)
            return intent
        }
    }

}
