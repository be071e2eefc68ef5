package com.belrazo.mepsdk.util;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import com.belrazo.binder.model.entity.SsoOption;
import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.binder.ui.app.AppContext;
import com.belrazo.binder.ui.util.PrefsUtils;
import com.belrazo.sdk.common.impl.InteractorFactory;

/**
 * The SSO option of the app's own portal (the current base domain), published to observers once
 * it has been fetched. Until then the identity providers cached in preferences ("moxo_idps")
 * stand in as the fallback.
 */
public class M1SSOViewModel extends ViewModel {
    private final MutableLiveData<SsoOption> ssoOptionData = new MutableLiveData<>();

    public boolean hasRetrievedSsoOption() {
        return ssoOptionData.getValue() != null;
    }

    public void fetchSsoOption(final Callback<SsoOption> callback) {
        InteractorFactory.getInstance().makeLoginInteractor().fetchSsoOptions(new Callback<SsoOption>() {
            @Override
            public void onCompleted(SsoOption option) {
                ssoOptionData.setValue(option);
                callback.onCompleted(option);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                callback.onError(errorCode, errorMsg);
            }
        });
    }

    public SsoOption getSsoOption() {
        SsoOption option = ssoOptionData.getValue();
        return option != null ? option : new SsoOption();
    }

    public SsoOption getFallbackSsoOption() {
        return SsoOptionUtils.parse((String) PrefsUtils.get(AppContext.getContext(), "moxo_idps", ""));
    }

    public MutableLiveData<SsoOption> getSsoOptionData() {
        return ssoOptionData;
    }
}
