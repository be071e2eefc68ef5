// Stand-in for the maker's embedding SDK (com.belrazo.sdk.meet.impl.MeetSessionControllerImpl, not
// obtainable): the embedding app's settings for a meet, registered under the meet id as
// "MeetSessionController".
package com.belrazo.sdk.meet.impl;

public class MeetSessionControllerImpl {

    public static class MeetSessionConfig {
        private boolean proximityMonitoringEnabled = true;

        public boolean isProximityMonitoringEnabled() {
            return proximityMonitoringEnabled;
        }

        public void setProximityMonitoringEnabled(boolean enabled) {
            proximityMonitoringEnabled = enabled;
        }

        private int annotationToolsConfig = -1;
        private boolean annotationEnabled = true;

        /** The annotation tools the embedding app allows: bit (type + 1) per tool, -1 for all. */
        public int getAnnotationToolsConfig() {
            return annotationToolsConfig;
        }

        public void setAnnotationToolsConfig(int mask) {
            annotationToolsConfig = mask;
        }

        public boolean isAnnotationEnabled() {
            return annotationEnabled;
        }

        public void setAnnotationEnabled(boolean enabled) {
            annotationEnabled = enabled;
        }
    }

    private final MeetSessionConfig config = new MeetSessionConfig();

    public MeetSessionConfig getMeetSessionConfig() {
        return config;
    }

    private com.belrazo.sdk.common.ActionListener<Object> inviteMemberActionListener;

    /** The embedding app's own Invite for the meet, if it set one. */
    public com.belrazo.sdk.common.ActionListener<Object> getInviteMemberActionListener() {
        return inviteMemberActionListener;
    }

    public void setInviteMemberActionListener(com.belrazo.sdk.common.ActionListener<Object> listener) {
        inviteMemberActionListener = listener;
    }
}
