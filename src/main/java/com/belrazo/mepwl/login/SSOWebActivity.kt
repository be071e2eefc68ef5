/*
 * Hosts the SSO login fragment for a URI given to start(), which stores it in the intent extra
 * that onCreate reads.
 */
package com.belrazo.mepwl.login

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.FragmentManager
import com.belrazo.binder.common.base.BaseActivity
import com.belrazo.mepwl.R

class SSOWebActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sso_web)
        val fm: FragmentManager = supportFragmentManager
        // After recreation the fragment is found again by its tag, so a second one is not added;
        // only a first creation reads the URI and adds one.
        var fragment = fm.findFragmentByTag(SSOWebActivity::class.java.simpleName)
        if (fragment == null) {
            val uri: Uri? = intent.getParcelableExtra("arg_uri")
            fragment = SsoLoginFragment.newInstance(uri)
            fm.beginTransaction().add(R.id.fragment_container, fragment, SSOWebActivity::class.java.simpleName).commit()
        }
    }

    companion object {
        fun start(context: Context, uri: Uri) {
            val intent = Intent(context, SSOWebActivity::class.java)
            intent.putExtra("arg_uri", uri)
            context.startActivity(intent)
        }
    }
}
