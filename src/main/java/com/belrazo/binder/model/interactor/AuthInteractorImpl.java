/*
 * Wraps account tasks (registration, login, password reset, verification codes, SSO options,
 * organization lookup, password rules, contact messages) as JSON requests sent through one shared
 * SdkClient, and turns each reply into a call on the caller's Callback. Each public method builds
 * a request of a fixed type, gives it a fresh random UUID request id, adds data items, and adds a
 * "domain" param when a non-empty domain is given. It then hands a ResponseHandler to sendRequest,
 * so results reach the caller only through onCompleted or onError and no method returns a value.
 * Registration with a code and password reset each share a private builder. The three login
 * methods share the optional loginCallback field, which can take over completion of a successful
 * login.
 */
package com.belrazo.binder.model.interactor;

import android.text.TextUtils;
import android.util.ArrayMap;

import com.belrazo.binder.core.SdkFactory;
import com.belrazo.binder.core.util.CollectionUtils;
import com.belrazo.binder.model.entity.GroupMember;
import com.belrazo.binder.model.entity.SsoOption;
import com.belrazo.isdk.SdkClient;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

/**
 * Default implementation of {@link AuthInteractor}.
 */
public class AuthInteractorImpl implements AuthInteractor {

    /**
     * Tag passed to every Log call in this class.
     */
    private final static String logTag = "q0";

    /**
     * Taken from SdkFactory in both constructors and used by every method to send its request;
     * some methods throw IllegalStateException up front when it is null.
     */
    private final SdkClient sdk;

    // when set, receives the caller's callback after a successful login instead of completing it directly
    private Callback<Callback<Void>> loginCallback = null;

    /**
     * Leaves loginCallback null, so a successful login completes the caller's callback directly
     * with null.
     */
    public AuthInteractorImpl() {
        sdk = SdkFactory.getClient();
    }

    /**
     * With a non-null callback, a successful login hands the caller's Callback<Void> to it instead
     * of completing it here, so that callback decides when or whether the caller hears of success;
     * errors still go straight to the caller.
     */
    public AuthInteractorImpl(Callback<Callback<Void>> callback) {
        this.loginCallback = callback;
        this.sdk = SdkFactory.getClient();
    }

    /**
     * Builds and sends REGISTER_LOCAL_USER_WITH_QR_TOKEN for both code-based registration methods.
     * The caller's extra pairs are added as data first, then the phone or email key, passcode and
     * both names. On success the callback receives the "access_token" string from the response
     * data, or null when the response carries no data; on failure it receives the error code and
     * message. A null callback means the response is only logged.
     */
    private void registerWithCodeInternal(String domain, ArrayMap<String, Object> pairs, String phoneNumberOrEmail, boolean isPhone, String passcode, String firstName, String lastName, String verificationCode, Callback<String> callback) {
        JsonRequest request = new JsonRequest("REGISTER_LOCAL_USER_WITH_QR_TOKEN");
        request.setRequestId(UUID.randomUUID().toString());
        for (String key : pairs.keySet()) {
            request.addDataItem(key, pairs.get(key));
        }
        if (isPhone)
            request.addDataItem("phone_number", phoneNumberOrEmail);
        else
            request.addDataItem("email", phoneNumberOrEmail);
        request.addDataItem("passcode", passcode);
        request.addDataItem("first_name", firstName);
        request.addDataItem("last_name", lastName);
        // A null or empty verification code leaves the key out entirely rather than sending an
        // empty value.
        if (!TextUtils.isEmpty(verificationCode)) {
            request.addDataItem("verification_code", verificationCode);
        }
        // The domain travels as a request param, not a data item, here and in every other method
        // that takes one; an empty domain adds nothing.
        if (!TextUtils.isEmpty(domain)) {
            request.addParam("domain", domain);
        }

        Log.d(logTag, "registerWithCodeInternal()");
        sdk.sendRequest(request, (resp, context) -> {
            Log.d(logTag, "registerWithCodeInternal(), response={}", resp.getType());
            if (callback != null) {
                // The error branch is checked first, so onCompleted is reached only for a
                // successful response.
                if (!resp.isSuccess()) {
                    callback.onError(resp.getErrorCode(), resp.getErrorMessage());
                } else {
                    String accessToken = null;
                    JsonResponseData data = resp.getData();
                    if(data != null) {
                        accessToken = data.getString("access_token");
                    }
                    callback.onCompleted(accessToken);
                }
            }
        });
    }

