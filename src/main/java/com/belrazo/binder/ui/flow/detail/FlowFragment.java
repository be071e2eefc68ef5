package com.belrazo.binder.ui.flow.detail;

import com.belrazo.binder.ui.flow.todo.TodoDetailsFragment;

/**
 * The detail of a to-do opened from its binder (BinderTodoVO argument): the to-do detail screen,
 * under the tag the binder screen launches it with.
 */
public class FlowFragment extends TodoDetailsFragment {
    public static final String FRAGMENT_TAG = "flow_fragment";
}
