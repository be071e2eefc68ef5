package com.belrazo.binder.ui.util;

import com.belrazo.binder.model.entity.BinderInfo;

/**
 * What the binder's own settings let its members change: nothing while it is read-only (the
 * signed-in user a viewer or no member); with strict set, nothing while it is restricted either.
 */
public class BinderPolicy {
    private final BinderInfo binder;
    private final boolean strict;

    public BinderPolicy(BinderInfo binder, boolean strict) {
        this.binder = binder;
        this.strict = strict;
    }

    public boolean canEdit() {
        return PermissionUtil.canWrite(binder) && !(strict && PermissionUtil.isRestricted(binder));
    }

    public boolean canDelete() {
        return canEdit();
    }
}
