/*
 * Last step of the temporary binder chain: it releases the BinderFileInteractor that created the
 * whiteboard file, whether creation succeeded or failed, and logs failures under the
 * TempBinderUtils tag. Opening the new file is left to the loader listener in TempBinderCallback.
 */
package com.belrazo.binder.ui.util;

import com.belrazo.binder.model.entity.File2;
import com.belrazo.binder.model.interactor.BinderFileInteractor;
import com.belrazo.util.Log;

class WhiteboardFileCallback implements com.belrazo.binder.model.interactor.Callback<File2> {
    final GroupListCallback groupListCallback;

    final BinderFileInteractor interactor;

    WhiteboardFileCallback(GroupListCallback groupListCallback, BinderFileInteractor interactor) {
        this.groupListCallback = groupListCallback;
        this.interactor = interactor;
    }

    @Override
    public void onCompleted(File2 object) {
        if (this.interactor != null) {
            this.interactor.cleanup();
        }
    }

    @Override
    public void onError(int errorCode, String message) {
        Log.e(TempBinderUtils.TAG, "createWhiteboardFile, errorCode={}, message={}", errorCode, message);
        if (this.interactor != null) {
            this.interactor.cleanup();
        }
    }
}
