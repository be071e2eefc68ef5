package com.belrazo.binder.common.base;

/**
 * A screen that sets up its host's action bar: the host asks it for the set-up to apply.
 */
public interface ActionBarProvider {
    InputHelper getActionBarConfig(boolean landscape);
}
