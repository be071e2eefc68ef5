package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderInfo;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.Folder;
import com.belrazo.binder.model.entity.Page;
import com.belrazo.binder.model.entity.SignatureFile;

import java.util.List;

/**
 * The files (by folder) and signature pages of a binder, kept up to date through the listener
 * given to setEntity, and to-dos made from them.
 */
public interface PageFileService {
    void setEntity(BinderInfo entity, SignerInteractor.PageChangeListener listener);

    void subscribeFiles(Folder folder, Callback<List<Entity>> cb);

    void subscribeSignaturePages(SignatureFile file, Callback<List<Page>> cb);

    void createTodo(String title, List<String> userIds, Callback<BinderTodo> cb);

    void setLocalMode(boolean on, Callback<Void> cb);

    void cleanup();
}
