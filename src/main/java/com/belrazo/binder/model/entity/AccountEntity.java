/*
 * Wraps an account record and reads its fields from the underlying entity data when first asked.
 * Each value is kept in an atomic holder once a non-empty value comes back. Org-related values go
 * through one OrgEntity, built on first use from the account's org id. readOrgByAccount asks the
 * server for the account's org and, on success, fills the domain, brand name and support email
 * caches before calling back. queryStatus only reports success or the error code and message.
 * Equality and hashing add the domain to the base entity's rules.
 */
package com.belrazo.binder.model.entity;

import android.text.TextUtils;

import com.belrazo.binder.core.SdkFactory;
import com.belrazo.binder.core.util.OrgUtils;
import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.binder.model.interactor.SessionManager;
import com.belrazo.isdk.SdkClient;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

public class AccountEntity extends Entity {
    /**
     * Cached copies of account fields, where null (or -1 for userType) means not read yet. When a
     * read comes back empty, the getter reads the field again on its next call.
     */
    private AtomicReference<String> userId = new AtomicReference<>(null);
    private AtomicReference<String> orgId = new AtomicReference<>(null);
    private AtomicReference<String> domain = new AtomicReference<>(null);
    private AtomicReference<String> supportEmail = new AtomicReference<>(null);
    private AtomicInteger userType = new AtomicInteger(-1);
    private AtomicReference<String> email = new AtomicReference<>(null);
    private AtomicReference<String> phoneNumber = new AtomicReference<>(null);
    private AtomicReference<String> unusedCache = new AtomicReference<>(null);

    /**
     * Created by ensureOrgInfo on first need and then kept, so a later change of the org id does
     * not rebuild it.
     */
    private AtomicReference<OrgEntity> orgInfo = new AtomicReference<>(null);

    private final AtomicLong createdTime = new AtomicLong(-1L);

    /**
     * Unlike the other caches this is a plain field, filled only by getBrandName.
     */
    private String brandName;

    public AccountEntity(final String objectId) {
        super(objectId);
    }

    /**
     * Uses this entity's client and the current org id; the two-argument OrgEntity constructor
     * does not subscribe to group updates.
     */
    private void ensureOrgInfo() {
        if (orgInfo.get() == null) {
            orgInfo.set(new OrgEntity(mSdk, getOrgId()));
        }
    }

    /**
     * With a null callback the outcome is dropped after the caches are filled; on failure nothing
     * is cached.
     */
    private void handleAccountOrgResult(final JsonResponse resp, final Callback<Void> callback) {
        if (resp.isSuccess()) {
            ensureOrgInfo();
            Log.d("AccountEntity", "parseAccountOrg: tags={}", orgInfo.get().getGroupTags());
            getDomain();
            getBrandName();
            getSupportEmail();
            if (callback != null) callback.onCompleted(null);
        } else if (callback != null) {
            callback.onError(resp.getErrorCode(), resp.getErrorMessage());
        }
    }

    private void handleStatusResult(final JsonResponse resp, final Callback<Void> callback) {
        if (resp.isSuccess()) {
            if (callback != null) callback.onCompleted(null);
        } else if (callback != null) {
            callback.onError(resp.getErrorCode(), resp.getErrorMessage());
        }
    }

    /**
     * Gets the org's square logo url.
     *
     * @return square logo url
     */
    public String getSquareLogoUrl() {
        ensureOrgInfo();
        // The host is the account's own domain field, not the org's org_domain; the result is null
        // unless both host and logo path are non-empty.
        final String host = getDomain();
        final String squareImage = orgInfo.get().getSquareLogo();
        if (!TextUtils.isEmpty(host) && !TextUtils.isEmpty(squareImage)) {
            return String.format("https://%s/%s", host, squareImage);
        }
        return null;
    }

    public String getBrandName() {
        ensureOrgInfo();
        if (TextUtils.isEmpty(brandName)) {
            brandName = orgInfo.get().getDisplayBrandName();
        }
        return brandName;
    }

    public int getBrandColor() {
        ensureOrgInfo();
        return orgInfo.get().getBrandColorValue();
    }

