package com.belrazo.binder.ui.todo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.common.base.BaseFragment;
import com.belrazo.binder.ui.todo.add.TodoCreationFragment;
import com.belrazo.binder.ui.todo.board.TodoListFragment;
import com.belrazo.binder.ui.util.FragmentUtil;
import com.belrazo.mepsdk.R;

/**
 * Hosts the todo list and the todo creation fragments.
 */
public class TodoFragment extends BaseFragment {

    private TodoListFragment listFragment;
    private TodoCreationFragment creationFragment;

    /**
     * Null until onViewCreated has run.
     */
    public TodoListFragment getListFragment() {
        return listFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_todo, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Adding again after a restore would put a second copy into each container.
        if (savedInstanceState == null) {
            listFragment = new TodoListFragment();
            FragmentUtil.addFragment(getChildFragmentManager(), listFragment, getArguments(), null, R.id.todo_list_container);

            creationFragment = new TodoCreationFragment();
            FragmentUtil.addFragment(getChildFragmentManager(), creationFragment, getArguments(), null, R.id.todo_creation_container);
        } else {
            listFragment = (TodoListFragment) FragmentUtil.findFragment(getChildFragmentManager(), R.id.todo_list_container);
            creationFragment = (TodoCreationFragment) FragmentUtil.findFragment(getChildFragmentManager(), R.id.todo_creation_container);
        }

        // Linked after both fragments are known on every view creation, so a restored creation
        // fragment receives the restored list fragment; findFragment can yield null, hence the
        // check.
        if (creationFragment != null) {
            creationFragment.setListFragment(listFragment);
        }
    }
}
