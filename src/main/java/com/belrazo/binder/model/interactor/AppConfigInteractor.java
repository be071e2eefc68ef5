package com.belrazo.binder.model.interactor;

/**
 * Web app configuration lookups; results arrive through Callback.
 */
public interface AppConfigInteractor {
    /**
     * Get the web app ID, cached after the first lookup
     *
     * @return the web app ID
     */
    String getWebAppId();

    /**
     * Check whether the given web app is an M0 app.
     *
     * @param webAppId the webapp ID
     * @param callback the callback for result
     */
    void isM0App(String webAppId, Callback<Boolean> callback);
}
