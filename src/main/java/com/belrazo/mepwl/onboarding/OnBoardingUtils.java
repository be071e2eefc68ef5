package com.belrazo.mepwl.onboarding;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.SsoOption;

/**
 * How a portal signs its users in, from its single sign-on services.
 */
public class OnBoardingUtils {

    /**
     * 0: password only; 1: the employees' SSO offered beside the password; 2: the clients' SSO,
     * employees use the password; 3: SSO only, straight to the identity provider; 4: clients' and
     * employees' SSO. Options that are not valid (not yet fetched) count as none.
     */
    public static int getSsoType(SsoOption option, boolean valid) {
        if (!valid || option == null) {
            return 0;
        }
        boolean employee = !TextUtils.isEmpty(option.getNormalServiceId());
        boolean client = !TextUtils.isEmpty(option.getLocalServiceId());
        if (employee && client) {
            return 4;
        }
        if (client) {
            return 2;
        }
        return employee ? 1 : 0;
    }
}
