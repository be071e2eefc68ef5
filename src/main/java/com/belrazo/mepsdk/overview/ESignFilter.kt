/*
 * Drops signature-file search results whose board and file pair was recorded from a binder event
 * since the last reset. The subscribed handler fills three key lists, building each key with
 * toBinderKey from the event's binderId and Long payload. filter builds the same key from each
 * result's boardId and fileId. register and unregister in the base class clear the lists, so only
 * events received while registered count.
 */
package com.belrazo.mepsdk.overview

import com.belrazo.binder.common.event.BinderEvent
import com.belrazo.binder.model.entity.SignatureFile
import com.belrazo.binder.model.interactor.GlobalSearchInteractor.SearchResult
import com.belrazo.util.Log
import org.greenrobot.eventbus.Subscribe
import java.util.ArrayList

internal class ESignFilter : OverviewFilter() {
    private val deletedIds = ArrayList<String>()
    private val declinedIds = ArrayList<String>()
    private val completedIds = ArrayList<String>()

    override fun reset() {
        deletedIds.clear()
        completedIds.clear()
        declinedIds.clear()
    }

    override fun filter(items: List<SearchResult>): List<SearchResult> {
        val list = ArrayList<SearchResult>()
        for (item in items) {
            // Every item must hold a SignatureFile, otherwise the cast throws.
            val file = item.entity as SignatureFile
            val binderId = toBinderKey(item.boardId, file.fileId)
            // A key found in any of the three lists hides the item; each lookup is a linear scan.
            if (completedIds.contains(binderId) || declinedIds.contains(binderId)
                    || deletedIds.contains(binderId)) {
                continue
            }
            list.add(item)
        }
        return list
    }

    @Subscribe
    fun onSubscribeEvent(event: BinderEvent) {
        // Event types other than 509, 510 and 511 are ignored; for these three, binderId must be a
        // String and payload a Long, or the cast throws.
        when (event.type) {
            509 -> {
                Log.d(logTag, "ESign deleted: " + event.binderId + " " + event.payload)
                deletedIds.add(toBinderKey(event.binderId as String, event.payload as Long))
            }
            510 -> {
                Log.d(logTag, "ESign declined: " + event.binderId + " " + event.payload)
                declinedIds.add(toBinderKey(event.binderId as String, event.payload as Long))
            }
            511 -> {
                Log.d(logTag, "ESign completed: " + event.binderId + " " + event.payload)
                completedIds.add(toBinderKey(event.binderId as String, event.payload as Long))
            }
            else -> {
            }
        }
    }

    companion object {
        private val logTag = ESignFilter::class.java.simpleName
    }
}
