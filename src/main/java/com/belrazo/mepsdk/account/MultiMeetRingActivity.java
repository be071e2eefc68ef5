package com.belrazo.mepsdk.account;

import com.belrazo.binder.ui.meet.ring.RingActivity;

/**
 * The ring screen in the multi-account mode, where the ringing meet may belong to any stored
 * account (ContainerIds 22).
 */
public class MultiMeetRingActivity extends RingActivity {
}
