/*
 * Every call returns nothing and reports through its Callback, whose type argument is the result:
 * Void for plain success, or else a String, a GroupMember, an SsoOption, a list of Strings or raw
 * JsonResponseData.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.GroupMember;
import com.belrazo.binder.model.entity.SsoOption;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.List;

/**
 * Sign-in and registration against a portal (domain): logins, verification codes, password
 * reset, SSO options and org lookup. Results arrive through the callbacks.
 */
public interface AuthInteractor {
    /**
     * Both register-with-code calls take the same contact, isPhone flag, passcode and names; the
     * client one adds a qrToken, the internal one a title and invitation_token, and each answers
     * with a String.
     */
    void registerClientUserWithCode(String domain, String phoneNumberOrEmail, boolean isPhone, String passcode, String firstName, String lastName, String qrToken, String verificationCode, Callback<String> callback);
    void registerInternalUserWithCode(String domain, String phoneNumberOrEmail, boolean isPhone, String passcode, String firstName, String lastName, String title, String invitation_token, String verificationCode, Callback<String> callback);
    void contactUs(String domain, String email, String reason, String description, Callback<Void> callback);
    /**
     * The local verify calls answer with a GroupMember, while their resend counterparts take a
     * qrToken and an int action and answer with nothing.
     */
    void verifyLocalSmsCode(String domain, String userId, String phoneNumber, String verificationCode, Callback<GroupMember> callback);
    void resendLocalVerificationCodeSms(String domain, String userId, String phoneNumber, String qrToken, int action, Callback<Void> callback);
    void verifyLocalEmailCode(String domain, String userId, String email, String verificationCode, Callback<GroupMember> callback);
    void resendLocalEmailCode(String domain, String userId, String email, String qrToken, int action, Callback<Void> callback);
    /**
     * Of the three logins, only loginWithLocal carries a verification code and its type, along
     * with the device id and rememberDevice.
     */
    void loginWithLocal(String email, String phoneNumber, String password, String clientId, String deviceId, boolean rememberDevice, String verificationCode, String verificationCodeType, Callback<Void> callback);
    void loginWithAccessToken(String token, Callback<Void> callback);
    void loginWithOrgId(String clientId, String secret, String orgId, String uniqueId, Callback<Void> callback);
    void resetPasswordWithCode(String domain, String phoneNumberOrEmail, boolean isPhone, String verificationCode, String passcode, Callback<Void> callback);
    void resetPasswordWithToken(String domain, String token, String passcode, Callback<Void> callback);
    void decodeEmailToken(String domain, String token, Callback<GroupMember> callback);
    /**
     * fetchSsoOptions names no domain, unlike retrieveSsoOptions; both answer with an SsoOption,
     * any of whose slots may be null.
     */
    void fetchSsoOptions(Callback<SsoOption> callback);
    void retrieveSsoOptions(String domain, Callback<SsoOption> callback);
    void lookUpOrgsByEmailOrPhone(String domain, String email, String phoneNumber, String verificationCode, String appId, Callback<List<String>> callback);
    void registerWithToken(String domain, String username, String phoneNumber, String passcode, String invitationToken, String firstName, String lastName, String businessTitle, String timeZoneId, Callback<String> callback);
    /**
     * The password rule arrives as raw JsonResponseData rather than a typed entity, so callers
     * read its fields by name.
     */
    void getPasswordRule(String domain, Callback<JsonResponseData> callback);
    void resendGlobalVerificationCode(String domain, String email, String phoneNumber, Callback<Void> callback);
}