    /**
     * Sends RESET_PASSWORD for both reset methods: every entry of detail becomes a data item that
     * identifies the account, then the new passcode is added. Success completes the callback with
     * null; failure forwards the error code and message; a null callback means nothing is
     * reported.
     */
    private void resetPasswordInternal(String domain, Map<String, String> detail, String passcode, Callback<Void> callback) {
        JsonRequest resetPasswordRequest = new JsonRequest("RESET_PASSWORD");
        resetPasswordRequest.setRequestId(UUID.randomUUID().toString());
        for (String key : detail.keySet()) {
            resetPasswordRequest.addDataItem(key, detail.get(key));
        }
        // The value is sent under the key "password", whereas the registration requests send it as
        // "passcode".
        resetPasswordRequest.addDataItem("password", passcode);
        if (!TextUtils.isEmpty(domain)) {
            resetPasswordRequest.addParam("domain", domain);
        }

        Log.d(logTag, "resetPassword()");
        sdk.sendRequest(resetPasswordRequest, new SdkClient.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse resp, String requestId) {
                Log.d(logTag, "resetPassword(), resp={}", resp.toString());
                if (callback != null) {
                    if (resp.isSuccess()) {
                        callback.onCompleted(null);
                    } else {
                        callback.onError(resp.getErrorCode(), resp.getErrorMessage());
                    }
                }
            }
        });
    }

    /**
     * Registers an external user: marks is_internal_user false and no_relation_board true, and
     * always adds qr_token, even when it is null. The callback gets the access token as described
     * for registerWithCodeInternal.
     */
    @Override
    public void registerClientUserWithCode(String domain, String phoneNumberOrEmail, boolean isPhone, String passcode, String firstName, String lastName, String qrToken, String verificationCode, Callback<String> callback) {
        Log.d(logTag, "registerClientUserWithCode()");
        ArrayMap<String, Object> pairs = new ArrayMap<>();
        pairs.put("is_internal_user", false);
        pairs.put("no_relation_board", true);
        pairs.put("qr_token", qrToken);
        registerWithCodeInternal(domain, pairs, phoneNumberOrEmail, isPhone, passcode, firstName, lastName, verificationCode, callback);
    }

    /**
     * Registers an internal user: is_internal_user true, no_relation_board false, title only when
     * non-empty, and invitation_token always added even when null. The shared builder then adds
     * identity, passcode, names and the optional verification code.
     */
    @Override
    public void registerInternalUserWithCode(String domain, String phoneNumberOrEmail, boolean isPhone, String passcode, String firstName, String lastName, String title, String invitation_token, String verificationCode, Callback<String> callback) {
        Log.d(logTag, "registerInternalUserWithCode()");
        ArrayMap<String, Object> pairs = new ArrayMap<>();
        pairs.put("is_internal_user", true);
        pairs.put("no_relation_board", false);
        if (!TextUtils.isEmpty(title))
            pairs.put("title", title);
        pairs.put("invitation_token", invitation_token);
        registerWithCodeInternal(domain, pairs, phoneNumberOrEmail, isPhone, passcode, firstName, lastName, verificationCode, callback);
    }

    @Override
    public void contactUs(String domain, String email, String reason, String description, final Callback<Void> callback) {
        Log.d(logTag, "contactUs(), domain={}, email={}, name={}, message={}", domain, email, reason, description);
        JsonRequest contactReq = new JsonRequest("CONTACT_US");
        contactReq.setRequestId(UUID.randomUUID().toString());
        contactReq.addDataItem("email", email);
        contactReq.addDataItem("name", reason);
        contactReq.addDataItem("message", description);
        if(!TextUtils.isEmpty(domain)) {
            contactReq.addParam("domain", domain);
        }
        sdk.sendRequest(contactReq, new SdkClient.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse resp, String requestId) {
                Log.d(logTag, "contactUs(), response={}", resp.toString());
                if (resp.getType() == JsonResponse.Type.SUCCESS) {
                    if (callback != null)
                        callback.onCompleted(null);
                } else {
                    // The warning is logged only when a callback exists; with a null callback a
                    // failure leaves just the debug line above.
                    if (callback != null) {
                        Log.w(logTag, "contactUs(), errorCode={}, description={}", resp.getErrorCode(), resp.getErrorMessage());
                        callback.onError(resp.getErrorCode(), resp.getErrorMessage());
                    }
                }
            }
        });
    }

    /**
     * Sends VERIFY_LOCAL_SMS_CODE with user_id, phone_number and verification_code, each only when
     * non-empty. On success the callback receives a GroupMember built from "group_id" and
     * "group_user_id", or null when data is missing or either value is empty; verifyLocalEmailCode
     * and decodeEmailToken turn their replies into a result the same way.
     */
    @Override
    public void verifyLocalSmsCode(String domain, String userId, String phoneNumber, String verificationCode, Callback<GroupMember> callback) {
        JsonRequest request = new JsonRequest("VERIFY_LOCAL_SMS_CODE");
        request.setRequestId(UUID.randomUUID().toString());
        if (!TextUtils.isEmpty(userId)) {
            request.addDataItem("user_id", userId);
        }
        if (!TextUtils.isEmpty(phoneNumber)) {
            request.addDataItem("phone_number", phoneNumber);
        }
        if (!TextUtils.isEmpty(verificationCode)) {
            request.addDataItem("verification_code", verificationCode);
        }
        if (!TextUtils.isEmpty(domain)) {
            request.addParam("domain", domain);
        }

        Log.d(logTag, "verifyLocalSmsCode: req={}", request);
        sdk.sendRequest(request, new SdkClient.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse resp, String requestId) {
                Log.d(logTag, "verifyLocalSmsCode: response={}", resp);
                // A null callback ends the handler after logging, so neither branch below runs.
                if (callback == null) {
                    return;
                }
                if (resp.isSuccess()) {
                    GroupMember groupMember = null;
                    JsonResponseData data = resp.getData();
                    if (data != null) {
                        String groupId = data.getString("group_id");
                        String groupUserId = data.getString("group_user_id");
                        // Both ids are needed; for example group_id "g1" with an empty
                        // group_user_id completes the callback with null rather than a half-filled
                        // member.
                        if (!TextUtils.isEmpty(groupId) && !TextUtils.isEmpty(groupUserId)) {
                            groupMember = new GroupMember(groupId, groupUserId);
                        }
                    }
                    callback.onCompleted(groupMember);
                } else {
                    callback.onError(resp.getErrorCode(), resp.getErrorMessage());
                }
            }
        });

    }

    /**
     * Sends RESEND_LOCAL_VERIFICATION_CODE_SMS. The int action is mapped to a string key and each
     * identifier is added only when non-empty. Success completes with null and failure forwards
     * the error code and message.
     */
    @Override
    public void resendLocalVerificationCodeSms(String domain, String userId, String phoneNumber, String qrToken, int action, Callback<Void> callback) {
        JsonRequest request = new JsonRequest("RESEND_LOCAL_VERIFICATION_CODE_SMS");
        request.setRequestId(UUID.randomUUID().toString());

        String actionStr = null;
        // Only 1, 2 and 3 map to a value: 1 gives "register", 2 "reset_password", 3 "login". Any
        // other number, such as 0 or 4, leaves actionStr null, so no "action" item is sent.
        if (action == 1) {
            actionStr = "register";
        } else if (action == 2) {
            actionStr = "reset_password";
        } else if (action == 3) {
            actionStr = "login";
        }
        if (!TextUtils.isEmpty(actionStr)) {
            request.addDataItem("action", actionStr);
        }

        if (!TextUtils.isEmpty(userId)) {
            request.addDataItem("user_id", userId);
        }
        if (!TextUtils.isEmpty(phoneNumber)) {
            request.addDataItem("phone_number", phoneNumber);
        }
        if (!TextUtils.isEmpty(qrToken)) {
            request.addDataItem("qr_token", qrToken);
        }
        if (!TextUtils.isEmpty(domain)) {
            request.addParam("domain", domain);
        }

        Log.d(logTag, "sendLocalSmsCode: req={}", request);
        sdk.sendRequest(request, new SdkClient.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse resp, String requestId) {
                Log.d(logTag, "sendLocalSmsCode: response={}", resp);
                if (resp.getType() == JsonResponse.Type.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(resp.getErrorCode(), resp.getErrorMessage());
                    }
                }
            }
        });
    }

    /**
     * Email counterpart of verifyLocalSmsCode: same optional items with "email" in place of
     * "phone_number", and the same GroupMember rule for the result. It throws before building
     * anything when the client is null.
     */
    @Override
    public void verifyLocalEmailCode(String domain, String userId, String email, String verificationCode, Callback<GroupMember> callback) {
        if (sdk == null) {
            throw new IllegalStateException("The SDK must not be null");
        }
        JsonRequest request = new JsonRequest("VERIFY_LOCAL_EMAIL_CODE");
        request.setRequestId(UUID.randomUUID().toString());
        if (!TextUtils.isEmpty(userId)) {
            request.addDataItem("user_id", userId);
        }
        if (!TextUtils.isEmpty(email)) {
            request.addDataItem("email", email);
        }
        if (!TextUtils.isEmpty(verificationCode)) {
            request.addDataItem("verification_code", verificationCode);
        }
        if (!TextUtils.isEmpty(domain)) {
            request.addParam("domain", domain);
        }

        Log.d(logTag, "verifyLocalEmailCode: req={}", request);
        sdk.sendRequest(request, new SdkClient.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse resp, String requestId) {
                Log.d(logTag, "verifyLocalEmailCode: response={}", resp);
                if (callback == null) {
                    return;
                }
                if (resp.isSuccess()) {
                    GroupMember groupMember = null;
                    JsonResponseData data = resp.getData();
                    if (data != null) {
                        String groupId = data.getString("group_id");
                        String groupUserId = data.getString("group_user_id");
                        if (!TextUtils.isEmpty(groupId) && !TextUtils.isEmpty(groupUserId)) {
                            groupMember = new GroupMember(groupId, groupUserId);
                        }
                    }
                    callback.onCompleted(groupMember);
                } else {
                    callback.onError(resp.getErrorCode(), resp.getErrorMessage());
                }
            }
        });
    }

    /**
     * Email counterpart of resendLocalVerificationCodeSms, sending
     * RESEND_LOCAL_VERIFICATION_CODE_EMAIL with the same 1/2/3 action mapping. It throws before
     * building anything when the client is null.
     */
    @Override
    public void resendLocalEmailCode(String domain, String userId, String email, String qrToken, int action, Callback<Void> callback) {
        if (sdk == null) {
            throw new IllegalStateException("The SDK must not be null");
        }
        JsonRequest request = new JsonRequest("RESEND_LOCAL_VERIFICATION_CODE_EMAIL");
        request.setRequestId(UUID.randomUUID().toString());

        String actionStr = null;
        // Same mapping as the SMS resend: 1 register, 2 reset_password, 3 login, and no "action"
        // item for any other value.
        if (action == 1) {
            actionStr = "register";
        } else if (action == 2) {
            actionStr = "reset_password";
        } else if (action == 3) {
            actionStr = "login";
        }
        if (!TextUtils.isEmpty(actionStr)) {
            request.addDataItem("action", actionStr);
        }

        if (!TextUtils.isEmpty(userId)) {
            request.addDataItem("user_id", userId);
        }
        if (!TextUtils.isEmpty(email)) {
            request.addDataItem("email", email);
        }
        if (!TextUtils.isEmpty(qrToken)) {
            request.addDataItem("qr_token", qrToken);
        }
        if (!TextUtils.isEmpty(domain)) {
            request.addParam("domain", domain);
        }
        Log.d(logTag, "sendLocalEmailCode: req={}", request);
        sdk.sendRequest(request, new SdkClient.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse resp, String requestId) {
                Log.d(logTag, "sendLocalEmailCode: response={}", resp);
                if (resp.getType() == JsonResponse.Type.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(resp.getErrorCode(), resp.getErrorMessage());
                    }
                }
            }
        });
    }

    /**
     * Sends LOGIN with type local_user. Email and phone number are each added only when non-empty,
     * so both may be sent together, while password is always added. Success goes through
     * loginCallback when one is set; failure forwards the error to the callback, with a special
     * case for error 2087.
     */
    @Override
    public void loginWithLocal(String email, String phoneNumber, String password, String clientId, String deviceId, boolean rememberDevice, String verificationCode, String verificationCodeType, Callback<Void> callback) {
        JsonRequest loginRequest = new JsonRequest("LOGIN");
        loginRequest.setRequestId(UUID.randomUUID().toString());
        loginRequest.addDataItem("type", "local_user");
        if (!TextUtils.isEmpty(email)) {
            loginRequest.addDataItem("email", email);
        }
        if (!TextUtils.isEmpty(phoneNumber)) {
            loginRequest.addDataItem("phone_number", phoneNumber);
        }
        loginRequest.addDataItem("password", password);
        if (!TextUtils.isEmpty(clientId)) {
            loginRequest.addDataItem("client_id", clientId);
        }
        if (!TextUtils.isEmpty(deviceId)) {
            loginRequest.addDataItem("device_id", deviceId);
        }

        // Only true is sent; false leaves the key out rather than sending remember_device=false.
        if (rememberDevice)
            loginRequest.addDataItem("remember_device", rememberDevice);

        // The type goes with a non-empty code even when the type itself is null or empty, and is
        // never sent without a code.
        if (!TextUtils.isEmpty(verificationCode)) {
            loginRequest.addDataItem("verification_code", verificationCode);
            loginRequest.addDataItem("verification_code_type", verificationCodeType);
        }

        Log.d(logTag, "loginWithLocal()");
        sdk.sendRequest(loginRequest, new SdkClient.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse resp, String requestId) {
                Log.d(logTag, "loginWithLocal(), response={}", resp);
                // When loginCallback is set it receives the caller's callback, which may be null,
                // and this method does not complete that callback itself; otherwise the callback
                // is completed with null.
                if (resp.getType() == JsonResponse.Type.SUCCESS) {
                    if (loginCallback != null)
                        loginCallback.onCompleted(callback);
                    else {
                        if (callback != null)
                            callback.onCompleted(null);
                    }

                } else {
                    if (callback != null) {
                        // for this error the detail data is passed on instead of the description
                        if (resp.getErrorCode() == 2087) {
                            // If the response has no detail, the error text passed on is an empty
                            // string, so a caller reading it for code 2087 must handle "".
                            JsonResponseData responseData = resp.getDetail();
                            String extStr = (responseData != null) ? responseData.toString() : "";
                            callback.onError(resp.getErrorCode(), extStr);
                        } else {
                            callback.onError(resp.getErrorCode(), resp.getErrorMessage());
                        }
                    }
                }
            }
        });
    }

    /**
     * Sends LOGIN with type token and the given token, with no domain param. It throws before
     * building anything when the client is null. Success and failure are routed exactly as in
     * loginWithLocal, without the 2087 special case.
     */
    @Override
    public void loginWithAccessToken(String token, Callback<Void> callback) {
        if (sdk == null) {
            throw new IllegalStateException("The SDK must not be null");
        }
        final JsonRequest loginRequest = new JsonRequest("LOGIN");
        loginRequest.setRequestId(UUID.randomUUID().toString());
        loginRequest.addDataItem("type", "token");
        loginRequest.addDataItem("token", token);

        sdk.sendRequest(loginRequest, new SdkClient.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse resp, String requestId) {
                Log.d(logTag, "loginWithAccessToken(), response={}", resp);
                if (resp.getType() == JsonResponse.Type.SUCCESS) {
                    if (loginCallback != null) {
                        loginCallback.onCompleted(callback);
                    } else {
                        if (callback != null)
                            callback.onCompleted(null);
                    }
                } else {
                    if (callback != null)
                        callback.onError(resp.getErrorCode(), resp.getErrorMessage());
                }
            }
        });
    }

    /**
     * Sends LOGIN with type client. client_id, secret and unique_id are always added, and org_id
     * only when non-empty. It throws when the client is null, and routes the result like the other
     * login methods.
     */
    @Override
    public void loginWithOrgId(String clientId, String secret, String orgId, String uniqueId, final Callback<Void> callback) {
        Log.d(logTag, "loginWithOrgId() called ");
        if (sdk == null) {
            throw new IllegalStateException("The SDK must not be null");
        }
        final JsonRequest loginRequest = new JsonRequest("LOGIN");
        loginRequest.setRequestId(UUID.randomUUID().toString());
        loginRequest.addDataItem("type", "client");
        loginRequest.addDataItem("client_id", clientId);
        loginRequest.addDataItem("secret", secret);
        loginRequest.addDataItem("unique_id", uniqueId);
        // org_id is sent only when StringUtils.isEmpty(orgId) returns false.
        if (!StringUtils.isEmpty(orgId))
            loginRequest.addDataItem("org_id", orgId);

        sdk.sendRequest(loginRequest, new SdkClient.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse resp, String requestId) {
                Log.d(logTag, "loginWithOrgId(), response={}", resp);
                if (resp.getType() == JsonResponse.Type.SUCCESS) {
                    if (loginCallback != null) {
                        loginCallback.onCompleted(callback);
                    } else {
                        if (callback != null)
                            callback.onCompleted(null);
                    }
                } else {
                    if (callback != null)
                        callback.onError(resp.getErrorCode(), resp.getErrorMessage());
                }
            }
        });
    }

    /**
     * Identifies the account by one key chosen by isPhone plus the code; for example isPhone=true
     * with "5551234" and code "9999" produces detail {phone_number=5551234,
     * verification_code=9999}, to which the builder adds the password.
     */
    @Override
    public void resetPasswordWithCode(String domain, String phoneNumberOrEmail, boolean isPhone, String verificationCode, String passcode, Callback<Void> callback) {
        Map<String, String> detail = new ArrayMap<>(2);
        detail.put((isPhone ? "phone_number" : "email"), phoneNumberOrEmail);
        detail.put("verification_code", verificationCode);
        resetPasswordInternal(domain, detail, passcode, callback);
    }

    /**
     * Identifies the account by the token alone; the token is put into detail even when null, so
     * it is always sent as a data item.
     */
    @Override
    public void resetPasswordWithToken(String domain, String token, String passcode, Callback<Void> callback) {
        Map<String, String> detail = new ArrayMap<>(2);
        detail.put("token", token);
        resetPasswordInternal(domain, detail, passcode, callback);
    }

    /**
     * Sends DECODE_TOKEN with token_type fixed to "email_verification_token". The token is always
     * added and the domain only when non-empty. The result follows the same GroupMember rule as
     * verifyLocalSmsCode: a member only when both ids come back non-empty, else null.
     */
    @Override
    public void decodeEmailToken(String domain, String token, Callback<GroupMember> callback) {
        final JsonRequest decodeTokenReq = new JsonRequest("DECODE_TOKEN");
        decodeTokenReq.setRequestId(UUID.randomUUID().toString());
        if (!TextUtils.isEmpty(domain)) {
            decodeTokenReq.addParam("domain", domain);
        }
        decodeTokenReq.addDataItem("token", token);
        decodeTokenReq.addDataItem("token_type", "email_verification_token");

        Log.d(logTag, "decodeEmailToken(), req={}", decodeTokenReq);
        sdk.sendRequest(decodeTokenReq, new SdkClient.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse resp, String requestId) {
                Log.d(logTag, "decodeEmailToken(), response={}", resp.toString());
                if (callback == null) {
                    return;
                }
                if (resp.isSuccess()) {
                    GroupMember groupMember = null;
                    JsonResponseData data = resp.getData();
                    if (data != null) {
                        String groupId = data.getString("group_id");
                        String groupUserId = data.getString("group_user_id");
                        if (!TextUtils.isEmpty(groupId) && !TextUtils.isEmpty(groupUserId)) {
                            groupMember = new GroupMember(groupId, groupUserId);
                        }
                    }
                    callback.onCompleted(groupMember);
                } else {
                    callback.onError(resp.getErrorCode(), resp.getErrorMessage());
                }
            }
        });
    }

    /**
     * Passing a null domain makes retrieveSsoOptions send no domain param.
     */
    @Override
    public void fetchSsoOptions(Callback<SsoOption> callback) {
        retrieveSsoOptions(null, callback);
    }

    /**
     * Sends READ_SSO_OPTIONS and reduces the "idps" list to at most one normal and one local
     * identity provider, each as a name and id pair. A success with no data or an empty list
     * completes with an empty SsoOption; failure forwards the error code and message.
     */
    @Override
    public void retrieveSsoOptions(String domain, Callback<SsoOption> callback) {
        Log.d(logTag, "retrieveSsoOptions: domain={}", domain);
        final JsonRequest readServiceOptionsRequest = new JsonRequest("READ_SSO_OPTIONS");
        readServiceOptionsRequest.setRequestId(UUID.randomUUID().toString());
        if (!TextUtils.isEmpty(domain)) {
            readServiceOptionsRequest.addParam("domain", domain);
        }
        Log.d(logTag, "retrieveSsoOptions, req={}", readServiceOptionsRequest);
        sdk.sendRequest(readServiceOptionsRequest, new SdkClient.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse resp, String requestId) {
                Log.d(logTag, "retrieveSsoOptions, resp={}", resp.toString());
                // The null-callback check sits inside the success branch; the failure branch
                // checks it again on its own.
                if (resp.isSuccess()) {
                    if (callback == null) {
                        return;
                    }
                    JsonResponseData data = resp.getData();
                    if (data == null) {
                        callback.onCompleted(new SsoOption());
                        return;
                    }
                    List<JsonResponseData> idpListArray = data.getList("idps");
                    if (CollectionUtils.isEmpty(idpListArray)) {
                        callback.onCompleted(new SsoOption());
                        return;
                    }

                    String normalServiceName = null;
                    String normalServiceId = null;
                    String localServiceName = null;
                    String localServiceId = null;
                    for (JsonResponseData idpMap : idpListArray) {
                        String idpName = idpMap.getString("idp_name");
                        String idpId = idpMap.getString("idp_id");
                        List<String> idpRole = idpMap.getStringList("idp_roles");
                        // An entry lacking a name, an id or any role is logged and skipped, and
                        // the scan moves on to the next entry.
                        if (TextUtils.isEmpty(idpName)
                                || TextUtils.isEmpty(idpId)
                                || CollectionUtils.isEmpty(idpRole)) {
                            Log.w(logTag, "retrieveSsoOptions, malformed response data ={}", resp.toString());
                            continue;
                        }
                        int roleSize = idpRole.size();
                        int[] roleInt = new int[roleSize];
                        // The first provider seen with each role wins, and later ones with the
                        // same role are ignored. For example, with [A: NORMAL] then [B: NORMAL,
                        // LOCAL], normal becomes A and local becomes B. A single entry holding
                        // both roles fills both pairs, and unknown role strings are only logged.
                        for (int i = 0; i < roleSize; i++) {
                            String role = idpRole.get(i);
                            if ("ROLE_TYPE_NORMAL".equals(role)) {
                                if (TextUtils.isEmpty(normalServiceId)) {
                                    normalServiceName = idpName;
                                    normalServiceId = idpId;
                                }
                            } else if ("ROLE_TYPE_LOCAL".equals(role)) {
                                if (TextUtils.isEmpty(localServiceId)) {
                                    localServiceName = idpName;
                                    localServiceId = idpId;
                                }
                            } else {
                                Log.w(logTag, "retrieveSsoOptions, malformed response data ={}", resp.toString());
                            }
                        }
                        // Stops as soon as both pairs are filled, so later entries are never read
                        // or checked.
                        if (!TextUtils.isEmpty(normalServiceId) && !TextUtils.isEmpty(localServiceId)) {
                            break;
                        }
                    }
                    // Any role not found leaves its name and id null in the resulting SsoOption.
                    callback.onCompleted(new SsoOption(normalServiceName, normalServiceId, localServiceName, localServiceId));
                } else {
                    if (callback != null)
                        callback.onError(resp.getErrorCode(), resp.getErrorMessage());
                }
            }
        });
    }

    /**
     * Sends LOOKUP_ORG_BY_EMAIL_SMS with email, phone number, verification code and app id, each
     * only when non-empty. It throws before building anything when the client is null. On success
     * the callback receives the list of strings from the response; failure forwards the error code
     * and message.
     */
    @Override
    public void lookUpOrgsByEmailOrPhone(String domain, String email, String phoneNumber, String verificationCode, String appId, final Callback<List<String>> callback) {
        if (sdk == null) {
            throw new IllegalStateException("The SDK must not be null");
        }
        final JsonRequest getOrgsRequest = new JsonRequest("LOOKUP_ORG_BY_EMAIL_SMS");
        getOrgsRequest.setRequestId(UUID.randomUUID().toString());
        if (!TextUtils.isEmpty(email)) {
            getOrgsRequest.addDataItem("email", email);
        }
        if (!TextUtils.isEmpty(phoneNumber)) {
            getOrgsRequest.addDataItem("phone_number", phoneNumber);
        }
        if (!TextUtils.isEmpty(verificationCode)) {
            getOrgsRequest.addDataItem("verification_code", verificationCode);
        }
        if (!TextUtils.isEmpty(appId)) {
            getOrgsRequest.addDataItem("app_id", appId);
        }
        if (!TextUtils.isEmpty(domain)) {
            getOrgsRequest.addParam("domain", domain);
        }
        Log.d(logTag, "lookUpOrgsByEmailOrPhoneNumber: req={}", getOrgsRequest);
        sdk.sendRequest(getOrgsRequest, new SdkClient.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse resp, String requestId) {
                Log.d(logTag, "lookUpOrgsByEmailOrPhoneNumber: response={}", resp);
                if (resp.getType() == JsonResponse.Type.SUCCESS) {
                    // The strings are read from the response's own "data" array rather than
                    // through getData.
                    String[] orgs = resp.getStringArray("data");
                    List<String> orgList = new ArrayList<>();
                    // A missing array yields an empty mutable ArrayList. Otherwise Arrays.asList
                    // gives a fixed-size list backed by the array, so a caller that adds or
                    // removes items gets UnsupportedOperationException.
                    if (orgs != null) {
                        orgList = Arrays.asList(orgs);
                    }
                    if (callback != null) {
                        callback.onCompleted(orgList);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(resp.getErrorCode(), resp.getErrorMessage());
                    }
                }
            }
        });
    }

    /**
     * Sends REGISTER. username goes under the "email" key, and phone number, title and invitation
     * token are each added only when non-empty. First name, last name, passcode and timezone are
     * always added. It throws when the client is null. Success yields the "access_token" from the
     * response data, or null when there is no data.
     */
    @Override
    public void registerWithToken(String domain, String username, String phoneNumber, String passcode, String invitationToken, String firstName, String lastName, String businessTitle, String timeZoneId, final Callback<String> callback) {
        if (sdk == null) {
            throw new IllegalStateException("The SDK must not be null");
        }
        final JsonRequest registerReq = new JsonRequest("REGISTER");
        registerReq.setRequestId(UUID.randomUUID().toString());
        if (!TextUtils.isEmpty(domain)) {
            registerReq.addParam("domain", domain);
        }
        if (!TextUtils.isEmpty(username)) {
            registerReq.addDataItem("email", username);
        }
        if (!TextUtils.isEmpty(phoneNumber)) {
            registerReq.addDataItem("phone_number", phoneNumber);
        }
        if (!TextUtils.isEmpty(businessTitle)) {
            registerReq.addDataItem("title", businessTitle);
        }
        if (!TextUtils.isEmpty(invitationToken)) {
            registerReq.addDataItem("invitation_token", invitationToken);
        }
        registerReq.addDataItem("first_name", firstName);
        registerReq.addDataItem("last_name", lastName);
        registerReq.addDataItem("passcode", passcode);
        registerReq.addDataItem("timezone", timeZoneId);
        Log.d(logTag, "registerWithToken()");
        sdk.sendRequest(registerReq, (resp, context) -> {
            Log.d(logTag, "registerWithToken(), resp={}", resp.getType());
            // A null callback returns right after logging, before the response type is looked at.
            if (callback == null) {
                return;
            }
            if (!resp.isSuccess()) {
                callback.onError(resp.getErrorCode(), resp.getErrorMessage());
            } else {
                String accessToken = null;
                JsonResponseData data = resp.getData();
                if (data != null) {
                    accessToken = data.getString("access_token");
                }
                callback.onCompleted(accessToken);
            }
        });
    }

    @Override
    public void getPasswordRule(String domain, final Callback<JsonResponseData> callback) {
        final JsonRequest getPWR = new JsonRequest("GET_PASSWORD_RULE");
        getPWR.setRequestId(UUID.randomUUID().toString());
        if (!TextUtils.isEmpty(domain)) {
            getPWR.addParam("domain", domain);
        }
        sdk.sendRequest(getPWR, new SdkClient.ResponseHandler() {

            @Override
            public void onResponse(JsonResponse resp, String requestId) {
                Log.d(logTag, "getPasswordRule(), response={}", resp);
                if (resp.getType() == JsonResponse.Type.SUCCESS) {
                    // On success the callback receives the "rule" object from the response data,
                    // which is null when there is no data or the data holds no rule.
                    JsonResponseData responseData = resp.getData();
                    JsonResponseData rule = null;
                    if (responseData != null) {
                        rule = responseData.getObject("rule");
                    }
                    if (callback != null)
                        callback.onCompleted(rule);
                } else {
                    if (callback != null)
                        callback.onError(resp.getErrorCode(), resp.getErrorMessage());
                }
            }
        });
    }

    /**
     * Sends RESEND_GLOBAL_VERIFICATION_CODE_EMAIL_SMS with email and phone number, each only when
     * non-empty, so either, both or neither may go out. It throws before building anything when
     * the client is null. Success completes with null and failure forwards the error code and
     * message.
     */
    @Override
    public void resendGlobalVerificationCode(String domain, final String email, final String phoneNumber, final Callback<Void> callback) {
        if (sdk == null) {
            throw new IllegalStateException("The SDK must not be null");
        }
        final JsonRequest request = new JsonRequest("RESEND_GLOBAL_VERIFICATION_CODE_EMAIL_SMS");
        request.setRequestId(UUID.randomUUID().toString());
        if (!TextUtils.isEmpty(email)) {
            request.addDataItem("email", email);
        }
        if (!TextUtils.isEmpty(phoneNumber)) {
            request.addDataItem("phone_number", phoneNumber);
        }
        if (!TextUtils.isEmpty(domain)) {
            request.addParam("domain", domain);
        }

        Log.d(logTag, "fetchGlobalVerificationCode: req={}", request);
        sdk.sendRequest(request, new SdkClient.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse resp, String requestId) {
                Log.d(logTag, "fetchGlobalVerificationCode: response={}", resp);
                if (resp.getType() == JsonResponse.Type.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(resp.getErrorCode(), resp.getErrorMessage());
                    }
                }
            }
        });
    }
}
