/*
 * Reads app configuration through the SDK client obtained at construction. getWebAppId looks the
 * web app ID up in the SDK config for the current session's org and keeps it in an instance map,
 * so later calls skip the lookup. isM0App wraps fetchAppConfig, which sends a READ_APP_CONFIG
 * request and turns a successful reply into an AppConfig. isM0App then passes on only that
 * config's universal flag, and forwards errors with the response's own code and message.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.core.SdkFactory;
import com.belrazo.binder.model.entity.AppConfig;
import com.belrazo.isdk.SdkClient;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AppConfigInteractorImpl implements AppConfigInteractor {
    private SdkClient sdk;
    /**
     * Per-instance cache keyed by config name; getWebAppId is the only method that writes to it.
     */
    private Map<String, Object> configCache;

    public AppConfigInteractorImpl() {
        sdk = SdkFactory.getClient();
        configCache = new HashMap<>();
    }

    private String getCurrentOrgId() {
        SessionManager currentBinder = SessionManager.getInstance();
        // Gives null when no session manager exists, and that null org ID is passed straight into
        // the SDK config lookup.
        return currentBinder != null ? currentBinder.getOrgId() : null;
    }

    @Override
    public String getWebAppId() {
        String webappId = null;
        // containsKey is used rather than a null check, so a lookup that returned null is cached
        // too and later calls return null without asking the SDK again. When sdk is null nothing
        // is cached and null is returned.
        if (configCache.containsKey("webapp_id")) {
            webappId = (String) configCache.get("webapp_id");
        } else if (sdk != null) {
            webappId = sdk.getConfig(getCurrentOrgId(), "", "webapp_id");
            configCache.put("webapp_id", webappId);
        }
        Log.d("AppConfigInteractorImpl", "getWebAppId(), return {}", webappId);

        return webappId;
    }

    @Override
    public void isM0App(String webAppId, final Callback<Boolean> callback) {
        Log.d("AppConfigInteractorImpl", "isM0App(), webAppId={}", webAppId);
        fetchAppConfig(webAppId, new Callback<AppConfig>() {
            @Override
            public void onCompleted(AppConfig config) {
                // fetchAppConfig builds a new AppConfig on every success, so config is not null
                // here.
                Log.d("AppConfigInteractorImpl", "isM0App() onCompleted, resposne={}", config.toString());
                if (callback != null) {
                    // The M0 answer is the config's universal flag; client ID, app ID and name are
                    // dropped.
                    callback.onCompleted(config.isUniversal());
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.w("AppConfigInteractorImpl", "isM0App() onError, errorCode={}, message={}", errorCode, errorMsg);
                if (callback != null) {
                    callback.onError(errorCode, errorMsg);
                }
            }
        });
    }

    public void fetchAppConfig(String webAppId, final Callback<AppConfig> callback) {
        Log.d("AppConfigInteractorImpl", "fetchAppConfig(), webAppId={}", webAppId);
        // getWebAppId quietly returns null without an SDK client, but this method throws
        // synchronously before any request is built.
        if (sdk == null) {
            throw new IllegalStateException("The SDK must not be null");
        }

        // Each call gets a fresh random request ID, and the reply is delivered to the handler
        // below rather than returned.
        JsonRequest req = new JsonRequest("READ_APP_CONFIG");
        req.setRequestId(UUID.randomUUID().toString());
        req.addDataItem("webapp_id", webAppId);

        sdk.sendRequest(req, new SdkClient.ResponseHandler() {
            @Override
            public void onResponse(final JsonResponse response, String url) {
                Log.d("AppConfigInteractorImpl", "fetchAppConfig, response={}", response.toString());
                if (response.isSuccess()) {
                    JsonResponseData data = response.getData();
                    String clientId = data.getString("webapp_client_id");
                    String appId = data.getString("webapp_id");
                    String appName = data.getString("webapp_name");
                    boolean isUniversal = data.getBoolean("is_universal");
                    AppConfig config = new AppConfig(clientId, appId, appName, isUniversal);
                    if (callback != null) {
                        callback.onCompleted(config);
                    }
                } else {
                    // With a null callback, both the success and the failure outcome are dropped
                    // without notice.
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                    }
                }
            }
        });
    }
}
