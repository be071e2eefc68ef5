/*
 * Shows an SSO login page in a WebView. newInstance stores the URL as an argument, onCreate reads
 * it, and onViewCreated loads it after session cookies are cleared. http, https and ftp links stay
 * in the WebView, while other schemes are parsed as intents and sent to other apps. The toolbar's
 * navigation button hands back handling to the host activity.
 */
package com.belrazo.mepwl.login;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belrazo.binder.ui.page.layer.EnhancedWebView;
import com.belrazo.mepwl.R;
import com.belrazo.util.Log;

import java.net.URISyntaxException;

/**
 * The SSO login fragment displays a WebView with SSO login page.
 */
public class SsoLoginFragment extends Fragment {
    public static final String TAG = SsoLoginFragment.class.getSimpleName();

    private static final String ARG_SSO_LOGIN_URL = "sso_login_url";

    private EnhancedWebView webView;
    private String ssoLoginUrl;

    public static SsoLoginFragment newInstance(Uri ssoLoginUrl) {
        SsoLoginFragment fragment = new SsoLoginFragment();
        Bundle args = new Bundle();
        // A null URL leaves the key out, onCreate then reads "", and nothing is loaded.
        if (ssoLoginUrl != null) {
            args.putString(ARG_SSO_LOGIN_URL, ssoLoginUrl.toString());
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            ssoLoginUrl = args.getString(ARG_SSO_LOGIN_URL, "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sso_login, container, false);
    }

    /**
     * The WebView is destroyed together with the fragment's view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        webView.destroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Toolbar toolbar = view.findViewById(R.id.sso_login_toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.onBackPressed();
                }
            }
        });

        webView = view.findViewById(R.id.sso_login_webview);
        webView.setJavaScriptEnabled(true);
        // Loads http(s)/ftp URLs in the WebView and hands other URI schemes to other apps
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (TextUtils.isEmpty(url)) {
                    // An empty URL gets WebView's default handling.
                    return super.shouldOverrideUrlLoading(view, url);
                }

                if (url.startsWith("http:") || url.startsWith("https:") || url.startsWith("ftp:")) {
                    view.loadUrl(url);
                    return true;
                } else { // other protocol scheme
                    Intent intent;
                    try {
                        // URI_INTENT_SCHEME lets "intent:" URLs carry an action, data and extras.
                        // A parse failure returns false, so the WebView handles the URL itself.
                        intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    } catch (URISyntaxException use) {
                        Log.e(TAG, "URISyntaxException: " + use.getLocalizedMessage());
                        return false;
                    }

                    // Component and selector are cleared, so the intent resolves through its
                    // action and data rather than a component named in the URL.
                    intent.setComponent(null);
                    intent.setSelector(null);
                    try {
                        getContext().startActivity(intent);
                        return true;
                    } catch (ActivityNotFoundException anf) { // e.g. the target App not installed
                        Log.e(TAG, "ActivityNotFoundException: " + anf.getLocalizedMessage());
                        // Returning false when no app can take the intent leaves the URL to the
                        // WebView.
                        return false;
                    }
                }
            }

        });

        CookieManager mCookieManager = CookieManager.getInstance();
        mCookieManager.setAcceptCookie(true);
        // Session cookies from an earlier page are removed before the login page loads. flush
        // writes the change to storage.
        mCookieManager.removeSessionCookie();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mCookieManager.flush();
        } else {
            // Before Lollipop, cookie changes are synced through CookieSyncManager instead of
            // flush.
            CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(getActivity());
            cookieSyncManager.getInstance().sync();
        }

        if (!TextUtils.isEmpty(ssoLoginUrl)) {
            webView.loadUrl(ssoLoginUrl);
        }
    }
}
