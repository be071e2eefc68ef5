/*
 * Declares what a tab list screen asks of its presenter: the browser tabs, selecting or removing
 * one, and stopping co-browsing.
 */
package com.belrazo.binder.ui.meet

import com.belrazo.binder.common.base.Presenter
import com.belrazo.mxcb.BrowserTab

interface CoBrowseTabsPresenter : Presenter<CoBrowseTabsView, Void> {

    fun getTabs(): List<BrowserTab>

    fun removeTab(tab: BrowserTab): Unit

    fun stopCoBrowse(): Unit

    fun selectTab(tab: BrowserTab): Unit;

}
