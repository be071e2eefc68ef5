/*
 * Second step of creating a temporary binder: once the new binder's file list has loaded, it
 * creates a whiteboard file there with the type id, status code and description held by the
 * TempBinderCallback. It passes along a WhiteboardFileCallback that releases the interactor
 * afterwards.
 */
package com.belrazo.binder.ui.util;

import com.belrazo.binder.model.entity.BinderInfo;
import com.belrazo.binder.model.entity.File2;
import com.belrazo.binder.model.interactor.BinderFileInteractor;

import java.util.List;

class GroupListCallback implements com.belrazo.binder.model.interactor.Callback<List<File2>> {
    final TempBinderCallback tempBinderCallback;

    final BinderInfo binderInfo;

    GroupListCallback(TempBinderCallback tempBinderCallback, BinderInfo binderInfo) {
        this.tempBinderCallback = tempBinderCallback;
        this.binderInfo = binderInfo;
    }

    @Override
    public void onCompleted(List<File2> object) {
        // The loaded list is not read; a new interactor is bound to the same binder so the
        // whiteboard file is created in it.
        final BinderFileInteractor interactor = new BinderFileInteractor();
        interactor.setBinderInfo(binderInfo);
        interactor.createWhiteboardFile(
                null,
                tempBinderCallback.typeId,
                tempBinderCallback.statusCode,
                tempBinderCallback.description,
                false,
                new WhiteboardFileCallback(this, interactor));
    }

    @Override
    public void onError(int errorCode, String message) {

    }
}
