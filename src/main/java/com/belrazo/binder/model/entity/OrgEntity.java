package com.belrazo.binder.model.entity;

import android.support.v4.util.ArraySet;
import android.text.TextUtils;

import com.belrazo.binder.core.util.JsonUtils;
import com.belrazo.isdk.SdkClient;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.util.ColorUtils;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Org entity backed by the group properties.
 * Instances can be obtained from a AccountEntity by reading its org.
 */
public class OrgEntity extends Entity {

    private static final String TAG = "d0";

    private static class JsonConfig {

        /**
         * Starts as an empty object so every getter returns its default before tags are parsed.
         */
        protected JSONObject json = JsonUtils.newObject();

        protected boolean getBoolean(String key, boolean defValue) {
            // Internal and client flags use org.json optBoolean, which accepts JSON booleans or
            // the strings "true"/"false" in any case.
            return json.optBoolean(key, defValue);
        }

        protected long getLong(String key) {
            // optLong returns 0 for a missing or non-numeric key, so callers cannot tell "unset"
            // from 0.
            return json.optLong(key);
        }

        final String getString(String key) {
            // optString returns "" for a missing key, never null.
            return json.optString(key);
        }

        protected boolean hasKey(String key) {
            return json.has(key);
        }

        final void setJson(JSONObject json) {
            this.json = json;
        }

        /**
         * Empty tags keep the current JSON, and malformed JSON is only logged, so the previous
         * flag values stay in effect in both cases.
         */
        final void setTags(String tags) {
            if (TextUtils.isEmpty(tags)) return;
            try {
                json = new JSONObject(tags);
            } catch (Exception e) {
                Log.w(TAG, "Invalid tags[{}]", tags);
            }
        }
    }

    static final class FeatureFlags extends JsonConfig {

        @Override
        protected final boolean getBoolean(String key, boolean defValue) {
            // Feature flags are stored as strings: only "1" and "0" count. Anything else,
            // including "true" or a JSON boolean, yields defValue.
            final String value = getString(key);
            if (TextUtils.isEmpty(value)) return defValue;
            if ("1".equals(value)) return true;
            if ("0".equals(value)) return false;

            return defValue;
        }
    }

    static final class InternalFlags extends JsonConfig {
    }

    static final class ClientFlags extends JsonConfig {
    }

    /**
     * The interface Group listener.
     */
    public interface GroupListener {
        /**
         * On subscribed.
         */
        void onSubscribed();

        /**
         * On error.
         *
         * @param errorCode the error code
         * @param msg       the msg
         */
        void onError(int errorCode, String msg);

        /**
         * On group updated.
         */
        void onGroupUpdated();
    }

    private final boolean autoSubscribe;
    private final Set<GroupListener> listeners = new ArraySet<>();
    final FeatureFlags featureFlags = new FeatureFlags();
    final InternalFlags internalFlags = new InternalFlags();
    final ClientFlags clientFlags = new ClientFlags();

    private boolean subscribed;
    private String subscriptionId;

    private AtomicReference<String> cachedDomain = new AtomicReference<>(null);

    /**
     * Instantiates a new Group.
     *
     * @param client     the session
     * @param groupObjId the group obj id
     */
    public OrgEntity(final SdkClient client, final String groupObjId) {
        this(client, groupObjId, false); // don't auto subscribe group
    }

    public OrgEntity(final SdkClient client, final String groupObjId,
                     boolean autoSubscribe) {
        super(client, groupObjId, null);
        this.autoSubscribe = autoSubscribe;
        // Flags are parsed from the current properties here and re-parsed only when a subscribed
        // or updated event arrives. Subscribing comes after, so the flags are ready before any
        // listener callback.
        featureFlags.setTags(getGroupTags());
        internalFlags.setTags(getGroupCaps());
        clientFlags.setTags(getGroupSettings());
        if (this.autoSubscribe) {
            subscribe();
        }
    }

