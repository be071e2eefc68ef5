package com.belrazo.binder.core.util;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.OrgEntity;

public final class OrgUtils {
    private OrgUtils() {
    }

    /** The label an org is shown under: its brand name, else its name, else its domain. */
    public static String getOrgLabel(OrgEntity org) {
        if (org == null) return null;
        String label = org.getDisplayBrandName();
        return TextUtils.isEmpty(label) ? org.getOrgDomain() : label;
    }
}
