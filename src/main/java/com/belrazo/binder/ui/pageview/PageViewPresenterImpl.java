/*
 * Shows one file of a binder with its pages and the page in focus, and runs the signing flow on
 * the file on screen. initialize must come first: it stores the binder and its id and starts a
 * SignatureFileLoader, which reports the binder's signature files back through the three
 * onSignatures methods into signatureFiles. loadFile matches the given file against that list by
 * id, so a file that is also a signature file is shown as one, and it pushes the file, its pages
 * and its first page to the view. refreshView and a successful stroke request both run loadFile
 * again. View calls behind a null check are dropped while no view is attached.
 */
package com.belrazo.binder.ui.pageview;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;

import com.belrazo.binder.common.PropertyRequestCallback;
import com.belrazo.binder.core.SdkFactory;
import com.belrazo.binder.model.entity.Actor;
import com.belrazo.binder.model.entity.Assignee;
import com.belrazo.binder.model.entity.Attachment;
import com.belrazo.binder.model.entity.BinderInfo;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.FieldEntity;
import com.belrazo.binder.model.entity.File2;
import com.belrazo.binder.model.entity.Page;
import com.belrazo.binder.model.entity.SignatureElement;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.SignerInfo;
import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.binder.model.interactor.SessionManager;
import com.belrazo.binder.model.interactor.SignatureFileLoader;
import com.belrazo.binder.model.interactor.SignerInteractor;
import com.belrazo.binder.model.vo.PageInfo;
import com.belrazo.binder.ui.util.FileNameUtil;
import com.belrazo.isdk.protocol.JsonRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The file viewer's presenter: one file of a binder (a signature file when the binder lists it as
 * one), its pages and the page on screen; and the signature-file flow, in which signees are added
 * one at a time, the first making the signature file from the file on screen; a stroke drawn on a
 * page is stored with it. Operations that no interactor offers (deleting, exporting, notes, other
 * annotations, fields) are not supported.
 */
public class PageViewPresenterImpl implements PageViewPresenter, SignerInteractor.SignerInteractorCallback {
    static final String TAG = "PageViewPresenterImpl";
    PageViewView view;
    String binderId;
    /**
     * The signature file on screen, or null. loadFile sets it when the file's id matches a known
     * signature file, and openSignatureFile sets it directly. clearSignatures clears it, and so
     * does loadFile when given a different object.
     */
    SignatureFile signatureFile;
    SignerInteractor signatureInteractor;
    /**
     * Follows the loader: loaded and added lists are appended, and removed ones are taken out by
     * equals. Nothing filters duplicates, so a file reported twice is listed twice.
     */
    private final List<SignatureFile> signatureFiles = new ArrayList<>();
    private BinderInfo binder;
    private File2 file;
    /**
     * Starts empty, so getPageCount gives 0 and checkPage gives false before any file is loaded.
     */
    private List<Page> pages = new ArrayList<>();
    private Page current;

    /**
     * Only builds the exception; each unsupported method throws what this returns.
     */
    private static UnsupportedOperationException unsupported(String name) {
        return new UnsupportedOperationException(name + ": no interactor offers it");
    }

    @Override
    public void initialize(BinderInfo binder) {
        this.binder = binder;
        binderId = binder.getObjectId();
        signatureInteractor = new SignatureFileLoader();
        // This object is passed as the loader's callback, so the signature list fills through
        // onSignaturesLoaded and the other two callbacks.
        signatureInteractor.init(binder, null, this);
    }

    @Override
    public void attachView(PageViewView view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        view = null;
    }

    @Override
    public void cleanup() {
        signatureInteractor.cleanup();
    }

    @Override
    public void onSignaturesLoaded(List<SignatureFile> signatures) {
        signatureFiles.addAll(signatures);
    }

    @Override
    public void onSignaturesAdded(List<SignatureFile> signatures) {
        signatureFiles.addAll(signatures);
    }

    @Override
    public void onSignaturesRemoved(List<SignatureFile> signatures) {
        // removeAll drops every element equal to any of the given files.
        signatureFiles.removeAll(signatures);
    }

