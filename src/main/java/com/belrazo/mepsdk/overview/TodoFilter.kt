package com.belrazo.mepsdk.overview

import com.belrazo.binder.model.entity.BinderTodo
import com.belrazo.binder.model.interactor.GlobalSearchInteractor.SearchResult

/**
 * This class will exclude the deleted and closed todos.
 *
 */
internal class TodoFilter() : TodoFilterBase() {
    override fun filter(items: List<SearchResult>): List<SearchResult> {
        val list = ArrayList<SearchResult>()
        for (item in items) {
            val binderTodo = item.entity as BinderTodo
            val binderId = toBinderKey(item.boardId, binderTodo.todoId)
            // A deleted key stays excluded until reset, whatever close or reopen events follow.
            if (getClosedIds().contains(binderId) || getDeletedIds().contains(binderId)) {
                continue
            }
            list.add(item)
        }
        return list
    }
}
