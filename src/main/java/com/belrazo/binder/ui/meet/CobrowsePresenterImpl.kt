/*
 * Adapts the meeting's co-browse session to the presenter interface that CobrowseFragment uses.
 * Commands from the view, such as a controller choice or a tool number, go straight to the
 * session. Session callbacks arrive on providerListener and are passed to the attached view, and
 * some are also posted as TabInfo on the default EventBus. attachView sets the view field,
 * detachView clears it, and every callback reads it with a null check. initialize and cleanup
 * register and unregister this object with EventBusHelper.
 */
package com.belrazo.binder.ui.meet

import android.view.View

import com.belrazo.binder.model.entity.CoBrowseTab as SessionRoster
import com.belrazo.binder.ui.util.DisplayNames
import com.belrazo.meetsdk.CompletionCallback
import com.belrazo.meetsdk.CoBrowseSession
import com.belrazo.meetsdk.MeetError

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * {@link CobrowsePresenter} proxy to {@link CoBrowseSession}
 */
internal class CobrowsePresenterImpl(private val provider: CoBrowseSession) : CobrowsePresenter {
    private val contentView: View = provider.contentView
    private var view: CobrowseView? = null
    private val coBrowseAllowed: Boolean = LiveMeetManager.getInstance().isVideoEnabled

    /**
     * Puts the local user first, then hosts, then presenters, then sorts by display name with
     * case-sensitive String.compareTo. Example: a host named "Zed" sorts before a non-host
     * presenter named "Amy", because the host check decides before names are compared.
     */
    private fun compareRosters(sr1: SessionRoster, sr2: SessionRoster): Int {
        if (sr1.isMyself && !sr2.isMyself) {
            return -1
        }
        if (!sr1.isMyself && sr2.isMyself) {
            return 1
        }
        if (sr1.isHost && !sr2.isHost) {
            return -1
        }
        if (!sr1.isHost && sr2.isHost) {
            return 1
        }
        if (sr1.isPresenter && !sr2.isPresenter) {
            return -1
        }
        if (!sr1.isPresenter && sr2.isPresenter) {
            return 1
        }
        val name1 = DisplayNames.getDisplayName(sr1)
        val name2 = DisplayNames.getDisplayName(sr2)
        return name1.compareTo(name2)
    }

    /**
     * Falls back to the meeting presenter when the session's controller id matches no joined
     * participant.
     */
    override fun getSelectedTab(): SessionRoster {
        val id: String = provider.controller
        val tabs = getTabs()
        // look up the selected tab
        for (t in tabs) {
            if (id == t.participantId) {
                return t
            }
        }

        // default to presenter
        return LiveMeetManager.getInstance().presenter
    }

    @Subscribe
    fun onSubscribeEvent(event: EventBusHelper.MeetingEvent) {
        when (event.type) {
            1027 -> {
                val roster = event.meeting
                if (roster?.participantId == provider.controller) {
                    val presenter = LiveMeetManager.getInstance().presenter
                    addTab(presenter)
                }
            }
        }
    }

    /**
     * Returns the video flag that was read once at construction, so later changes to it are not
     * seen.
     */
    override fun isEmpty(): Boolean {
        return coBrowseAllowed
    }

    override fun initialize(`in`: Void?) {
        // registers for event bus
        EventBusHelper.register(this)
    }

    override fun removeTabAt(index: Int) {
        provider.setTool(index, null)
    }

    override fun getTabContainer(): View {
        return contentView
    }

    /**
     * Rebuilt on every call from the manager's participants, keeping only those in the JOINED
     * state.
     */
    override fun getTabs(): List<SessionRoster> {
        // only joined participants, sorted for display
        return LiveMeetManager.getInstance().participants
                .filter { (it as SessionRoster).state == SessionRoster.State.JOINED }
                .map { it as SessionRoster }
            .sortedWith { sr1, sr2 ->
                compareRosters(sr1, sr2)
            }
    }

    override fun addTab(roster: SessionRoster) {
        provider.setController(roster.participantId, null)
    }

    override fun detachView() {
        provider.setListener(null)
        this.view = null
    }

    override fun cleanup() {
        provider.setListener(null)

        // unregisters event bus
        EventBusHelper.unregister(this)
    }

    /**
     * attachView installs this listener, and detachView and cleanup remove it. The view?. calls
     * guard against a callback arriving while no view is attached.
     */
    private val providerListener = object : CoBrowseSession.Listener() {
        override fun onToolChanged(pos: Int) {
            view?.onTabClosed(pos)
        }

        override fun onControllerChanged(rosterId: String) {
            // The selected tab is found again from the controller id the session reports, not from
            // rosterId. It is then posted with code 1 and shown with a notice.
            val tab = getSelectedTab()
            EventBus.getDefault()
                .post(TabInfo(1, tab))
            view?.onTabSelected(tab, true)
        }

        override fun onOpenUrlRequested() {
            view?.onTabsLoaded()
        }

        override fun onEnded() {
            EventBus.getDefault().post(TabInfo(2, null))
        }
    }

    override fun attachView(view: CobrowseView) {
        this.view = view

        provider.setListener(providerListener)

        // update initial data
        this.view?.onTabSelected(getSelectedTab(), false /* no notice */)

        // Runs asynchronously. The current tool is pushed to the view when the session answers,
        // with null reported as 0, and a failure leaves the toolbar unchanged.
        provider.getCurrentTool(object : CompletionCallback<Int> {
            override fun onCompleted(data: Int?) {
                onTabClosed(data ?: 0)
            }

            override fun onFailed(error: MeetError) {
            }

            private fun onTabClosed(index: Int) {
                this@CobrowsePresenterImpl.view?.onTabClosed(index)
            }
        })
    }
}