    /** Shows the file (as the binder's signature file of that id, when it is one) at its first page. */
    @Override
    public void loadFile(File2 file) {
        // The comparison is by reference, so refreshView, which passes the current file again,
        // does not clear the signature file.
        if (file != this.file) signatureFile = null;
        this.file = file;
        // There is no break, so when several signature files share the id, the last one wins. From
        // then on, this.file is that SignatureFile object, and the pages and name are read from
        // it.
        for (SignatureFile s : signatureFiles) {
            if (s.getId().equals(file.getId())) this.file = signatureFile = s;
        }
        // The pages are stored before the view check, so the page count and checkPage are right
        // even while no view is attached.
        pages = this.file.getPages();
        if (view == null) return;
        // A file with a null name is shown as not found, with no pages and no selection, although
        // its pages have already been stored.
        if (this.file.getName() == null) {
            view.showFileNotFound();
            return;
        }
        view.showFileSelected(this.file);
        view.showFiles(new ArrayList<Entity>(pages));
        // Selecting the first page makes the view show index 0.
        if (!pages.isEmpty()) selectItem(pages.get(0));
        // Re-opens the matched signature file so the view shows it and sets whether signing is
        // enabled.
        if (signatureFile != null) openSignatureFile(signatureFile, false);
    }

    /** Opens the file, to be annotated, new or not, unless someone else edits it. */
    @Override
    public void openFileWithState(Entity file, Bundle state, boolean isEditMode) {
        // The entity must be a File2, or the cast fails before anything is shown.
        loadFile((File2) file);
        // Editability is set after loadFile has shown the file: it is false only when another user
        // holds the file.
        if (view != null) view.setEditable(canEditFile(file));
    }

    @Override
    public void openSignatureFile(Entity file, boolean isAnnotationEnabled) {
        signatureFile = (SignatureFile) file;
        view.showSignature(signatureFile);
        view.setSignatureEnabled(canSign());
    }

    @Override
    public void selectItem(Page item) {
        current = item;
        // indexOf gives -1 for a page that is not in the current list.
        if (view != null) view.showPageIndex(pages.indexOf(item));
    }

    @Override
    public void selectAnnotation(Page item) {
        selectItem(item);
    }

    @Override
    public void highlightItem(Page item) {
        if (view != null) view.showItemDetails(item);
    }

    @Override
    public PageInfo getPageInfo() {
        return new PageInfo();
    }

    @Override
    public int getPageCount() {
        return pages.size();
    }

    @Override
    public boolean checkPage(Page page) {
        return pages.contains(page);
    }

    @Override
    public boolean hasSelection() {
        return current != null;
    }

    @Override
    public boolean isReady() {
        // Stays true once any file has been loaded, so isLoading is true only before the first
        // loadFile.
        return file != null;
    }

    @Override
    public boolean isLoading() {
        return !isReady();
    }

    @Override
    public String getCurrentFileName() {
        return file == null ? null : file.getName();
    }

    /** Each change is sent as it is made, so none waits. */
    @Override
    public boolean hasPendingChanges() {
        return false;
    }

    @Override
    public boolean isDirty() {
        return hasPendingChanges();
    }

    @Override
    public void refreshView() {
        loadFile(file);
    }

    @Override
    public void updateItems(String action, List<Page> items, boolean forceFetch) {
        // Only a forced fetch reloads, through refreshView; otherwise nothing happens.
        if (forceFetch) refreshView();
    }

    @Override
    public void previewFile(Entity entity) {
        if (view != null) view.showFileDetails(entity);
    }

    /** A file (or page) that another user is editing. */
    @Override
    public boolean isFileLocked(Entity file) {
        String editor = file.getString("editor");
        // Locked only when "editor" holds a user id other than the current user's. For example,
        // editor "u1" with current user "u2" is locked, while an empty editor or the user's own id
        // is not.
        return !TextUtils.isEmpty(editor) && !editor.equals(SdkFactory.getClient().getUserObjectId());
    }

    @Override
    public boolean canEditFile(Entity file) {
        return !isFileLocked(file);
    }

    @Override
    public void cancelEditing() {
        if (view != null) view.setEditable(false);
    }

