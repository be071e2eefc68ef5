/*
 * Pairs an integer tab type with an optional value of any kind.
 */
package com.belrazo.binder.ui.meet

class TabInfo(val type: Int, val value: Any?) {

    companion object
}
