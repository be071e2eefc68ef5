/*
 * Connects the tabs screen with the co-browse session. It reads and filters tabs from the session,
 * applies select and remove actions, and asks the meet manager to quit co-browsing. Between
 * initialize and cleanup it listens on the default EventBus and pushes session changes to the
 * attached view. The view reference is nullable, so every view callback is skipped while no view
 * is attached.
 */
package com.belrazo.binder.ui.meet

import com.belrazo.binder.model.entity.CoBrowseTab as SessionRoster
import com.belrazo.meetsdk.CoBrowseSession
import com.belrazo.meetsdk.CompletionCallback
import com.belrazo.meetsdk.MeetError
import com.belrazo.mxcb.BrowserTab
import com.belrazo.util.Log
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class CoBrowseTabsPresenterImpl(private val provider: CoBrowseSession) : CoBrowseTabsPresenter {

    companion object {
        private val TAG = CoBrowseTabsPresenterImpl::class.java.simpleName;
    }

    private var view: CoBrowseTabsView? = null

    override fun initialize(param: Void?) {
        EventBus.getDefault().register(this)
    }

    override fun getTabs(): List<BrowserTab> {
        val tabs: List<BrowserTab> = provider.tabs
        // A new list is built on each call, keeping session order and dropping hidden tabs; for
        // example, session tabs [A, hidden B, C] yield [A, C], and an empty session yields an
        // empty list.
        val realTabs: MutableList<BrowserTab> = ArrayList();
        for (tab: BrowserTab in tabs) {
            if (!tab.isHidden()) {
                realTabs.add(tab);
            }
        }
        return realTabs
    }

    override fun removeTab(tab: BrowserTab) {
        provider.removeTab(tab);
        // The view holds a filtered copy that does not track the session, so it is refreshed right
        // after the removal.
        view?.refreshTabs()
    }

    override fun stopCoBrowse() {
        // Progress stays up until the callback, and both branches hide it; neither branch finishes
        // the view, which closes only through finishView from the event handlers below.
        view?.showProgress()
        LiveMeetManager.getInstance().quitCoBrowse(object : CompletionCallback<Void?> {
            override fun onFailed(error: MeetError) {
                Log.d(TAG, "stop co-browse failed, code={}, msg={}", error.getCode(), error.getMessage());
                view?.hideProgress()
            }

            override fun onCompleted(result: Void?) {
                view?.hideProgress()
            }
        });
    }

    override fun attachView(view: CoBrowseTabsView) {
        this.view = view
    }

    override fun selectTab(tab: BrowserTab) {
        provider.selectTab(tab)
        // Choosing a tab closes this screen right after the session switches to it.
        view?.finishView()
    }

    override fun detachView() {
        view = null
    }

    override fun cleanup() {
        EventBus.getDefault().unregister(this)
    }

    @Subscribe
    fun onSubscribeEvent(event: TabInfo) {
        // Event types other than 1 and 2 are ignored.
        when (event.type) {
            // controller changed
            1 -> {
                // The cast assumes type-1 events carry this entity; any other value type throws
                // ClassCastException here.
                val controller: SessionRoster = event.value as SessionRoster
                Log.d(TAG, "controller updated: {}", controller.isMyself)
                // The screen closes when someone else takes control and stays open when control is
                // with the current user.
                if (!controller.isMyself) {
                    view?.finishView()
                }
            }
            // tab list changed
            2 -> {
                Log.d(TAG, "tabs updated")
                view?.refreshTabs()
            }
        }
    }

    @Subscribe
    fun onSubscribeEvent(event: EventBusHelper.QuadEvent) {
        // 529: co-browse session stopped
        if (event.getType() == 529) {
            // Other QuadEvent types pass through without any effect on the view.
            Log.d(TAG, "CoBrowse stopped")
            view?.finishView()
        }
    }
}
