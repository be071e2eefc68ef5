package com.belrazo.binder.ui.todo.assignee.list;

import com.belrazo.binder.common.base.BaseView;
import com.belrazo.binder.model.entity.Assignee;

import java.util.List;

/**
 * View which shows binder assignees/members/teams to select
 */
public interface AssigneeListView extends BaseView {
    /**
     * Show assignees/members/teams which could be used to set todo assignee
     */
    void showAssignees(List<Assignee> assignees);
}
