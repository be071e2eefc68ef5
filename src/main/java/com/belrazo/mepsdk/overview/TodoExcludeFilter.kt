package com.belrazo.mepsdk.overview

import com.belrazo.binder.model.entity.BinderTodo
import com.belrazo.binder.model.interactor.GlobalSearchInteractor.SearchResult

/**
 * This class will exclude the deleted and reopened todos.
 *
 */
internal class TodoExcludeFilter : TodoFilterBase() {

    override fun filter(items: List<SearchResult>): List<SearchResult> {
        val list = ArrayList<SearchResult>()
        for (item in items) {
            // Every item must hold a BinderTodo, otherwise the cast throws.
            val binderTodo = item.entity as BinderTodo
            val binderId = toBinderKey(item.boardId, binderTodo.todoId)
            if (getReopenedIds().contains(binderId) || getDeletedIds().contains(binderId)) {
                continue
            }
            list.add(item)
        }
        return list
    }
}
