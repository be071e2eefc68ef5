package com.belrazo.binder.ui.todo;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.MutableLiveData;

import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.interactor.BinderObjectInteractor;
import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.binder.model.interactor.TodoInteractorImpl;
import com.belrazo.mepsdk.data.AsyncResource;
import com.belrazo.util.Log;

/**
 * Holds the todo being edited and reports the result of updating its controls.
 */
public class TodoViewModel extends AndroidViewModel {

    private static final String TAG = "TodoViewModel";

    private final BinderObjectInteractor interactor;
    /**
     * Holds only the latest state; observers see REQUESTING followed by one terminal state per
     * update.
     */
    private final MutableLiveData<AsyncResource<Boolean>> result = new MutableLiveData<>();

    public TodoViewModel(Application application) {
        super(application);
        // Each view model owns its own interactor, released in onCleared.
        interactor = new TodoInteractorImpl();
    }

    public MutableLiveData<AsyncResource<Boolean>> getResult() {
        return result;
    }

    public void saveTodo(BinderTodo binderTodo) {
        interactor.init(binderTodo, null);
    }

    public void updateControlsType(int editableType, int completableType) {
        Log.d(TAG, "updateControlsType(), editableType={}, completableType={}", editableType, completableType);
        // Posted before the request starts so observers can show progress straight away.
        result.setValue(new AsyncResource<>(AsyncResource.LoadStatus.REQUESTING));
        interactor.setEditorTypes(editableType, completableType, new Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.d(TAG, "updateControlsType() onComplete");
                result.setValue(new AsyncResource<>(AsyncResource.LoadStatus.COMPLETED));
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "updateControlsType() onError, errorCode={}, message={}", errorCode, errorMessage);
                // The error code is kept so the editing fragment can treat code 3000 differently
                // from other failures.
                result.setValue(new AsyncResource<>(AsyncResource.LoadStatus.FAILED, errorCode, errorMessage));
            }
        });
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Runs when the owning scope ends for good, not on a configuration change.
        interactor.cleanup();
    }
}
