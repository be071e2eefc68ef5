/*
 * Presenter contract for a co-browse tab strip: it supplies the tab container view, the tab list
 * and the selected tab, and adds tabs or removes them by index.
 */
package com.belrazo.binder.ui.meet

import android.view.View
import com.belrazo.binder.common.base.Presenter
import com.belrazo.binder.model.entity.CoBrowseTab

interface CobrowsePresenter : Presenter<CobrowseView, Void> {
    fun getTabContainer(): View

    fun getTabs(): List<CoBrowseTab>

    fun getSelectedTab(): CoBrowseTab

    fun isEmpty(): Boolean

    fun addTab(tab: CoBrowseTab)

    fun removeTabAt(index: Int)
}
