// Stand-in for the maker's core facade com.belrazo.core.BelrazoCore (not obtainable): the
// process-wide core, its user settings, read from the signed-in user's record in the backend, and
// its org manager: the org of a portal domain, or the signed-in user's org; users' presence
// (PresenceManager), the user's contacts (ContactManager) and account (CoreAccount).
package com.belrazo.core;

import com.belrazo.binder.model.entity.Assignee;
import com.belrazo.binder.model.entity.OrgEntity;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.isdk.SdkClient;
import com.belrazo.isdk.backend.Backend;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BelrazoCore {
    private static final BelrazoCore INSTANCE = new BelrazoCore();

    /** The signed-in user's settings. */
    public static class Settings {
        /** Whether the user's meets are recorded from the start unless a meet says otherwise. */
        public boolean isAutoRecordingEnabled() {
            SdkClient client = SdkClient.getInstance();
            String userId = client.getUserObjectId();
            return userId != null && Boolean.parseBoolean(client.getValue(userId, null, "auto_recording"));
        }

        /** Whether the user keeps a meet's shared files when leaving it. */
        public boolean isSaveOnLeave() {
            SdkClient client = SdkClient.getInstance();
            String userId = client.getUserObjectId();
            return userId != null && Boolean.parseBoolean(client.getValue(userId, null, "save_meet_files_on_leave"));
        }
    }

    /**
     * The orgs of portal domains. The current org is the org of the domain last checked or
     * fetched (a portal's login page) until a user signs in, then the signed-in user's org, except
     * while an add-account page is open for the domain last read.
     */
    public static class OrgManager {
        private String domainOrgId;
        /** The backend and the user signed in when the domain's org was read. */
        private Backend domainReadOn;
        private String domainReadBy;

        /** Succeeds when an org serves the domain (a URL or a bare domain). */
        public void checkDomain(String url, final Callback<Void> callback) {
            readOrgId(url, new Callback<String>() {
                @Override
                public void onCompleted(String orgId) {
                    callback.onCompleted(null);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    callback.onError(errorCode, errorMsg);
                }
            });
        }

        /** The org serving the domain (a URL or a bare domain); it becomes the current org. */
        public void fetchOrg(String url, final Callback<OrgEntity> callback) {
            readOrgId(url, new Callback<String>() {
                @Override
                public void onCompleted(String orgId) {
                    callback.onCompleted(new OrgEntity(SdkClient.getInstance(), orgId));
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    callback.onError(errorCode, errorMsg);
                }
            });
        }

        /** Loads the current org; an error when there is none yet. */
        public void loadCurrentOrg(Callback<OrgEntity> callback) {
            String orgId = currentOrgId();
            if (orgId == null) {
                callback.onError(404, "no current org");
            } else {
                callback.onCompleted(new OrgEntity(SdkClient.getInstance(), orgId));
            }
        }

        /** The current org; one without an id when there is none yet. */
        public OrgEntity getCurrentOrg() {
            return new OrgEntity(SdkClient.getInstance(), currentOrgId());
        }

        /** The current org (same as getCurrentOrg). */
        public OrgEntity getOrg() {
            return getCurrentOrg();
        }

        /** The current org's settings. */
        public OrgEntity getOrgConfig() {
            return getCurrentOrg();
        }

        /** The current org's profile. */
        public OrgProfile getOrgProfile() {
            SdkClient client = SdkClient.getInstance();
            String orgId = currentOrgId();
            return new OrgProfile(orgId == null ? null : client.getValue(orgId, null, "email_domain"));
        }

        public boolean hasValidOrgId() {
            return currentOrgId() != null;
        }

        private String currentOrgId() {
            SdkClient client = SdkClient.getInstance();
            String userId = client.getUserObjectId();
            // the add-account page signs in to its portal beside the signed-in session: while it is open, the org read for it is current
            boolean readWhileSignedIn = userId != null && userId.equals(domainReadBy) && client.getBackend() == domainReadOn
                    && com.belrazo.mepwl.login.AddAccountActivity.isActive();
            return userId != null && !readWhileSignedIn ? client.getValue(userId, null, "org_id") : domainOrgId;
        }

        private void readOrgId(String url, final Callback<String> callback) {
            String domain = url == null ? "" : url.replaceFirst("^[a-zA-Z]+://", "").replaceFirst("/.*$", "");
            JsonRequest request = new JsonRequest("READ_ORG_BY_DOMAIN");
            request.setRequestId(UUID.randomUUID().toString());
            request.addParam("domain", domain);
            SdkClient.getInstance().sendRequest(request, new SdkClient.ResponseHandler() {
                @Override
                public void onResponse(JsonResponse response, String requestId) {
                    if (response.getType() == JsonResponse.Type.SUCCESS) {
                        domainOrgId = response.getData().getString("org_id");
                        domainReadOn = SdkClient.getInstance().getBackend();
                        domainReadBy = SdkClient.getInstance().getUserObjectId();
                        callback.onCompleted(domainOrgId);
                    } else {
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                    }
                }
            });
        }
    }

    private final PresenceManager presenceManager = new PresenceManager();

    public PresenceManager getPresenceManager() {
        return presenceManager;
    }

    /** An org's profile: the email domain that it verified, if any. */
    public static class OrgProfile {
        public final String domain;

        OrgProfile(String domain) {
            this.domain = domain;
        }
    }

    private final OrgManager orgManager = new OrgManager();

    public static BelrazoCore getInstance() {
        return INSTANCE;
    }

    public OrgManager getOrgManager() {
        return orgManager;
    }

    public Settings getSettings() {
        return new Settings();
    }

    /** The feature switches of the signed-in user's org. */
    public SessionConfig getSessionConfig() {
        return new SessionConfig();
    }

    /** The org's switches, as the org info reads them (the same record as getSessionConfig). */
    public SessionConfig getOrgInfo() {
        return new SessionConfig();
    }

    /** The signed-in user's environment. */
    public static class Environment {
        /** The subscription (billing) status of the signed-in user's org; 0 when no one is signed in. */
        public int getRegionCode() {
            SdkClient client = SdkClient.getInstance();
            String userId = client.getUserObjectId();
            String orgId = userId == null ? null : client.getValue(userId, null, "org_id");
            String status = orgId == null ? null : client.getValue(orgId, null, "subscription_status");
            return status == null ? 0 : Integer.parseInt(status);
        }
    }

    public static class Config {
        public Environment getEnvironment() {
            return new Environment();
        }
    }

    public Config getConfig() {
        return new Config();
    }

    /** The signed-in user's conversations (binders). */
    public static class ConversationProvider {
        /** The user's binder with that id, or null when the user has none such. */
        public UserBinder getConversation(String binderId) {
            SdkClient client = SdkClient.getInstance();
            String userId = client.getUserObjectId();
            if (userId == null || binderId == null) return null;
            JsonRequest req = new JsonRequest("RETRIEVE_LIST");
            req.setRequestId(UUID.randomUUID().toString());
            req.setObjectId(userId);
            req.addDataItem("property", "userboards");
            JsonResponse response = client.sendRequest(req, null);
            if (!response.isSuccess() || response.getData() == null) return null;
            for (JsonResponseData item : response.getData().getList("userboards")) {
                String id = item.getString("id");
                if (binderId.equals(client.getValue(userId, id, "board_id"))) return new UserBinder(id, userId);
            }
            return null;
        }
    }

    public ConversationProvider getConversationProvider() {
        return new ConversationProvider();
    }

    /** The in-process SDK is ready as soon as it is asked for. */
    public boolean isInitialized() {
        return SdkClient.getInstance() != null;
    }

    /** The signed-in user as the core sees it. */
    public static class User {
        private final String userId;

        User(String userId) {
            this.userId = userId;
        }

        public String getOrgId() {
            return SdkClient.getInstance().getValue(userId, null, "org_id");
        }

        /** Whether the user's org lets a meet's files be saved. */
        public boolean canSaveFiles() {
            return INSTANCE.orgManager.getOrg().isSaveMeetingFiles();
        }

        public String getCurrentUserId() {
            return userId;
        }

        /** Whether the user's org lets users share their QR code. */
        public boolean isQrSharingEnabled() {
            return INSTANCE.orgManager.getOrg().isQrCodeEnabled();
        }
    }

    public static class UserManager {
        /** The signed-in user; null when no one is signed in. */
        public User getCurrentUser() {
            String userId = SdkClient.getInstance().getUserObjectId();
            return userId == null ? null : new User(userId);
        }

        /** Forgets a signed-out user's cached state; this stand-in caches none (it reads the client). */
        public void reset() {
        }
    }

    public UserManager getUserManager() {
        return new UserManager();
    }

    /** The signed-in user's profile as the core keeps it. */
    public static class Profile {
        public String externalId;
    }

    /** The signed-in user's session: the org's switches, the profile and the office hours. */
    public static class UserSession {
        public SessionConfig getOrgConfig() {
            return new SessionConfig();
        }

        public Profile getProfile() {
            Profile profile = new Profile();
            SdkClient client = SdkClient.getInstance();
            String userId = client.getUserObjectId();
            profile.externalId = userId == null ? null : client.getValue(userId, null, "external_id");
            return profile;
        }

        /** Whether the org is within its office hours (the org's "office_hour_status"; 0 when unset). */
        public void readOfficeHourStatus(Callback<Integer> callback) {
            String status = CoreSession.orgValue("office_hour_status");
            callback.onCompleted(status == null ? 0 : Integer.parseInt(status));
        }
    }

    public static class OfficeHourManager {
        public void fetchOfficeHourStatus(Callback<Integer> callback) {
            new UserSession().readOfficeHourStatus(callback);
        }
    }

    private final BoardManager boardManager = new BoardManager();

    public BoardManager getBoardManager() {
        return boardManager;
    }

    public OfficeHourManager getOfficeHourManager() {
        return new OfficeHourManager();
    }

    public UserSession getUserSession() {
        return new UserSession();
    }

    public CoreSession getCoreSession() {
        return new CoreSession();
    }

    private final ContactManager contactManager = new ContactManager();

    public ContactManager getContactManager() {
        return contactManager;
    }

    public CoreAccount getAccount() {
        return new CoreAccount();
    }

    public UserPermissions getUserPermissions() {
        return new UserPermissions();
    }

    /** The switches of the signed-in user's features (chat and the like). */
    public CoreSession getFeatureSettings() {
        return getCoreSession();
    }

    /** The switches of the signed-in user's session (as getCoreSession). */
    public CoreSession getOrgConfig() {
        return getCoreSession();
    }

    public RelationManager getRelationManager() {
        return new RelationManager();
    }

    /** The meet options of the signed-in user's org: video is on unless the org sets "meet_video_enabled" false. */
    public static class MeetConfig {
        public boolean isVideoEnabled() {
            return !"false".equals(CoreSession.orgValue("meet_video_enabled"));
        }

        public boolean isVideoAvailable() {
            return isVideoEnabled();
        }

        public boolean isVideoOptionVisible() {
            return isVideoEnabled();
        }
    }

    public MeetConfig getMeetConfig() {
        return new MeetConfig();
    }

    /** The signed-in user's call switches, as the user's org sets them. */
    public static class AccountSettings {
        /** Whether a meet may start with everyone's video on (the org's "Show_Meet_Video"). */
        public boolean isAllVideoEnabled() {
            return INSTANCE.orgManager.getOrg().isMeetVideoShown();
        }

        /** Whether audio goes over VoIP (the org's "Enable_Call"). */
        public boolean isVoipEnabled() {
            return INSTANCE.orgManager.getOrg().isCallEnabled();
        }

        /** Whether a one-to-one call may carry video (calls and meet video both on). */
        public boolean isVideoCallEnabled() {
            return isVoipEnabled() && isAllVideoEnabled();
        }
    }

    public AccountSettings getAccountSettings() {
        return new AccountSettings();
    }

    /** What the device's call engine supports; the stand-in engine has video. */
    public static class CallSettings {
        public static class VideoSettings {
            public boolean isVideoSupported() {
                return true;
            }
        }

        public VideoSettings getVideoSettings() {
            return new VideoSettings();
        }
    }

    public CallSettings getCallSettings() {
        return new CallSettings();
    }

    public UserLookup getUserLookup() {
        return new UserLookup();
    }

    public MemberLookup getMemberLookup() {
        return new MemberLookup();
    }

    /** The features of the signed-in user's org. */
    public static class Features {
        public boolean isAnnotationEnabled() {
            OrgEntity org = BelrazoCore.getInstance().getOrgManager().getOrg();
            return org == null || org.isAnnotationEnabled();
        }
    }

    public Features getFeatures() {
        return new Features();
    }
}