    @Override
    public void renameFile(final File2 file, String newName) {
        // The name is sent as a property request. On completion the view shows the file's info
        // again, and on error it gets the code and message; progress is ignored.
        file.setString("name", newName, new PropertyRequestCallback("name", new Entity.CompletionCallback() {
            @Override
            public void onCompleted(String entityId, String result) {
                if (view != null) view.showFileInfo(file);
            }

            @Override
            public void onError(String entityId, int errorCode, String errorMessage) {
                if (view != null) view.showErrorMessage(errorCode, errorMessage);
            }

            @Override
            public void onProgress(String entityId, long current, long total) {
            }
        }));
    }

    /** Turns each page a quarter turn clockwise. */
    @Override
    public void rotateFile(File2 file) {
        for (Page page : file.getPages()) {
            // Adds 90 and wraps at 360. For example, 270 gives 360 % 360 = 0. Each page is sent
            // with a null callback, so no result comes back.
            page.setString("rotation", String.valueOf((page.getRotation() + 90) % 360), null);
        }
    }

    /** Offers the binder's members as signees. */
    @Override
    public void setSignatureMode(boolean signatureMode) {
        // Turning the mode off does nothing; it only takes effect with a view attached.
        if (!signatureMode || view == null) return;
        List<SignerInfo> signers = new ArrayList<>();
        for (Actor member : binder.getMembers()) {
            SignerInfo signer = new SignerInfo();
            // Here the object id is the member's own; signWithRecipients instead sets binderId.
            signer.setObjectId(member.getObjectId());
            signer.setId(member.getId());
            signers.add(signer);
        }
        view.showAttachments(signers);
    }

    @Override
    public boolean isSignatureVisible() {
        return signatureFile != null;
    }

    /** Whether it is the user's turn to sign the signature file on screen. */
    @Override
    public boolean canSign() {
        // False when there is no signature file or no current assignee. Otherwise the current
        // assignee's user id must equal the client's user id.
        Assignee signee = signatureFile == null ? null : signatureFile.getCurrentAssignee();
        return signee != null && SdkFactory.getClient().getUserObjectId().equals(signee.getUserId());
    }

    /** Asks for the user's own signature first when none is stored. */
    @Override
    public void startSigning() {
        if (!canSign()) {
            // Reports code 403 when it is not the user's turn.
            view.showSignatureError(403, null);
            return;
        }
        view.showSignatureOptions(signatureFile, TextUtils.isEmpty(SessionManager.getInstance().getTitle()));
    }

    @Override
    public SignatureFile getSignatureFile() {
        return signatureFile;
    }

    @Override
    public String getSignatureName() {
        return signatureFile == null ? null : signatureFile.getName();
    }

    /** The next signee starts a new signature file. */
    @Override
    public void clearSignatures() {
        signatureFile = null;
    }

    @Override
    public boolean isNameTaken(String name) {
        for (SignatureFile s : signatureFiles) {
            // TextUtils.equals is null-safe, so a null name matches a signature file whose name is
            // null.
            if (TextUtils.equals(name, s.getName())) return true;
        }
        return false;
    }

    @Override
    public boolean validateSignatureData(String name, String title, String tag) {
        // Only the name decides: it must be non-empty and not already used by a known signature
        // file.
        return !TextUtils.isEmpty(name) && !isNameTaken(name);
    }

