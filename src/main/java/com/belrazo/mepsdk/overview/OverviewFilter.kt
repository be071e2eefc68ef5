package com.belrazo.mepsdk.overview

import com.belrazo.binder.model.interactor.GlobalSearchInteractor.SearchResult
import org.greenrobot.eventbus.EventBus

/**
 * Base filter that drops search results which were changed by binder events received
 * through EventBus while registered.
 */
internal abstract class OverviewFilter {
    abstract fun filter(items: List<SearchResult>): List<SearchResult>
    abstract fun reset()

    /**
     * Clears old ids before subscribing, so each registration starts empty; a repeated call does
     * not subscribe twice.
     */
    fun register() {
        reset()
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    fun unregister() {
        reset()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * There is no separator: binderId "b1" with id 23 gives "b123".
     */
    fun toBinderKey(binderId: String, id: Long): String {
        return binderId + id
    }
}
