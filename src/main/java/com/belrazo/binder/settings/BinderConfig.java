package com.belrazo.binder.settings;

import android.databinding.ObservableField;
import com.belrazo.binder.ui.app.AppContext;
import com.belrazo.mepsdk.R;

/**
 * Settings of the chat (binder) screens that the app sets when it starts.
 */
public class BinderConfig {
    private static final BinderConfig INSTANCE = new BinderConfig();

    private boolean addWebFileEnabled;

    public static BinderConfig getInstance() {
        return INSTANCE;
    }

    /** Whether a chat offers to add a web page (a link) as a file. */
    public boolean isAddWebFileEnabled() {
        return addWebFileEnabled;
    }

    public void setAddWebFileEnabled(boolean enabled) {
        this.addWebFileEnabled = enabled;
    }

    // The meet defaults of the app's build (meet_values.xml).

    /** A meet's audio starts on the loudspeaker. */
    public static boolean isSpeakerOnByDefault() {
        return meetFlag(R.bool.meet_speaker_on_by_default);
    }

    /** My video starts on when I join a meet. */
    public static boolean isVideoOnByDefault() {
        return meetFlag(R.bool.meet_video_on_by_default);
    }

    /** Attendees (neither host nor presenter) may join a meet's audio. */
    public static boolean isAttendeeAudioAllowed() {
        return meetFlag(R.bool.meet_attendee_audio_allowed);
    }

    /** Files of a chat may be shared out of it (the app's build, binder_values.xml). */
    public static boolean isShareEnabled() {
        return meetFlag(R.bool.enable_share_file);
    }

    private static boolean meetFlag(int resId) {
        return AppContext.getContext().getResources().getBoolean(resId);
    }

    /** Whether the app is busy loading the user's data; screens show progress meanwhile. */
    public static final ObservableField<Boolean> busy = new ObservableField<>(false);

    /** Whether the app is switching to another account. */
    public static final ObservableField<Boolean> switching = new ObservableField<>(false);

    // The meet features of the app's build (meetui_values.xml).

    public static boolean isScreenShareEnabled() {
        return meetFlag(R.bool.enable_meet_screen_share);
    }

    public static boolean isAppShareEnabled() {
        return meetFlag(R.bool.enable_meet_app_share);
    }

    public static boolean isVideoEnabled() {
        return meetFlag(R.bool.enable_meet_video);
    }

    /** Guests (not in the meet as members) may use video. */
    public static boolean isGuestVideoEnabled() {
        return meetFlag(R.bool.enable_meet_guest_video);
    }

    public static boolean isMeetRecordingEnabled() {
        return meetFlag(R.bool.enable_meet_recording);
    }

    public static boolean isCloudRecordingEnabled() {
        return meetFlag(R.bool.enable_meet_cloud_recording);
    }

    /** A meet of this app records from its start. */
    public static boolean isAutoRecordingEnabled() {
        return meetFlag(R.bool.enable_meet_auto_recording);
    }

    /** Attendees (neither host nor presenter) may annotate in a meet, as the org allows. */
    public static boolean canAttendeeAnnotate() {
        return com.belrazo.core.BelrazoCore.getInstance().getOrgManager().getOrg().isAttendeeAnnotateEnabled();
    }

    /** These settings are read afresh on each call (the build's resources, the org), so nothing is kept to reload. */
    public static void refresh() {
    }
}
