/*
 * Callbacks a presenter uses to close the tab screen or redraw its tab list.
 */
package com.belrazo.binder.ui.meet

import com.belrazo.binder.common.base.BaseView

interface CoBrowseTabsView : BaseView {

    fun finishView(): Unit

    fun refreshTabs(): Unit

}
