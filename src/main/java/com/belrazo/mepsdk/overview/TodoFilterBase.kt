package com.belrazo.mepsdk.overview

import com.belrazo.binder.common.event.BinderEvent
import com.belrazo.util.Log
import org.greenrobot.eventbus.Subscribe
import java.util.ArrayList

internal abstract class TodoFilterBase : OverviewFilter() {
    private val deletedIds = ArrayList<String>()
    private val reopenedIds = ArrayList<String>()
    private val closedIds = ArrayList<String>()

    override fun reset() {
        deletedIds.clear()
        reopenedIds.clear()
        closedIds.clear()
    }

    protected fun getClosedIds() = closedIds

    protected fun getDeletedIds() = deletedIds

    protected fun getReopenedIds() = reopenedIds

    @Subscribe
    fun onSubscribeEvent(event: BinderEvent) {
        val todoId: String
        // Types other than 512, 513 and 514 are ignored; binderId must be a String and payload a
        // Long, or the cast throws.
        when (event.type) {
            512 -> {
                Log.d(logTag, "Todo deleted: " + event.binderId + " " + event.payload)
                deletedIds.add(toBinderKey(event.binderId as String, event.payload as Long))
            }
            513 -> {
                Log.d(logTag, "Todo reopen: " + event.binderId + " " + event.payload)
                todoId = toBinderKey(event.binderId as String, event.payload as Long)
                reopenedIds.add(todoId)
                closedIds.remove(todoId)
            }
            514 -> {
                Log.d(logTag, "Todo closed: " + event.binderId + " " + event.payload)
                todoId = toBinderKey(event.binderId as String, event.payload as Long)
                closedIds.add(todoId)
                reopenedIds.remove(todoId)
            }
            else -> {
            }
        }
    }

    companion object {
        private val logTag = TodoFilterBase::class.java.simpleName
    }
}