    /**
     * Set group id to change the associated group.
     * Warning: the method will discard previous group subscription if needed.
     *
     * @param groupObjId the group object id
     */
    public void setGroupId(String groupObjId) {
        if (TextUtils.isEmpty(groupObjId)) return;
        // No-op for an empty or unchanged id, so an existing subscription is not torn down
        // needlessly.
        if (groupObjId.equals(mObjectId)) return;

        boolean needSub = !TextUtils.isEmpty(subscriptionId);
        // Unsubscribe must happen before setObjectId, since the unsubscribe request carries the
        // old mObjectId.
        if (needSub) {
            unsubscribe();
        }
        setObjectId(groupObjId);
        cachedDomain.set(null);
        // Resubscribes to the new group if the old one had a subscription or auto subscribe is on.
        // Flags keep the old group's values until the next subscribed or updated event.
        if (needSub || autoSubscribe) {
            subscribe();
        }
    }

    /**
     * Cleanup the status.
     * Such as listeners, subscription.
     */
    public void cleanup() {
        // Listeners are cleared before unsubscribing, so no callbacks reach them afterwards.
        if (!listeners.isEmpty()) {
            listeners.clear();
        }
        if (!TextUtils.isEmpty(subscriptionId)) {
            unsubscribe();
        }
    }

    private void notifyError(int errorCode, String msg) {
        // Iterates over a copy so a listener can add or remove listeners inside its callback.
        for (GroupListener listener : new ArrayList<>(listeners)) {
            listener.onError(errorCode, msg);
        }
    }

