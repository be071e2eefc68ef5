package com.belrazo.binder.model.entity;

import android.text.TextUtils;

import com.belrazo.binder.common.PropertyRequestCallback;
import com.belrazo.binder.model.interactor.OrgConfigInteractor;
import com.belrazo.binder.model.interactor.PresenceInteractor;
import com.belrazo.isdk.protocol.JsonResponse;
import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Member extends Assignee {
    private Integer memberType;
    private String userId;

    @Override
    public String getUserId() {
        // A non-empty id is cached for good. A null or empty result is read again on every call.
        if (TextUtils.isEmpty(userId)) {
            userId = getString("user_id");
        }

        return userId;
    }

    @Override
    public String getPicture2x() {
        return super.getString("picture2x");
    }

    @Override
    public void uploadPicture2x(final CompletionCallback cb) {
        // Each call writes a new random UUID and starts a new write. Nothing prevents overlapping
        // uploads.
        String picture2x = UUID.randomUUID().toString();
        super.setString("picture2x", picture2x, new PropertyRequestCallback("picture2x", cb) {
            @Override
            public void onResponse(JsonResponse error, String invocation) {
                super.onResponse(error, invocation);

                error.isSuccess();
            }
        });
    }

    @Override
    public String getPicture4x() {
        return super.getString("picture4x");
    }

    @Override
    public void uploadPicture4x(final CompletionCallback cb) {
        // Same as uploadPicture2x: a new UUID is written on every call.
        String picture4x = UUID.randomUUID().toString();
        super.setString("picture4x", picture4x, new PropertyRequestCallback("picture4x", cb) {
            @Override
            public void onResponse(JsonResponse error, String invocation) {
                super.onResponse(error, invocation);

                error.isSuccess();
            }
        });
    }

    @Override
    public String getUniqueId() {
        return super.getString("unique_id");
    }

    public boolean hasSignature() {
        return super.getBoolean("has_signature");
    }

    public boolean hasInitials() {
        return super.getBoolean("has_initials");
    }

    @Override
    public String getInitials() {
        return super.getString("initials");
    }

    public String getCurrentUserToken() {
        return super.getString("current_user_token");
    }

    public String getSignature() {
        return super.getString("signature");
    }

    public int getSignatureStyle() {
        return getInt("signature_style");
    }

    /**
     * Returns a new list on every call, empty when no team ids are stored. Each Contact is bound
     * to the sdk's current session, not to this member's session.
     */
    public List<Contact> getTeams() {
        List<Contact> teams = new ArrayList<>();
        List<String> ids = (List<String>) super.getList("teams");
        if (ids != null) {
            for (String id : ids) {
                Contact team = new Contact();
                team.setId(id);
                team.setSession(mSdk);
                teams.add(team);
            }
        }

        return teams;
    }

    @Override
    public String getOrgName() {
        // Prefer to use brand name from org-config
        OrgConfigInteractor interactor = new OrgConfigInteractor();
        String brandName = interactor.getString("OrgConfig_BrandName", null);
        interactor.cleanup();
        if (!TextUtils.isEmpty(brandName)) {
            return brandName;
        }

        return super.getString("org_name");
    }

    @Override
    public String getName() {
        return super.getString("name");
    }

    @Override
    public String getTitle() {
        return super.getString("title");
    }

    @Override
    public String getOrgId() {
        return super.getString("org_id");
    }

    @Override
    public boolean isDisabled() {
        return super.getBoolean("is_disabled");
    }

    @Override
    public int getMemberType() {
        // Read once, then cached. The field is assigned only here, so later changes to member_type
        // are not seen by this instance.
        if (memberType == null) {
            memberType = getInt("member_type");
        }

        return memberType;
    }

    @Override
    public boolean isMyself() {
        return super.getBoolean("is_myself");
    }

    @Override
    public int getPresenceStatus() {
        int status = getInt("presence_status");
        // When the stored status is 666, the value from Assignee is used instead.
        if (status == 666) {
            status = super.getPresenceStatus();
        }
        return status;
    }

    public boolean hasReadReceipt() {
        String orgId = getOrgId();
        // When this check on orgId passes, false is returned without querying the sdk.
        if (StringUtils.isEmpty(orgId)) {
            return false;
        }

        return Boolean.parseBoolean(mSdk.getValue(orgId, "", "has_read_receipt"));
    }

    public boolean isMemberTypeThree() {
        // Uses the cached member type from getMemberType.
        if (getMemberType() == 3) {
            return true;
        }
        return false;
    }

    public String getInitialsText() {
        return super.getString("initials_text");
    }

    public String getLegalName() {
        return super.getString("legal_name");
    }

    public long getAppproxyServerTime() {
        return getLong("appproxy_server_time");
    }

    public PresenceInteractor.PresenceExtra getOutOfOfficeMessage() {
        return PresenceInteractor.PresenceExtra.parse(getString("out_of_office_message"));
    }

    public long getOutOfOfficeStartTime() {
        return getLong("out_of_office_start_time");
    }

    public long getOutOfOfficeEndTime() {
        return getLong("out_of_office_end_time");
    }

    public int getSessionNotificationLevel() {
        return getInt("session_notification_level");
    }

    public String getQrToken(){
        return getString("qr_token");
    }

    public String getCompany() {
        return getString("company");
    }

    public String getPhone() {
        return getPhoneNumber();
    }

    /** Staff users may invite other staff to the org; clients may not. */
    public boolean canInviteInternal() {
        return isInternalUser();
    }

    /** The ids of the teams that this user manages. */
    public List<String> getManagedTeamIds() {
        List<String> ids = new ArrayList<>();
        for (Contact team : getTeams()) {
            if (Boolean.parseBoolean(mSdk.getValue(team.getTeamId(), getUserId(), "is_manager"))) ids.add(team.getTeamId());
        }
        return ids;
    }

    /** Whether the user owns the org. */
    public boolean isOrgOwner() {
        return "owner".equals(getString("role"));
    }

    public boolean isExternal() {
        return isExternalUser();
    }

    /** Whether the user's org keeps its users from setting who may edit or complete a to-do. */
    public boolean isTodoControlsDisabled() {
        return getBoolean("todo_controls_disabled");
    }

    /** Whether the user joined without an account (a guest of a meet link). */
    public boolean isAnonymous() {
        return getBoolean("is_anonymous");
    }

    /** Whether the member is online (any presence but offline). */
    public boolean isActive() {
        return getPresenceStatus() != 0;
    }

    /** Whether the user may host meets (on unless the user's record sets "meet_disabled"). */
    public boolean isMeetEnabled() {
        return !getBoolean("meet_disabled");
    }

    /** Whether the user turned meet reminders off. */
    public boolean isReminderDisabled() {
        return getBoolean("reminder_disabled");
    }

    /** Whether a conversation's participant limit counts its present members (unless the user's record says not). */
    public boolean countsExistingMembers() {
        return !"false".equals(getString("count_existing_members"));
    }

    /**
     * Whether the user may see all of the org's clients (the user's record sets
     * "can_see_all_contacts"); pickers then offer the clients.
     */
    public boolean canSeeAllContacts() {
        return getBoolean("can_see_all_contacts");
    }

    /** The user's org has teams, so an invite may stand for several people. */
    public boolean isMultiUser() {
        return com.belrazo.core.BelrazoCore.getInstance().getOrgManager().getOrg().isTeamEnabled();
    }

    /** The user may record meets: the org lets anyone start a recording, or the user is its admin. */
    public boolean canRecord() {
        return com.belrazo.core.BelrazoCore.getInstance().getOrgManager().getOrg().isAnyoneCanStartRecording() || isOrgAdmin();
    }
}