    public int getBrandColorDark() {
        ensureOrgInfo();
        return orgInfo.get().getBrandColorDarkValue();
    }

    /**
     * Gets the org's rect logo url.
     *
     * @return rect logo url
     */
    public String getRectLogoUrl() {
        ensureOrgInfo();
        final String host = getDomain();
        final String logoUrl = orgInfo.get().getRectLogo();
        if (!TextUtils.isEmpty(host) && !TextUtils.isEmpty(logoUrl)) {
            // A path that starts with a slash is joined to the host as is, otherwise a slash is
            // inserted, so host and path are always joined by exactly one slash.
            return (logoUrl.startsWith("/")) ?
                    String.format("https://%s%s", host, logoUrl) :
                    String.format("https://%s/%s", host, logoUrl);
        }
        return null;
    }

    /**
     * Gets the created time.
     *
     * @return the created time, -1 maybe not ready
     */
    public long getCreatedTime() {
        // Only a negative value triggers a read, so a stored value below zero is read again on
        // every call.
        if (createdTime.get() < 0) {
            createdTime.set(getLong("created_time"));
        }
        return createdTime.get();
    }

    /**
     * Gets the domain.
     *
     * @return the domain
     */
    public String getDomain() {
        if (TextUtils.isEmpty(domain.get())) {
            domain.set(getString("domain"));
        }
        return domain.get();
    }

