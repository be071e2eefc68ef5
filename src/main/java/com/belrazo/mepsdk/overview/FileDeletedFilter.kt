/*
 * Hides file search results whose board and file pair arrived in a list of file ids from a binder
 * event. The subscribed handler turns each Long in the payload list into a key with toBinderKey.
 * filter drops any result whose boardId and fileId give the same key and keeps the rest in input
 * order.
 */
package com.belrazo.mepsdk.overview

import com.belrazo.binder.common.event.BinderEvent
import com.belrazo.binder.model.entity.File2
import com.belrazo.binder.model.interactor.GlobalSearchInteractor.SearchResult
import com.belrazo.util.Log
import org.greenrobot.eventbus.Subscribe
import java.util.ArrayList

internal class FileDeletedFilter : OverviewFilter() {
    private val deletedFileIds = ArrayList<String>()

    override fun reset() {
        deletedFileIds.clear()
    }

    override fun filter(items: List<SearchResult>): List<SearchResult> {
        val list = ArrayList<SearchResult>()
        for (item in items) {
            // Every item must hold a File2, otherwise the cast throws.
            val file = item.entity as File2
            val binderId = toBinderKey(item.boardId, file.fileId)
            // For example, board "b1" with fileId 7 gives key "b17", which matches file 7 recorded
            // for binder "b1".
            if (deletedFileIds.contains(binderId)) {
                continue
            }
            list.add(item)
        }
        return list
    }

    @Subscribe
    fun onSubscribeEvent(event: BinderEvent) {
        when (event.type) {
            // The payload must be a List of Long; an empty list adds nothing, and an element that
            // is not a Long throws after earlier elements were already stored.
            508 -> for (fileId in event.payload as List<*>) {
                Log.d(logTag, "file deleted: " + event.binderId + " " + fileId)
                deletedFileIds.add(toBinderKey(event.binderId as String, fileId as Long))
            }
            else -> {
            }
        }
    }

    companion object {
        private val logTag = FileDeletedFilter::class.java.simpleName
    }
}
