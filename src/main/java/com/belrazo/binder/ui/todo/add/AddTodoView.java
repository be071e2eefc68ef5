package com.belrazo.binder.ui.todo.add;

import com.belrazo.binder.common.base.BaseView;
import com.belrazo.binder.model.entity.Actor;
import com.belrazo.binder.model.entity.SignerInfo;

import java.util.List;

/**
 * The add-to-do screen as its presenter drives it.
 */
public interface AddTodoView extends BaseView {
    /** The binder's members, to mention in the title. */
    void showMembers(List<SignerInfo> members);

    void showTeams(List<Actor> teams);

    /** The binder has loaded: whether a to-do can be added may have changed. */
    void refresh();

    void onInputChanged();

    /** The to-do was created: the screen closes. */
    void onClose();
}
