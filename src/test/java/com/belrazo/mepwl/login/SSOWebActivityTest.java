package com.belrazo.mepwl.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import com.belrazo.mepwl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class SSOWebActivityTest {
    @Test
    public void startOpensTheSsoPageInsideTheWebView() {
        AppCompatActivity caller = Robolectric.setupActivity(AppCompatActivity.class);
        Uri uri = Uri.parse("https://portal.example.com/sso/login?idp=1");
        SSOWebActivity.Companion.start(caller, uri);
        Intent started = Shadows.shadowOf(caller).getNextStartedActivity();

        SSOWebActivity activity = Robolectric.buildActivity(SSOWebActivity.class, started).setup().get();
        WebView webView = activity.findViewById(R.id.sso_login_webview);
        assertEquals(uri.toString(), Shadows.shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
    }
}
