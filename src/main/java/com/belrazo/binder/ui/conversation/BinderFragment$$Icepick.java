/*
 * Saves and restores BinderFragment's two @State fields, mSelectedTab and mCurrentFragmentTag,
 * through a Bundle, using an Injector.Helper built from this class's name plus a dot. restore does
 * nothing on a null bundle and reads these fields before it calls super, while save calls super
 * first.
 */
package com.belrazo.binder.ui.conversation;

import android.os.Bundle;

import icepick.Injector;

public class BinderFragment$$Icepick<T extends BinderFragment> extends Injector.Object<T> {
    private static final Injector.Helper KEY_HELPER = new Injector.Helper(BinderFragment$$Icepick.class.getName() + ".");

    @Override
    public void restore(T target, Bundle state) {
        if (state == null) {
            return;
        }
        target.mSelectedTab = KEY_HELPER.a(state, "mSelectedTab");
        target.mCurrentFragmentTag = KEY_HELPER.d(state, "mCurrentFragmentTag");

        super.restore(target, state);
    }

    @Override
    public void save(T target, Bundle state) {
        super.save(target, state);
        KEY_HELPER.e(state, "mSelectedTab", target.mSelectedTab);
        KEY_HELPER.h(state, "mCurrentFragmentTag", target.mCurrentFragmentTag);

    }
}
