/*
 * Produces the current user's QR code for sharing. attach takes the QR token from the user's
 * settings, or fetches the binder id to use instead when the token is empty, and passes it to
 * showQrCode. That method makes sure the scanner module is present, installing it on demand, and
 * then calls isM0App on the web app id. When QR sharing is enabled it builds the payload and
 * renders it through the module. Failures reach the view as install or load errors.
 */
package com.belrazo.mepsdk.profile;

import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.interactor.AppConfigInteractor;
import com.belrazo.binder.model.interactor.AppConfigInteractorImpl;
import com.belrazo.binder.model.interactor.BinderInteractor2;
import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.binder.model.interactor.SessionManager;
import com.belrazo.core.BelrazoCore;
import com.belrazo.isdk.util.TextUtils2;
import com.belrazo.mepsdk.util.QrUtils;
import com.belrazo.spi.module.QRScannerModule;
import com.belrazo.spi.provider.QRScannerProvider;
import com.belrazo.util.Log;

import dynamic.module.loader.ModuleManager;

final class UserQrPresenter implements UserQrContract {
    private static final String TAG = "p0";

    private final BinderInteractor2 interactor = SessionManager.getBinderInteractor();
    private UserQrView view;
    private AppConfigInteractor profileInteractor = new AppConfigInteractorImpl();

    @Override
    public boolean canShareQr() {
        return BelrazoCore.getInstance().getUserManager().getCurrentUser().isQrSharingEnabled();
    }

    /**
     * Install state updates other than INSTALLED report an install error; with no installer and no
     * module the error comes at once.
     */
    private void showQrCode(final String qrCodeToken) {
        final QRScannerModule module = ModuleManager.getModule(QRScannerProvider.class);
        if (ModuleManager.getInstaller() != null && module == null) {
            // The scanner module is installed on demand; retry once it is available
            ModuleManager.getInstaller().installModule("QRScanner", new ModuleManager.InstallListener() {
                @Override
                public void onInstallStateUpdated(ModuleManager.InstallState state) {
                    Log.i(TAG, "onInstallStateUpdated: module={}, state={}", "QRScanner", state);
                    if (state == ModuleManager.InstallState.INSTALLED) {
                        showQrCode(qrCodeToken);
                    } else if (view != null) {
                        view.showInstallError();
                    }
                }
            });
            return;
        }
        if (module == null) {
            if (view != null) {
                view.showInstallError();
            }
            return;
        }

        // The isM0App result goes into the payload, so the code is built only after that answer
        // arrives.
        profileInteractor.isM0App(profileInteractor.getWebAppId(), new Callback<Boolean>() {
            @Override
            public void onCompleted(Boolean isM0App) {
                // With sharing disabled nothing is displayed and no error is reported.
                if (canShareQr()) {
                    try {
                        view.displayQrCode(module.generate(QrUtils.createQrPayload(qrCodeToken, isM0App), 600));
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (view != null) {
                            view.showLoadError();
                        }
                    }
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.w(TAG, "fetchWebAppConfig failed: code={}, msg={}", errorCode, errorMsg);
                if (view != null) {
                    view.showLoadError();
                }
            }
        });
    }

    @Override
    public void attach(final UserQrView view) {
        this.view = view;
        final Member member = interactor.getSettings();
        final String qrCodeToken = member.getQrToken();
        // An empty token falls back to the binder id returned by getBinderId.
        if (TextUtils2.isEmpty(qrCodeToken)) {
            interactor.getBinderId(new Callback<String>() {
                @Override
                public void onCompleted(String s) {
                    showQrCode(s);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.d(TAG, "retrieve t failed: code={}, msg={}", errorCode, errorMsg);
                    // Uses the field, not the parameter, so a view detached before the callback
                    // receives nothing.
                    if (UserQrPresenter.this.view != null) {
                        UserQrPresenter.this.view.showLoadError();
                    }
                }
            });
        } else {
            showQrCode(qrCodeToken);
        }
    }

    @Override
    public void detach() {
        view = null;
    }

    /**
     * Nothing beyond the view reference is released.
     */
    @Override
    public void cleanup() {
        detach();
    }

    /**
     * Both getters read the current session user directly.
     */
    @Override
    public String getUserName() {
        return SessionManager.getBinderInteractor().getSettings().getName();
    }

    @Override
    public String getUserId() {
        return BelrazoCore.getInstance().getUserManager().getCurrentUser().getCurrentUserId();
    }
}
