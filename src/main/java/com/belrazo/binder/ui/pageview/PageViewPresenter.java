/*
 * Presenter contract for the page viewer, bound through Presenter to a PageViewView and a
 * BinderInfo. It covers loading, opening, renaming, rotating, sharing, exporting, archiving and
 * deleting files; selecting, moving and removing pages and annotations; notes and form field
 * values; and the signature workflow from starting signing through saving, deleting, imaging and
 * sending signature files. Boolean queries such as isReady, isLoading, isDirty, hasPendingChanges
 * and canSign let a caller decide what to allow.
 */
package com.belrazo.binder.ui.pageview;

import android.os.Bundle;

import com.belrazo.binder.common.base.Presenter;
import com.belrazo.binder.model.entity.Attachment;
import com.belrazo.binder.model.entity.BinderInfo;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.File2;
import com.belrazo.binder.model.entity.FieldEntity;
import com.belrazo.binder.model.entity.Page;
import com.belrazo.binder.model.entity.SignatureElement;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.binder.model.vo.PageInfo;

import java.util.List;

public interface PageViewPresenter extends Presenter<PageViewView, BinderInfo> {

    public PageInfo getPageInfo();

    public int getPageCount();

    public void setSignatureMode(boolean signatureMode);

    public void loadFile(File2 file);

    public boolean isFileLocked(Entity file);

    public void archiveFile(File2 file);

    public void shareFile(String emails, List<String> message, File2 file);

    public void selectItem(Page item);

    public void highlightItem(Page item);

    public boolean isReady();

    public void updateItems(String action, List<Page> items, boolean forceFetch);

    public void startSigning();

    public void selectAnnotation(Page item);

    /**
     * Takes the annotation, the Attachment it comes from and the new x and y coordinates as
     * floats.
     */
    public void moveAnnotation(Page annotation, Attachment fromPage, float x, float y);

    public void removeItem(Page item);

    public boolean checkPage(Page page);

    public boolean hasSelection();

    public String getCurrentFileName();

    public boolean hasPendingChanges();

    public void refreshView();

    public void undoLastAction();

    /**
     * The option parameters share types, so callers must keep the declared order: an int action,
     * an int clear option, a colour string, text, a long comment option and a unit list.
     */
    public void addAnnotation(Page item, int action,
                              int clearOption, String colorOption, String text, long commentOption, List<String> units);

    public void addNote(Page item, String message);

    public boolean isDirty();

    public void setFieldValue(String fieldName, String fieldValue, boolean fieldSelected);

    public void cancelEditing();

    public boolean canEditFile(Entity file);

    public void insertNote(Page annotation, String text);

    public void saveSignatureFile(SignatureFile signatureFile);

    public void updateNote(Page item, String message, boolean tag);

    /**
     * The only operation here that reports back through a Callback; every other one returns a
     * value or void.
     */
    public void deleteSignatureFile(SignatureFile signatureFile,
                                    Callback<Void> callback);

    public void sendToRecipients(String name, List<String> message, Page item);

    public void clearSignatures();

    public void exportFile(File2 file, String format);

    public void setSignatureImage(SignatureFile file, String path);

    public void rotateFile(File2 file);

    public void previewFile(Entity entity);

    public void deleteFile(File2 file);

    public void removeFile(Entity entity);

    public String getSignatureName();

    public boolean validateSignatureData(String name, String title, String tag);

    public boolean checkSignee(int type, String email);

    public boolean canSign();

    public void renameFile(File2 file, String newName);

    public boolean isSignatureVisible();

    /**
     * Takes assignee ids and assignee names as two separate arrays.
     */
    public void signWithRecipients(SignatureFile signatureFile, String[] assigneeIds, String[] assigneeNames);

    public void openFileWithState(Entity file, Bundle state, boolean isEditMode);

    public void openSignatureFile(Entity file, boolean isAnnotationEnabled);

    public boolean isNameTaken(String name);

    public SignatureElement getFileByName(String name);

    public void requestPermissions(String[] items, String[] users);

    public void saveSignatureField(String id, FieldEntity field, Entity file);

    /**
     * Takes the same SignatureElement type that getFileByName returns.
     */
    public Page findItemByKey(SignatureElement key);

    /**
     * Returns the current signature file; saveSignatureFile, setSignatureImage and
     * deleteSignatureFile each take one as an argument.
     */
    public SignatureFile getSignatureFile();

    public boolean isLoading();

    public void closeFile(Entity file);
}
