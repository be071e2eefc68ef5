package com.belrazo.binder.ui.todo.assignee.list;

import com.belrazo.binder.common.base.Presenter;
import com.belrazo.binder.model.entity.BinderInfo;

/**
 * Presenter for the assignee list UI
 */
public interface AssigneePresenter extends Presenter<AssigneeListView, BinderInfo> {
    void setBinder(BinderInfo binder);

}
