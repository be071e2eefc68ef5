package com.belrazo.mepsdk.util;

import android.arch.lifecycle.ViewModel;

import com.belrazo.binder.model.entity.OrgEntity;
import com.belrazo.binder.model.entity.SsoOption;
import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.core.BelrazoCore;
import com.belrazo.sdk.common.impl.InteractorFactory;

/**
 * The single sign-on services of a portal named by its domain, and the org that serves it: the
 * login page and the pre-join screens build the identity provider's URL from both.
 */
public class SSOViewModel extends ViewModel {
    private SsoOption ssoOption;
    private String orgId;

    /** The portal's SSO option, with its org id fetched first; the callback gets the option. */
    public void fetchSsoOption(final String domain, final Callback<SsoOption> callback) {
        BelrazoCore.getInstance().getOrgManager().fetchOrg("https://" + domain, new Callback<OrgEntity>() {
            @Override
            public void onCompleted(OrgEntity org) {
                orgId = org != null ? org.getGroupId() : null;
                InteractorFactory.getInstance().makeLoginInteractor().retrieveSsoOptions(domain, new Callback<SsoOption>() {
                    @Override
                    public void onCompleted(SsoOption option) {
                        ssoOption = option;
                        callback.onCompleted(option);
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        callback.onError(errorCode, errorMsg);
                    }
                });
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                callback.onError(errorCode, errorMsg);
            }
        });
    }

    /** The last option fetched, or an empty one (no SSO) before any. */
    public SsoOption getSsoOption() {
        return ssoOption != null ? ssoOption : new SsoOption();
    }

    public String getOrgId() {
        return orgId;
    }
}
