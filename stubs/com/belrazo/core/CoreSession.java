// Stand-in for the maker's core session com.belrazo.core.CoreSession (not obtainable): the
// switches of the signed-in user's session, read from the org's record in the backend (chat and
// client invites are on, the dashboard off, unless the org sets otherwise).
package com.belrazo.core;

import com.belrazo.isdk.SdkClient;

public class CoreSession {

    public boolean isChatEnabled() {
        return !"false".equals(orgValue("chat_enabled"));
    }

    public boolean isClientInviteEnabled() {
        return !"false".equals(orgValue("client_invite_enabled"));
    }

    public boolean isDashboardEnabled() {
        return "true".equals(orgValue("dashboard_enabled"));
    }

    /** Whether members may be removed from binders (on unless the org sets "member_removal_enabled" false). */
    public boolean isMemberRemovalEnabled() {
        return !"false".equals(orgValue("member_removal_enabled"));
    }

    static String orgValue(String key) {
        SdkClient client = SdkClient.getInstance();
        String userId = client.getUserObjectId();
        String orgId = userId == null ? null : client.getValue(userId, null, "org_id");
        return orgId == null ? null : client.getConfig(orgId, null, key);
    }

    /** The org lets its meets use video ("Show_Meet_Video"). */
    public boolean isVideoAllowed() {
        return BelrazoCore.getInstance().getOrgManager().getOrg().isMeetVideoShown();
    }

    /** The org lets its meets be recorded. */
    public boolean isMeetRecordingAllowed() {
        return BelrazoCore.getInstance().getOrgManager().getOrg().isRecordingMeetingsEnabled();
    }

    /** The org keeps meet recordings on its server. */
    public boolean isCloudRecordingAllowed() {
        return BelrazoCore.getInstance().getOrgManager().getOrg().isRecordingMeetingsEnabled();
    }

    /** Whether meets may start with video on (on unless the org sets "video_on_enabled" false). */
    public boolean isVideoOnEnabled() {
        return !"false".equals(orgValue("video_on_enabled"));
    }

    /** Told when the user's session changes. */
    public interface SessionListener {
        void onSessionChanged();
    }

    private static final java.util.List<SessionListener> listeners = new java.util.concurrent.CopyOnWriteArrayList<>();

    public void addListener(SessionListener listener) {
        listeners.add(listener);
    }

    public void removeListener(SessionListener listener) {
        listeners.remove(listener);
    }

    /** Whether the org lets its users meet (on unless the org sets "meet_enabled" false). */
    public boolean isMeetEnabled() {
        return !"false".equals(orgValue("meet_enabled"));
    }

    public boolean isCallEnabled() {
        return BelrazoCore.getInstance().getOrgManager().getOrg().isCallEnabled();
    }

    public String getSessionKey() {
        return SdkClient.getInstance().getSessionKey();
    }

    /** Whether the user may start a meet now: the org lets its users meet. */
    public boolean canStartMeet() {
        return isMeetEnabled();
    }

    /** Whether the user may schedule meets (the org's "can_schedule_meet"). */
    public boolean canScheduleMeet() {
        return BelrazoCore.getInstance().getOrgManager().getOrg().canScheduleMeet();
    }

    /** Whether the org shows its users a calendar of meets (the org's "Enable_Calendar"). */
    public boolean isCalendarEnabled() {
        return BelrazoCore.getInstance().getOrgManager().getOrg().isCalendarEnabled();
    }
}
