package com.belrazo.mepsdk.impl;

import com.belrazo.mepsdk.MEPClientBase;
import com.belrazo.mepsdk.listener.OnHostChangedListener;

/**
 * The client, keeping the listeners that the embedding app registers.
 */
public class MEPClientImpl extends MEPClientBase {
    private OnHostChangedListener onHostChangedListener;

    public OnHostChangedListener getOnHostChangedListener() {
        return onHostChangedListener;
    }

    public void setOnHostChangedListener(OnHostChangedListener listener) {
        onHostChangedListener = listener;
    }
}
