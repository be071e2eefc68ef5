/*
 * Single-method callback that receives an Android Uri.
 */
package com.belrazo.mepwl.login;

import android.net.Uri;

public interface UriListener {
    void onUriReceived(Uri uri);
}