    private void subscribe() {
        // The subscription id doubles as the request id, and the handler is registered before the
        // request is sent, so the first response always finds it.
        subscriptionId = UUID.randomUUID().toString();
        mSdk.addSubscription(subscriptionId, new SdkClient.SubscriptionHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.d(TAG, "subscribe(), resp={}", response);
                // Only responses of type ERROR reach listeners; other failures are dropped
                // silently.
                if (!response.isSuccess()) {
                    if (response.getType() == JsonResponse.Type.ERROR) {
                        notifyError(response.getErrorCode(), response.getErrorMessage());
                    }
                    return;
                }
                JsonResponseData data = response.getData();
                if (null != data) {
                    handleEvents(data);
                }
            }

            @Override
            public void onUpdate(JsonResponse response, String requestId) {
                if (!response.isSuccess()) {
                    if (response.getType() == JsonResponse.Type.ERROR) {
                        notifyError(response.getErrorCode(), response.getErrorMessage());
                    }
                    return;
                }
                JsonResponseData data = response.getData();
                if (null != data) {
                    handleEvents(data);
                }
            }
        });
        JsonRequest request = new JsonRequest("SUBSCRIBE_GROUP");
        request.setRequestId(subscriptionId);
        request.setSubscribe(true);
        request.setObjectId(mObjectId);
        Log.d(TAG, "subscribe(), request={}", request);
        mSdk.sendRequest(request, null);
    }

    private void unsubscribe() {
        if (!TextUtils.isEmpty(subscriptionId)) {
            JsonRequest request = new JsonRequest("UNSUBSCRIBE_GROUP");
            request.setRequestId(subscriptionId);
            request.setObjectId(mObjectId);
            Log.d(TAG, "unsubscribe(), request={}", request);
            // Sent with no response handler. The subscription handler is removed right away, and
            // clearing the id lets the next addListener subscribe anew.
            mSdk.sendRequest(request, null);
            mSdk.removeSubscription(subscriptionId);
            subscriptionId = null;
            subscribed = false;
        }
    }

    private void handleEvents(JsonResponseData data) {
        boolean foundGroupUpdated = false;
        boolean foundGroupSubscribed = false;

        // Scans the whole batch first so flags are re-parsed once and each listener gets at most
        // one onSubscribed and one onGroupUpdated.
        for (JsonResponseData event : data.getList("event")) {
            String eventName = event.getString("name");
            Log.d(TAG, "handleEvents(), eventName={}", eventName);
            if ("GROUP_UPDATED".equals(eventName)) {
                foundGroupUpdated = true;
            } else if ("GROUP_SUBSCRIBED".equals(eventName)) {
                subscribed = true;
                foundGroupSubscribed = true;
            } else {
                Log.i(TAG, "handleEvents(), unsupported event={}", eventName);
            }
        }

        // Batches with neither event leave the flags and listeners untouched.
        if (!foundGroupUpdated && !foundGroupSubscribed) {
            return;
        }

        // Re-parse before notifying so listeners read the updated flag values.
        featureFlags.setTags(getGroupTags());
        internalFlags.setTags(getGroupCaps());
        clientFlags.setTags(getGroupSettings());

        for (GroupListener listener : new ArrayList<>(listeners)) {
            // Per listener, onSubscribed always fires before onGroupUpdated when both came in one
            // batch.
            if (foundGroupSubscribed) {
                listener.onSubscribed();
            }
            if (foundGroupUpdated) {
                listener.onGroupUpdated();
            }
        }
    }

    /**
     * Add listener.
     *
     * @param listener the listener
     */
    public void addListener(GroupListener listener) {
        if (listener == null) return;

        boolean jobAdded = listeners.add(listener);
        // Listeners form a set; adding the same listener twice is logged and ignored.
        if (!jobAdded) {
            Log.w(TAG, "subscribe failed, add listener error!");
            return;
        }
        // The first listener starts the subscription. Later ones get onSubscribed at once only if
        // the subscribed event already came, otherwise from handleEvents.
        if (TextUtils.isEmpty(subscriptionId)) {
            subscribe();
        } else {
            Log.d(TAG, "subscribe(), count={}", listeners.size());
            // Already subscribed: notify the new listener right away
            if (subscribed) {
                listener.onSubscribed();
            }
        }
    }

    /**
     * Remove listener.
     *
     * @param listener the listener
     */
    public void removeListener(GroupListener listener) {
        if (listener == null) return;

        // Removing the last listener leaves the subscription open; only cleanup() or setGroupId
        // changes it.
        listeners.remove(listener);
        if (listeners.isEmpty()) return;

        Log.d(TAG, "unsubscribe(), count={}", listeners.size());
    }

    public String getGroupTags() {
        return getString("group_tags");
    }

    /**
     * Is ACD show add file enabled.
     *
     * @return the boolean
     */
    public final boolean isAcdShowAddFileEnabled() {
        return featureFlags.getBoolean("API_Acd_Show_Add_File", true);
    }

    /**
     * Get square logo.
     *
     * @return the square logo URL.
     */
    public final String getSquareLogo() {
        return featureFlags.getString("Main_Color_Square_Logo");
    }

    /**
     * Get rect logo.
     *
     * @return the rect logo URL.
     */
    public final String getRectLogo() {
        return featureFlags.getString("Main_Color_Rectangle_Logo");
    }

    /**
     * Get rect left logo.
     *
     * @return the rect left logo URL.
     */
    public final String getRectLogoLeft() {
        return featureFlags.getString("Main_Color_Rectangle_Logo_Left");
    }

    /**
     * Get rect white logo.
     *
     * @return the rect white logo URL.
     */
    public final String getWhiteRectLogo() {
        return featureFlags.getString("Main_White_Rectangle_Logo");
    }

    /**
     * Get white power by logo.
     *
     * @return the power by logo URL.
     */
    public final String getWhiteLogoPowerby() {
        return featureFlags.getString("White_Logo_Belrazo_Powerby");
    }

    /**
     * Get vendor logo.
     *
     * @return the vendor logo URL.
     */
    public final String getVendorLogoUrl() {
        return featureFlags.getString("Belrazo_Logo_Url");
    }

    /**
     * Gets the office hour.
     *
     * @return the office hour
     */
    public final String getOfficeHour() {
        return getString("office_hour");
    }

    public String getInvitationToken() {
        return getString("invitation_token");
    }

    public long getInvitationTokenUpdatedTime() {
        return getLong("invitation_token_last_updated_time");
    }

    /**
     * Gets the session timeout.
     *
     * @return the session timeout
     */
    public final long getSessionTimeout() {
        // Returns 0 when Session_Timeout_Interval is missing or not a number.
        return featureFlags.getLong("Session_Timeout_Interval");
    }

    /**
     * Gets the maximum timestamp that content(i.e. binder, todo) can be edited.
     *
     * @return the content editable interval, -1 if not set.
     */
    public final long getContentEditableInterval() {
        // Reads the JSON directly because JsonConfig.getLong has no default and would return 0
        // instead of -1 when unset.
        return clientFlags.json.optLong("content_editable_interval", -1L);
    }

    /**
     * Is show meet video.
     *
     * @return the boolean
     */
    public final boolean isMeetVideoShown() {
        return featureFlags.getBoolean("Show_Meet_Video", true);
    }

    /**
     * Is show meet link.
     *
     * @return the boolean
     */
    public final boolean isMeetLinkShown() {
        return featureFlags.getBoolean("SHOW_MEET_LINK", true);
    }

    /**
     * Is show delete user name.
     *
     * @return the boolean
     */
    public final boolean isDeletedUserNameShown() {
        return featureFlags.getBoolean("Show_Deleted_User_Name", true);
    }

    /**
     * Is show help support.
     *
     * @return the boolean
     */
    public final boolean isHelpSupportShown() {
        return featureFlags.getBoolean("Show_Help_Support", true);
    }

    /**
     * Is enable secure token url.
     *
     * @return the boolean
     */
    public final boolean isSecureTokenUrlEnabled() {
        return featureFlags.getBoolean("Enable_Secure_Token_Url", true);
    }

    /**
     * Is enable channel subscription.
     *
     * @return the boolean
     */
    public final boolean isChannelSubscriptionEnabled() {
        return internalFlags.getBoolean("enable_channel_subscription", false);
    }

    /**
     * Is enable acd.
     *
     * @return the boolean
     */
    public final boolean isAcdEnabled() {
        return internalFlags.getBoolean("enable_acd", false);
    }

    /**
     * Is show todo.
     *
     * @return the boolean
     */
    public final boolean isTodoShown() {
        return featureFlags.getBoolean("Show_Todo", false);
    }

    /**
     * Is show transaction.
     *
     * @return the boolean
     */
    public final boolean isTransactionShown() {
        return featureFlags.getBoolean("Show_Transaction", false);
    }

    /**
     * Is show idle alert.
     *
     * @return the boolean
     */
    public final boolean isIdleAlertEnabled() {
        return featureFlags.getBoolean("Enable_Idle_Alert", false);
    }

    /**
     * Is enable calendar.
     *
     * @return the boolean
     */
    public final boolean isCalendarEnabled() {
        return featureFlags.getBoolean("Enable_Calendar", true);
    }

    /**
     * Is enable presence status.
     *
     * @return the boolean
     */
    public final boolean isPresenceStatusEnabled() {
        return featureFlags.getBoolean("Enable_Presence_Status", true);
    }

    /**
     * Is enable qr code.
     *
     * @return the boolean
     */
    public final boolean isQrCodeEnabled() {
        return featureFlags.getBoolean("Enable_QRCode", true);
    }

    /**
     * Is enable cb proxy.
     *
     * @return the boolean
     */
    public final boolean isCbProxyEnabled() {
        return featureFlags.getBoolean("enable_cb_proxy", false);
    }

    /**
     * Is enable private meet.
     *
     * @return the boolean
     */
    public final boolean isPrivateMeetEnabled() {
        return clientFlags.getBoolean("enable_private_meet", false);
    }

    /**
     * Is phone number sign up enabled.
     *
     * @return the boolean
     */
    public final boolean isPhoneNumberSignUpEnabled() {
        return internalFlags.getBoolean("enable_phone_number_sign_up", false);
    }

    public final boolean isPhoneSignUpPrimary() {
        // True only when phone sign up is enabled and also marked primary.
        return isPhoneNumberSignUpEnabled() && isPrimarySignUpPhone();
    }

    /**
     * Is call enabled.
     *
     * @return the boolean
     */
    public final boolean isCallEnabled() {
        return featureFlags.getBoolean("Enable_Call", true);
    }

    /**
     * Is phone number the primary sign up method.
     *
     * @return the boolean
     */
    public final boolean isPrimarySignUpPhone() {
        return internalFlags.getBoolean("primary_sign_up_phone_number", false);
    }

    /**
     * Has service request boolean.
     *
     * @return the boolean
     */
    public final boolean isServiceRequestEnabled() {
        return internalFlags.getBoolean("enable_service_request", false);
    }

    /**
     * Has online billing boolean.
     *
     * @return the boolean
     */
    public final boolean isOnlineBilling() {
        return internalFlags.getBoolean("is_online_billing", false);
    }

    /**
     * Is vcf enabled.
     *
     * @return the boolean
     */
    public final boolean isVcfEnabled() {
        return featureFlags.getBoolean("Enable_VCF", true);
    }

    /**
     * Is voice message enabled.
     *
     * @return the boolean
     */
    public final boolean isVoiceMessageEnabled() {
        return featureFlags.getBoolean("Enable_Voice_Message", true);
    }

    /**
     * Is link preview enabled.
     *
     * @return the boolean
     */
    public final boolean isLinkPreviewShown() {
        return featureFlags.getBoolean("Show_Previews_for_Links", true);
    }

    /**
     * Is enable client self signup.
     *
     * @return the boolean
     */
    public final boolean isClientSelfSignupEnabled() {
        return clientFlags.getBoolean("enable_client_self_signup", false);
    }

    /**
     * Is enable direct invitation.
     *
     * @return the boolean
     */
    public final boolean isDirectInvitationEnabled() {
        return internalFlags.getBoolean("enable_direct_invitation", false);
    }

    /**
     * Is enable meet auto recording.
     *
     * @return the boolean
     */
    public final boolean isMeetAutoRecordingEnabled() {
        return clientFlags.getBoolean("enable_meet_auto_recording", false);
    }

    /**
     * Is meet recording sharing enabled.
     *
     * @return the boolean
     */
    public final boolean isMeetRecordingSharingEnabled() {
        // Inverted flag: sharing is enabled unless disable_meet_recording_sharing is set true.
        return !clientFlags.getBoolean("disable_meet_recording_sharing", false);

    }

    /**
     * Does this account have meet auto recording switch
     */
    public final boolean hasMeetAutoRecording() {
        // Checks only that the key exists, whatever its value, e.g. {"enable_meet_auto_recording":
        // false} still returns true.
        return clientFlags.hasKey("enable_meet_auto_recording");
    }

    /**
     * Is file upload enabled.
     *
     * @return the boolean
     */
    public final boolean isFileUploadEnabled() {
        return featureFlags.getBoolean("enable_file_upload", false);
    }

    /**
     * Is enable copy to.
     *
     * @return the boolean
     */
    public final boolean isCopyToEnabled() {
        return featureFlags.getBoolean("enable_copy_to", true);
    }

    /**
     * Is show binder email.
     *
     * @return the boolean
     */
    public final boolean isBinderEmailShown() {
        return featureFlags.getBoolean("Show_Binder_Email_Address", true);
    }

    /**
     * Is editing client name disabled.
     *
     * @return the boolean
     */
    public final boolean isClientNameEditDisabled() {
        return featureFlags.getBoolean("Disable_Editing_Client_Name", false);
    }

    /**
     * Is conversation email for client enabled.
     *
     * @return the boolean
     */
    public final boolean isConversationEmailForClientEnabled() {
        return featureFlags.getBoolean("Enable_Conversation_Email_Address_for_Client", true);
    }

    /**
     * Is call in client portal shown.
     *
     * @return the boolean
     */
    public final boolean isCallInClientPortalShown() {
        return featureFlags.getBoolean("Show_Call_In_ClientPortal", false);
    }

    /**
     * Is anyone can start recording.
     *
     * @return the boolean
     */
    public final boolean isAnyoneCanStartRecording() {
        return featureFlags.getBoolean("enable_anyone_start_recording", false);
    }

    public boolean hasLineIntegration() {
        return getBoolean("has_line_integration");
    }

    public final boolean isSaveMeetingFiles() {
        return featureFlags.getBoolean("save_meeting_files", true);
    }

    public final boolean hasAnyIntegration() {
        return hasWechatIntegration() || hasWhatsappIntegration() || hasLineIntegration();
    }

    /**
     * Can schedule meet.
     *
     * @return the boolean
     */
    public boolean canScheduleMeet() {
        return getBoolean("can_schedule_meet");
    }

    public boolean hasWechatIntegration() {
        return getBoolean("has_wechat_integration");
    }

    /**
     * Is allow file sharing enabled.
     *
     * @return the boolean
     */
    public final boolean isAllowMeetingFileSharing() {
        return featureFlags.getBoolean("allow_meeting_filesharing", true);
    }

    /**
     * Is allow edit client display id.
     *
     * @return the boolean
     */
    public final boolean isAllowEditClientDisplayId() {
        return featureFlags.getBoolean("Allow_Edit_Client_Display_ID", false);
    }

    /**
     * Is allow edit internal display id.
     *
     * @return the boolean
     */
    public final boolean isAllowEditInternalDisplayId() {
        return featureFlags.getBoolean("Allow_Edit_Internal_Display_ID", false);
    }

    /**
     * Is start with recording.
     *
     * @return the boolean
     */
    public final boolean isStartWithRecording() {
        return featureFlags.getBoolean("START_WITH_RECORDING", false);
    }

    /**
     * Has whatsapp integration.
     *
     * @return the boolean
     */
    public boolean hasWhatsappIntegration() {
        return getBoolean("has_whatsapp_integration");
    }

    /**
     * Is show share file warning.
     *
     * @return the boolean
     */
    public final boolean isShareFileWarningEnabled() {
        return featureFlags.getBoolean("Enable_Share_File_Warning", false);
    }

    /**
     * Gets the brand color value.
     * Such as #FFFFFF
     *
     * @return the brand color value
     */
    public final int getBrandColorValue() {
        int defaultColor = 0;
        String color = featureFlags.getString("B_Branding_Color");
        // 0 is passed as the fallback for a missing or unparsable colour string.
        return ColorUtils.parseColor(color, defaultColor);
    }

    /**
     * Gets the brand color dark value.
     * Such as #FFFFFF
     *
     * @return the brand color value
     */
    public final int getBrandColorDarkValue() {
        int defaultColor = 0;
        String color = featureFlags.getString("B_Branding_Color_Dark_Mode");
        return ColorUtils.parseColor(color, defaultColor);
    }

    /**
     * Is show meet screen share.
     *
     * @return the boolean
     */
    public final boolean isShowMeetShareScreen() {
        return featureFlags.getBoolean("Show_Meet_Share_Screen", true);
    }

    /**
     * Is terms policy hidden.
     *
     * @return the boolean
     */
    public final boolean isHideTermsPolicy() {
        return featureFlags.getBoolean("Hide_Terms_Policy", false);
    }

    /**
     * Is ignore email verification.
     *
     * @return the boolean
     */
    public final boolean isIgnoreEmailVerification() {
        return internalFlags.getBoolean("ignore_email_verification", false);
    }

    /**
     * Is allow show add file.
     *
     * @return the boolean
     */
    public final boolean isShowAddFile() {
        return featureFlags.getBoolean("Show_Add_File", true);
    }

    public final boolean isMeetingRecordingMsgShown() {
        return featureFlags.getBoolean("Show_Meeting_Recording_Msg", false);
    }

    /**
     * Is it disabled user to create account.
     *
     * @return true means disabled user to create account.
     */
    public final boolean isUserCreationDisabled() {
        return internalFlags.getBoolean("disable_user_creation", false);
    }

    /**
     * Is it enable attendee annotation feature in meet.
     */
    public final boolean isAttendeeAnnotateEnabled() {
        return featureFlags.getBoolean("Enable_Attendee_Annotate_In_Meet", true);
    }

    /**
     * Is it enable attendee chat in meet.
     */
    public final boolean isAttendeeChatEnabled() {
        return featureFlags.getBoolean("Enable_Attendee_Chat_In_Meet", true);
    }

    /**
     * Is it enable digest email
     */
    public final boolean isDigestEmailEnabled() {
        return clientFlags.getBoolean("enable_digest_email", false);
    }

    /**
     * Gets the group id.
     *
     * @return the group id
     */
    public String getGroupId() {
        String id = getString("id");
        // Anonymous ids start with "AN_", so the prefix is stripped, e.g. "AN_x9" gives "x9".
        // isAnonymousOrg guarantees a non-null id with the prefix, so substring(3) is in range.
        if (TextUtils.isEmpty(id) && isAnonymousOrg()) {
            id = mObjectId.substring(3);
        }
        return id;
    }

    /**
     * Gets the subscription status.
     *
     * @return the subscription status
     */
    public int getSubscriptionStatus() {
        return getInt("subscription_status");
    }

    /**
     * Gets the support email.
     *
     * @return the support email
     */
    public String getSupportEmail() {
        return getString("support_email");
    }

    public String getGroupCaps() {
        return getString("group_caps");
    }

    public String getGroupSettings() {
        return getString("group_settings");
    }

    /**
     * Is recording meetings enabled.
     *
     * @return true if recording meetings is allowed, false otherwise.
     */
    public final boolean isRecordingMeetingsEnabled() {
        return featureFlags.getBoolean("Enable_Recording_Meetings", true);
    }

    public GuestRole getGuestRole() {
        try {
            // Any failure, including a missing or malformed guest_role, is logged and returns
            // null.
            String roleStr = getString("guest_role");
            JSONObject object = new JSONObject(roleStr);
            return GuestRole.fromData(new JsonResponseData(object), false);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            return null;
        }

    }

    private boolean isAnonymousOrg() {
        return mObjectId != null && mObjectId.startsWith("AN_");
    }

    /**
     * Get org domain.
     *
     * @return the domain of the org
     */
    public String getOrgDomain() {
        // Cached only once non-empty; an empty org domain is re-read on each call.
        if (TextUtils.isEmpty(cachedDomain.get())) {
            cachedDomain.set(getString("org_domain"));
        }
        return cachedDomain.get();
    }

    /**
     * Get org url.
     *
     * @return the url of the org
     */
    public String getOrgUrl() {
        final String host = getOrgDomain();
        // Same URL shape as AccountEntity.getSquareLogoUrl, but built on the org domain instead of
        // the account domain.
        final String squareImage = getSquareLogo();
        if (!TextUtils.isEmpty(host) && !TextUtils.isEmpty(squareImage)) {
            return String.format("https://%s/%s", host, squareImage);
        }
        return null;
    }

    public String getName() {
        return getString("name");
    }

    /**
     * Gets the display brand name.
     *
     * @return the display brand name
     */
    public final String getDisplayBrandName() {
        String brandName = getBrandNameOrg();
        // Falls back to the org name when no brand name is configured.
        return TextUtils.isEmpty(brandName) ? getName() : brandName;
    }

    /**
     * Get brand name.
     *
     * @return the brand name
     */
    public final String getBrandNameOrg() {
        return featureFlags.getString("OrgConfig_BrandName");
    }

    public final boolean isWelcomeMessageEnabled() {
        return featureFlags.getBoolean("Enable_Welcome_Message", true);
    }

    public final boolean isClientNotificationSettingsEnabled() {
        return featureFlags.getBoolean("Enable_Client_Notification_Settings", true);
    }

    public final String getTimezone() {
        final String timezone = getString("timezone");
        // An empty or missing timezone property falls back to America/Los_Angeles.
        return TextUtils.isEmpty(timezone) ? "America/Los_Angeles" : timezone;
    }

    public final boolean hasPushPrivacy() {
        return internalFlags.getBoolean("has_push_privacy", false);
    }

    /** Whether the org lets its members write a welcome message for the clients they invite. */
    public final boolean canSetWelcomeMessages() {
        return featureFlags.getBoolean("Enable_Welcome_Message", true);
    }

    /** Whether the org lets its members receive e-mail updates. */
    public final boolean canSendEmailNotifications() {
        return featureFlags.getBoolean("Enable_Email_Notification", true);
    }

    /** Whether the org's meetings admit only their invitees (group setting enable_private_meet). */
    public boolean isPrivateMeetingEnabled() {
        String settings = getGroupSettings();
        try {
            return !TextUtils.isEmpty(settings) && new JSONObject(settings).optBoolean("enable_private_meet");
        } catch (JSONException e) {
            return false;
        }
    }

    /** Whether a binder's owner may hand it to another member. */
    public final boolean isMakeOwnerEnabled() {
        return featureFlags.getBoolean("Enable_Make_Owner", true);
    }

    /** Whether teams are in use in the org. */
    public final boolean isTeamEnabled() {
        return featureFlags.getBoolean("Enable_Team", true);
    }

    /** Whether the org's company-wide team may be picked as a whole. */
    public final boolean isCompanyTeamEnabled() {
        return featureFlags.getBoolean("Enable_Company_Team", true);
    }

    /** Whether the org lets its users invite people by phone (SMS). */
    public final boolean isPhoneInviteEnabled() {
        return featureFlags.getBoolean("Enable_SMS_Invite", true);
    }

    public final boolean isSmsInviteEnabled() {
        return isPhoneInviteEnabled();
    }

    /** Whether the org has turned inviting people off. */
    public final boolean isInviteDisabled() {
        return !featureFlags.getBoolean("Enable_Invite", true);
    }

    /** Whether meets show their join link; on unless disable_meet_link is set true. */
    public final boolean isMeetLinkEnabled() {
        return !clientFlags.getBoolean("disable_meet_link", false);
    }

    /** Whether the org lets its users annotate pages and shared screens. */
    public final boolean isAnnotationEnabled() {
        return featureFlags.getBoolean("Enable_Annotation", true);
    }
}
