package com.belrazo.mepsdk;

import com.belrazo.mepsdk.impl.MEPClientImpl;

/**
 * The client that the embedding app holds: one per process.
 */
public abstract class MEPClientBase {
    private static final MEPClientBase INSTANCE = new MEPClientImpl();

    public static MEPClientBase getInstance() {
        return INSTANCE;
    }
}
