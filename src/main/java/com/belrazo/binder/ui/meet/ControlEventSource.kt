package com.belrazo.binder.ui.meet

import com.belrazo.mxcb.ControlListener

/**
 * Adds and removes ControlListener instances that receive control events.
 */
interface ControlEventSource {
    fun addListener(listener: ControlListener)

    fun removeListener(listener: ControlListener)
}
