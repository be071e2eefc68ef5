package com.belrazo.binder.ui.todo.add;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.belrazo.binder.common.base.BaseFragment2;
import com.belrazo.binder.model.entity.BinderInfo;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.binder.model.interactor.TodoInteractor;
import com.belrazo.binder.model.interactor.TodoInteractorImpl2;
import com.belrazo.binder.ui.todo.board.TodoListFragment;
import com.belrazo.binder.ui.util.FragmentLauncher;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.mepsdk.R;

import org.parceler.Parcels;

/**
 * The bar under a binder's to-do list where a new to-do is typed and added; the list shows it
 * when the binder reports it.
 */
public class TodoCreationFragment extends BaseFragment2 {
    private TodoListFragment listFragment;
    private TodoInteractor interactor;
    private EditText titleEdit;

    public void setListFragment(TodoListFragment listFragment) {
        this.listFragment = listFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mRootView is the base fragment's root field, set before onViewCreated runs.
        mRootView = inflater.inflate(R.layout.fragment_todo_creation, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The fragment needs a UserBinderVO argument under this key.
        UserBinderVO vo = Parcels.unwrap(getArguments().getParcelable("UserBinderVO"));
        // A recreated view replaces the interactor, so the previous one is released first.
        if (interactor != null) interactor.cleanup();
        interactor = new TodoInteractorImpl2();
        interactor.init(new BinderInfo(vo.toUserBinder().getBoardId()), null);
        titleEdit = view.findViewById(R.id.et_new_todo);
        view.findViewById(R.id.btn_add_todo).setOnClickListener(v -> addTodo());
    }

    /** A blank title adds nothing. */
    private void addTodo() {
        // Trimmed first, so a title of only spaces counts as blank.
        String title = titleEdit.getText().toString().trim();
        if (TextUtils.isEmpty(title)) return;
        // Sends no description or mentions and -1 for both the editable and completable types.
        interactor.createTodo(title, null, null, -1, -1, new Callback<BinderTodo>() {
            @Override
            public void onCompleted(BinderTodo todo) {
                // Cleared only on success, so a failed title stays for another try.
                titleEdit.setText("");
            }

            @Override
            public void onError(int errorCode, String message) {
                FragmentLauncher.showToast(getContext(), message);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null when the view was never created.
        if (interactor != null) interactor.cleanup();
    }
}
