package com.belrazo.binder.ui.todo;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.m;

import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.interactor.ApiCallback;
import com.belrazo.binder.model.interactor.BinderTodoInteractor;
import com.belrazo.binder.model.interactor.BinderTodoInteractorImpl;
import com.belrazo.mepsdk.data.Resource;
import com.belrazo.util.Log;

/**
 * Holds the todo being edited and reports the result of updating its controls.
 */
public class TodoViewModel extends AndroidViewModel {

    private static final String TAG = "TodoViewModel";

    private final BinderTodoInteractor interactor;
    private final m<Resource<Boolean>> result = new m<>();

    public TodoViewModel(Application application) {
        super(application);
        interactor = new BinderTodoInteractorImpl();
    }

    public m<Resource<Boolean>> getResult() {
        return result;
    }

    public void saveTodo(BinderTodo binderTodo) {
        interactor.init(binderTodo, null);
    }

    public void updateControlsType2(int editableType, int completableType) {
        Log.d(TAG, "updateControlsType(), editableType={}, completableType={}", editableType, completableType);
        // Observers see REQUESTING first, then COMPLETED or FAILED from the callback. FAILED
        // carries the error code and message; no Boolean data is set on any state.
        result.t(new Resource<>(Resource.Status.REQUESTING));
        interactor.updateControlsType(editableType, completableType, new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.d(TAG, "updateControlsType() onComplete");
                result.t(new Resource<>(Resource.Status.COMPLETED));
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "updateControlsType() onError, errorCode={}, message={}", errorCode, errorMessage);
                result.t(new Resource<>(Resource.Status.FAILED, errorCode, errorMessage));
            }
        });
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // The interactor is created per view model in the constructor, so it is released here
        // rather than by the fragment.
        interactor.cleanup();
    }
}