    /** A signee given by e-mail address needs a well-formed one. */
    @Override
    public boolean checkSignee(int type, String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Adds signees, members by member id and others by e-mail address, to the signature file given;
     * with none given, the first makes the signature file from the file on screen.
     */
    @Override
    public void signWithRecipients(SignatureFile signatureFile, String[] assigneeIds, String[] assigneeNames) {
        boolean isCreate = signatureFile == null;
        // When creating, the source is the file on screen; otherwise it is the given signature
        // file.
        File2 source = isCreate ? file : signatureFile;
        view.showProgress();
        // Each id gets its own findNewName call and callback. A null array skips its loop.
        for (int i = 0; assigneeIds != null && i < assigneeIds.length; i++) {
            SignerInfo assignee = new SignerInfo();
            // The object id is the binder's id and the id is the member id given.
            assignee.setObjectId(binderId);
            assignee.setId(assigneeIds[i]);
            findNewName(source, new AnnotationSignatureCallback(this, source, assignee, isCreate));
        }
        for (int i = 0; assigneeNames != null && i < assigneeNames.length; i++) {
            findNewName(source, new NamedSignatureCallback(this, source, assigneeNames[i], isCreate));
        }
    }

    /** A signature file keeps its name; one made from a file takes the file's, made free among the binder's. */
    private void findNewName(File2 source, Callback<String> callback) {
        // findNewName completes at once, on the calling thread, in both branches.
        if (source instanceof SignatureFile) {
            callback.onCompleted(source.getName());
            return;
        }
        List<String> taken = new ArrayList<>();
        // The names taken are those of the signature files known at this moment.
        for (SignatureFile s : signatureFiles) taken.add(s.getName());
        callback.onCompleted(FileNameUtil.getUniqueFileName(source.getName(), taken));
    }

    @Override
    public void archiveFile(File2 file) {
        throw unsupported("archiveFile");
    }

    @Override
    public void shareFile(String emails, List<String> message, File2 file) {
        throw unsupported("shareFile");
    }

    @Override
    public void moveAnnotation(Page annotation, Attachment fromPage, float x, float y) {
        throw unsupported("moveAnnotation");
    }

    @Override
    public void removeItem(Page item) {
        throw unsupported("removeItem");
    }

    @Override
    public void undoLastAction() {
        throw unsupported("undoLastAction");
    }

    /** A stroke (units: its "x,y" points) in the color, stored on the page as an SVG polyline; the file is shown again with it. */
    @Override
    public void addAnnotation(Page item, int action, int clearOption, String colorOption, String text, long commentOption, List<String> units) {
        JsonRequest req = new JsonRequest("CREATE_PAGE_ANNOTATION");
        // A random request id keeps each stroke request distinct.
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderId);
        req.setItemId(item.getId());
        // The points are joined by spaces; for example, units ["1,2","3,4"] give points="1,2 3,4".
        // The color is placed into stroke as given, and the width is fixed at 4.
        req.addDataItem("svg", "<svg><polyline points=\"" + TextUtils.join(" ", units) + "\" stroke=\"" + colorOption
                + "\" stroke-width=\"4\" fill=\"none\"/></svg>");
        SdkFactory.getClient().sendRequest(req, (response, id) -> {
            // Success reloads the file through refreshView. A failure shows the response's code
            // and message if a view is attached.
            if (response.isSuccess()) refreshView();
            else if (view != null) view.showErrorMessage(response.getErrorCode(), response.getErrorMessage());
        });
    }

    @Override
    public void addNote(Page item, String message) {
        throw unsupported("addNote");
    }

    @Override
    public void insertNote(Page annotation, String text) {
        throw unsupported("insertNote");
    }

    @Override
    public void updateNote(Page item, String message, boolean tag) {
        throw unsupported("updateNote");
    }

    @Override
    public void setFieldValue(String fieldName, String fieldValue, boolean fieldSelected) {
        throw unsupported("setFieldValue");
    }

    @Override
    public void saveSignatureFile(SignatureFile signatureFile) {
        throw unsupported("saveSignatureFile");
    }

    @Override
    public void deleteSignatureFile(SignatureFile signatureFile, Callback<Void> callback) {
        throw unsupported("deleteSignatureFile");
    }

    @Override
    public void sendToRecipients(String name, List<String> message, Page item) {
        throw unsupported("sendToRecipients");
    }

    @Override
    public void exportFile(File2 file, String format) {
        throw unsupported("exportFile");
    }

    @Override
    public void setSignatureImage(SignatureFile file, String path) {
        throw unsupported("setSignatureImage");
    }

    @Override
    public void deleteFile(File2 file) {
        throw unsupported("deleteFile");
    }

    @Override
    public void removeFile(Entity entity) {
        throw unsupported("removeFile");
    }

    /**
     * Methods with a return value also throw rather than return.
     */
    @Override
    public SignatureElement getFileByName(String name) {
        throw unsupported("getFileByName");
    }

    @Override
    public void requestPermissions(String[] items, String[] users) {
        throw unsupported("requestPermissions");
    }

    @Override
    public void saveSignatureField(String id, FieldEntity field, Entity file) {
        throw unsupported("saveSignatureField");
    }

    @Override
    public Page findItemByKey(SignatureElement key) {
        throw unsupported("findItemByKey");
    }

    @Override
    public void closeFile(Entity entity) {
        throw unsupported("closeFile");
    }
}
