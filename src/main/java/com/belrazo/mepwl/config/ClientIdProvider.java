package com.belrazo.mepwl.config;

import com.belrazo.binder.ui.app.AppContext;
import com.belrazo.mepwl.R;

/**
 * The client id this app presents to the backend when it creates or configures the SDK client.
 */
public class ClientIdProvider {

    public static String getClientId() {
        return AppContext.getContext().getString(R.string.client_id);
    }
}
