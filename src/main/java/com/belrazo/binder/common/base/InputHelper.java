package com.belrazo.binder.common.base;

import com.belrazo.binder.ui.widget.ActionBarView;

/**
 * Sets up an action bar for a screen: its title and buttons.
 */
public interface InputHelper {
    void configure(ActionBarView actionbar);
}
