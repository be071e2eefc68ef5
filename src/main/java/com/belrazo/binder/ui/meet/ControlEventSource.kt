package com.belrazo.binder.ui.meet

import com.belrazo.mxcb.BrowserTab

/**
 * Selects (addListener) and closes (removeListener) a co-browse tab.
 */
interface ControlEventSource {
    fun addListener(listener: BrowserTab)

    fun removeListener(listener: BrowserTab)
}
