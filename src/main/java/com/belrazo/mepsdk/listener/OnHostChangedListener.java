package com.belrazo.mepsdk.listener;

import com.belrazo.mepsdk.data.MEPParticipant;
import com.belrazo.sdk.meet.model.Meet;

/**
 * Told when the host of the running meet changes; meet is null when it cannot be read.
 */
public interface OnHostChangedListener {
    void onHostChanged(Meet meet, MEPParticipant host);
}
