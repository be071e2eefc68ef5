/*
 * Entry points for temporary binders. One starts the chain TempBinderCallback, GroupListCallback,
 * WhiteboardFileCallback, which creates a binder, adds a whiteboard file and opens it. The other
 * asks the same interactor to delete temporary binders and only logs the outcome.
 */
package com.belrazo.binder.ui.util;

import com.belrazo.binder.model.entity.Folder;
import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.util.Log;

public class TempBinderUtils {

    public static final String TAG = "j1";

    /**
     * Creates a temporary binder and adds a whiteboard file to it.
     */
    public static void createTempBinder(Folder folder, int typeId, int statusCode, String description) {
        // Returns before any work finishes; binder creation and every step after it run later in
        // the callbacks.
        InteractorFactory.getInstance()
                .makeUserBindersInteractor()
                .createTempBinder(new TempBinderCallback(typeId, statusCode, description));
    }

    public static void deleteTempBinders() {
        InteractorFactory.getInstance()
                .makeUserBindersInteractor()
                .deleteTempBinders(new Callback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        Log.d(TAG, "delete temp binder success");
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(TAG, "delete temp binder failed");
                    }
                });
    }
}