    /**
     * 返回创建时间格式化后文本
     */
    public String getCreatedTimeText() {
        // A new formatter is built on each call and uses the default locale and time zone. While
        // the created time is still -1, the text shows one millisecond before the epoch in local
        // time.
        final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                Locale.getDefault());
        final Date date = new Date();
        date.setTime(getCreatedTime());
        return formatter.format(date);
    }

    /**
     * Gets the org label.
     *
     * @return the org label
     */
    public String getOrgLabel() {
        ensureOrgInfo();
        return OrgUtils.getOrgLabel(orgInfo.get());
    }

    /**
     * Gets the email address or phone number.
     *
     * @return email address or phone number
     */
    public String getContactAddress() {
        final String contactAddress = getEmail();
        // Email wins; the phone number is returned only when the email is null or empty.
        return TextUtils.isEmpty(contactAddress) ? getPhone() : contactAddress;
    }

    /**
     * Gets the phone number.
     *
     * @return phone number
     */
    public String getPhone() {
        if (TextUtils.isEmpty(phoneNumber.get())) {
            phoneNumber.set(getString("phone_number"));
        }
        return phoneNumber.get();
    }

    public long getSessionTimeout() {
        ensureOrgInfo();
        // This is the org feature flag Session_Timeout_Interval read with optLong, so a missing
        // flag gives 0.
        return orgInfo.get().getSessionTimeout();
    }

    /**
     * Gets the status.
     *
     * @return the login status from string
     */
    public AccountEntity.LoginStatus getStatus() {
        final String statusText = getString("status");
        // valueOf needs the exact constant name, so any other non-empty text throws
        // IllegalArgumentException; null or empty text gives null.
        return !TextUtils.isEmpty(statusText) ? AccountEntity.LoginStatus
                .valueOf(statusText) : null;
    }

    public String getSupportEmail() {
        ensureOrgInfo();
        if (TextUtils.isEmpty(supportEmail.get())) {
            supportEmail.set(orgInfo.get().getSupportEmail());
        }
        return supportEmail.get();
    }

    /**
     * Gets the user id.
     *
     * @return the user id
     */
    public String getUserId() {
        if (TextUtils.isEmpty(userId.get())) {
            userId.set(getString("user_id"));
        }
        return userId.get();
    }

    /**
     * Gets the user type.
     *
     * @return the user type
     */
    public int getUserType() {
        if (userType.get() < 0) {
            userType.set(getInt("user_type"));
        }
        return userType.get();
    }

    /** Whether the account's user is of the org's own staff, not a client. */
    public boolean isInternalUser() {
        return isUserTypeZero();
    }

    /**
     * isInternalUser delegates here; user type 0 is the only value that counts, and the -1
     * "unread" marker never does.
     */
    public boolean isUserTypeZero() {
        return getUserType() == 0;
    }

    public boolean hasPushPrivacy() {
        ensureOrgInfo();
        // This is the org internal flag has_push_privacy, false when the flag is missing.
        return orgInfo.get().hasPushPrivacy();
    }

    public void queryStatus(final Callback<Void> callback) {
        Log.d("AccountEntity", "queryStatus: ");
        final JsonRequest req = new JsonRequest("QUERY_ACCOUNT_STATUS");
        // Every request gets a fresh random UUID as its id; handleStatusResult ignores any data in
        // the response.
        req.setRequestId(UUID.randomUUID().toString());
        req.addParam("account_id", getObjectId());
        mSdk.sendRequest(req, new SdkClient.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                handleStatusResult(response, callback);
            }
        });
    }

    public void readOrgByAccount(final Callback<Void> callback) {
        Log.d("AccountEntity", "readGroupObject: ");
        final JsonRequest req = new JsonRequest("READ_ORG_BY_ACCOUNT");
        req.setRequestId(UUID.randomUUID().toString());
        req.addParam("account_id", getObjectId());
        // Goes through the shared core from SdkFactory, while queryStatus uses this entity's
        // mSdk.
        SdkFactory.getClient().sendRequest(req, new SdkClient.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                // On success, handleAccountOrgResult fills the org view and the domain, brand and
                // support email caches before the callback runs.
                handleAccountOrgResult(response, callback);
            }
        });
    }

    public int getBadgeNum() {
        // Read from the stored data on each call and never cached, unlike the other account
        // fields.
        return getInt("badge_num");
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Needs an exact class match, so an instance of a subclass never equals an AccountEntity.
        if (obj == null || AccountEntity.class != obj.getClass()) {
            return false;
        }
        if (!super.equals(obj)) {
            return false;
        }
        final AccountEntity that = (AccountEntity) obj;
        // Comparing domains may trigger the lazy domain read on both objects.
        return Objects.equals(getDomain(), that.getDomain());
    }

    public String getEmail() {
        if (TextUtils.isEmpty(email.get())) {
            email.set(getString("email"));
        }
        return email.get();
    }

    public String getOrgId() {
        if (TextUtils.isEmpty(orgId.get())) {
            orgId.set(getString("org_id"));
        }
        return orgId.get();
    }

    @Override
    public int hashCode() {
        // Hashes the same domain that equals compares, so equal accounts get equal hash codes.
        return Objects.hash(super.hashCode(), getDomain());
    }

    public boolean isMyself() {
        final Member member = SessionManager.getInstance().getCurrentUser();
        // Returns false when there is no session user; otherwise compares the user ids with the
        // null-tolerant TextUtils.equals.
        return member != null && TextUtils.equals(member.getUserId(), getUserId());
    }

    @Override
    public String toString() {
        // Prints only the ids and the formatted created time, so building the text may read
        // created_time from the stored data.
        return new StringBuffer("EntityBase{").append("mId='").append(mId).append('\'')
                .append(", mObjectId='").append(mObjectId).append('\'').append(", createTime='")
                .append(getCreatedTimeText()).append('\'').append('}')
                .toString();
    }

    /**
     * The enum Login status.
     */
    public enum LoginStatus {
        /**
         * Logged in login status.
         */
        LOGGED_IN,
        /**
         * Logged out login status.
         */
        LOGGED_OUT
    }

    /**
     * The type Account info.
     */
    public static class AccountInfo {
        public String domain;
        public String email;
        public String phoneNumber;
        public String userId;
        public String orgId;
        public String statusText;
        public boolean emailVerified;
        public String supportEmail;
        public String brandName;

        @Override
        public String toString() {
            // Prints only domain, email and phone number, leaving out the other fields.
            return "AccountInfo{" +
                    "domain='" + domain + '\'' +
                    ", email='" + email + '\'' +
                    ", phoneNumber='" + phoneNumber + '\'' +
                    '}';
        }
    }

    private Object extraData;

    /** What a flow hands on with the account (a link to open once it is current); null for none. */
    public void setExtraData(Object data) {
        // Replaces any earlier value, and null clears it.
        extraData = data;
    }
}
