package com.belrazo.mepsdk;

import android.databinding.ObservableField;

/**
 * Whether the client is connecting to the server, for screens that show it.
 */
public class ConnectionState {
    public static final ObservableField<Boolean> connecting = new ObservableField<>(false);
}
