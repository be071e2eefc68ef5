/*
 * View callbacks for tabs loaded, a tab's selection state changing, and a tab closed at an index.
 */
package com.belrazo.binder.ui.meet

import com.belrazo.binder.common.base.BaseView
import com.belrazo.binder.model.entity.CoBrowseTab

interface CobrowseView : BaseView {
    fun onTabsLoaded()

    fun onTabSelected(tab: CoBrowseTab, selected: Boolean)

    fun onTabClosed(index: Int)
}
