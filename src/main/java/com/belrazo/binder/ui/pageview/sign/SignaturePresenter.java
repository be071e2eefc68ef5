/*
 * Drives a SignatureView for one SignatureFile: loads signature files, applies a signer's
 * signature image and handles renaming. setSignatureFile must run before attachView, because
 * attachView initializes the signatureSaver that setSignatureFile creates, using the file's id.
 * applySignature shows progress and, unless the image is an annotation path image, first saves the
 * color through the session repository. prepareUpload then resolves an image path, either directly
 * or through a callback, and uploadSignatureImage sends it with a fresh ImageUploaderImpl whose
 * UploadCallback hides progress and reports the outcome. Every inner callback checks view for
 * null, since detachView clears it while asynchronous work may still complete.
 */
package com.belrazo.binder.ui.pageview.sign;

import com.belrazo.binder.common.base.BasePresenter;
import com.belrazo.binder.model.entity.BinderInfo;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.Signee;
import com.belrazo.binder.model.interactor.BinderContentInteractor;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.binder.model.interactor.ImageUploaderImpl;
import com.belrazo.binder.model.interactor.SessionInteractor;
import com.belrazo.binder.model.interactor.SessionManager;
import com.belrazo.binder.model.interactor.SignatureFileLoader;
import com.belrazo.binder.model.interactor.SignerInteractor;
import com.belrazo.binder.ui.annotation.model.AnnotationColors;
import com.belrazo.binder.ui.util.DisplayNames;
import com.belrazo.binder.ui.util.StringUtils;
import com.belrazo.util.Log;

import java.util.List;

public class SignaturePresenter extends BasePresenter<SignatureView, SignatureFile> implements SignatureContract, SignerInteractor.SignerInteractorCallback {
    public static final String TAG = "j";
    /**
     * Cached from the file in setSignatureFile and refreshed by SignatureChangeListener; it is
     * shown when a loaded list contains the current file.
     */
    private String signatureName;
    private SignatureFile signatureFile;
    private SignatureFileLoader signatureFileLoader;
    /**
     * Package-private; setSignatureFile fills it from getSignatureRepository, which returns the
     * SessionManager singleton.
     */
    SessionInteractor signatureRepository;
    /**
     * Created in setSignatureFile and initialized in attachView; its listener refreshes the cached
     * name and signer.
     */
    private BinderInteractorImpl signatureSaver;
    /**
     * The signee that uploadSignatureImage passes to updateBinderInfo.
     */
    private Signee signer;

    /** Uploads the signature image once its path has been fetched. */
    class UploadPathCallback implements Entity.CompletionCallback {
        private final String color;
        private final int index;

        UploadPathCallback(String color, int index) {
            this.color = color;
            this.index = index;
        }

        @Override
        public void onCompleted(String id, String title) {
            SignaturePresenter.this.uploadSignatureImage(title, color, index);
        }

        @Override
        public void onProgress(String id, long transferred, long total) {
        }

        /**
         * A failure here ends the apply flow, so the progress shown by applySignature is hidden
         * before the failure is reported.
         */
        @Override
        public void onError(String id, int errorCode, String errorMessage) {
            if (view != null) {
                ((SignatureView) SignaturePresenter.this.view).hideProgress();
                ((SignatureView) SignaturePresenter.this.view).onUploadFailed();
            }
        }
    }

    /**
     * Hands a path that arrives later to the view; progress and errors are ignored, so on error
     * the view gets no path.
     */
    class SignaturePathCallback implements Entity.CompletionCallback {
        SignaturePathCallback() {
        }

        @Override
        public void onCompleted(String id, String title) {
            if (view != null) {
                ((SignatureView) SignaturePresenter.this.view).showSignaturePath(title);
            }
        }

        @Override
        public void onProgress(String id, long transferred, long total) {
        }

        @Override
        public void onError(String id, int errorCode, String errorMessage) {
        }
    }

    /**
     * Final step of applySignature: success and error both hide the progress that applySignature
     * showed.
     */
    class UploadCallback implements Callback<Void> {
        UploadCallback() {
        }

        @Override
        public void onCompleted(Void _null) {
            if (view != null) {
                ((SignatureView) SignaturePresenter.this.view).hideProgress();
                ((SignatureView) SignaturePresenter.this.view).onUploadCompleted();
            }
        }

        @Override
        public void onError(int errorCode, String errorMsg) {
            if (view != null) {
                ((SignatureView) SignaturePresenter.this.view).hideProgress();
                ((SignatureView) SignaturePresenter.this.view).onUploadFailed();
            }
        }
    }

    /** Continues with the upload after the color has been saved. */
    class ColorSavedCallback implements Callback<Void> {
        private final String color;
        private final int index;
        private final boolean isAnnotationPathImg;

        ColorSavedCallback(String color, int index, boolean isAnnotationPathImg) {
            this.color = color;
            this.index = index;
            this.isAnnotationPathImg = isAnnotationPathImg;
        }

        @Override
        public void onCompleted(Void _null) {
            prepareUpload(color, index, isAnnotationPathImg);
        }

        /**
         * If the color cannot be saved, prepareUpload never runs and no image is uploaded.
         */
        @Override
        public void onError(int errorCode, String errorMsg) {
            if (view != null) {
                ((SignatureView) SignaturePresenter.this.view).hideProgress();
                ((SignatureView) SignaturePresenter.this.view).onUploadFailed();
            }
        }
    }

    /**
     * Re-reads name and signee from signatureFile after a change, so the next upload uses the
     * current signee.
     */
    class SignatureChangeListener extends BinderInteractor.SignatureUpdateListener {
        SignatureChangeListener() {
        }

        @Override
        public void onSignatureChanged(boolean signatureRemoved) {
            signatureName = signatureFile.getName();
            signer = signatureFile.getCurrentSignee();
            String title = SessionManager.getInstance().getDescription();
            if (view != null) {
                ((SignatureView) view).showDefaultName(StringUtils.isEmpty(title) ? DisplayNames.getDisplayName(SessionManager.getInstance().getSettings()) : title);
            }
        }
    }

    /**
     * Both outcomes call onSignatureUpdated, so the view is notified even when the rename fails.
     */
    class RenameCallback implements Callback<Void> {
        RenameCallback() {
        }

        @Override
        public void onCompleted(Void _null) {
            if (view != null) {
                ((SignatureView) SignaturePresenter.this.view).onSignatureUpdated();
            }
        }

        @Override
        public void onError(int errorCode, String errorMsg) {
            if (view != null) {
                ((SignatureView) SignaturePresenter.this.view).onSignatureUpdated();
            }
        }
    }

    /**
     * Sets the current annotation color before any upload. For non-annotation images it takes the
     * repository title as the path; when that is empty it passes an UploadPathCallback to
     * removeListener, whose onCompleted uploads with the title it receives.
     */
    private void prepareUpload(String color, int index, boolean isAnnotationPathImg) {
        AnnotationColors.getInstance().setCurrentColor(color);
        if (!isAnnotationPathImg) {
            String title = this.signatureRepository.getTitle();
            if (StringUtils.isEmpty(title)) {
                this.signatureRepository.removeListener(new UploadPathCallback(color, index));
            } else {
                uploadSignatureImage(title, color, index);
            }
        } else {
            // Annotation path images use the path held by AnnotationColors instead of the
            // repository title.
            uploadSignatureImage(AnnotationColors.getInstance().getSignatureImagePath(), color, index);
        }
    }

    /**
     * Requires setSignatureFile to have run; otherwise signatureSaver and signatureFile are still
     * null.
     */
    @Override
    public void attachView(SignatureView view) {
        this.view = view;
        this.signatureSaver.init(this.signatureFile.getId(), null);
    }

    /**
     * Uploads imgPath for the current signer with the given color and index, reporting through
     * UploadCallback.
     */
    public void uploadSignatureImage(String imgPath, String color, int index) {
        String imgName = imgPath + ".png";
        ImageUploaderImpl binderContentInteractor = new ImageUploaderImpl();
        binderContentInteractor.attachListener(this.signatureFile.getBinderId(), null);
        // Name the image after the last path segment when possible
        try {
            // Keeps only the last path segment: "/a/b/sig" becomes "sig.png". With no "/"
            // lastIndexOf gives -1, so the whole string is kept. A null imgPath throws here, is
            // logged, and the name built above stays.
            imgName = imgPath.substring(imgPath.lastIndexOf("/") + 1) + ".png";
        } catch (Exception e) {
            Log.e(TAG, "getName error");
        }
        binderContentInteractor.updateBinderInfo(this.signer, imgPath, imgName, color, index, new UploadCallback());
    }

    @Override
    public void applySignature(String color, int index, boolean isAnnotationPathImg) {
        if (this.view != null) {
            ((SignatureView) this.view).showProgress();
        }
        if (isAnnotationPathImg) {
            prepareUpload(color, index, isAnnotationPathImg);
        } else {
            this.signatureRepository.saveSignatureColor(color, new ColorSavedCallback(color, index, isAnnotationPathImg));
        }
    }

    @Override
    public void loadSignatureFile(BinderInfo binder) {
        if (this.signatureFileLoader != null) {
            this.signatureFileLoader.cleanup();
        }
        this.signatureFileLoader = new SignatureFileLoader();
        this.signatureFileLoader.init(binder, null, this);
        this.signatureFileLoader.load(null);
    }

    @Override
    public void onSignaturesAdded(List<SignatureFile> signatures) {
    }

    @Override
    public void onSignaturesLoaded(List<SignatureFile> signatures) {
        if (signatures != null) {
            for (SignatureFile signatureFile : signatures) {
                if (this.signatureFile.equals(signatureFile) && this.view != null) {
                    ((SignatureView) this.view).showSignatureName(this.signatureName);
                }
            }
        }
    }

    @Override
    public void onSignaturesRemoved(List<SignatureFile> list) {
    }

    @Override
    public String getSignatureName() {
        return this.signatureRepository.getSubtitle();
    }

    @Override
    public void detachView() {
        this.view = null;
    }

    @Override
    public void cleanup() {
        if (this.signatureFileLoader != null) {
            this.signatureFileLoader.cleanup();
            this.signatureFileLoader = null;
        }
        if (this.signatureSaver != null) {
            this.signatureSaver.cleanup();
            this.signatureSaver = null;
        }
    }

    @Override
    public void getSignaturePath() {
        String path = this.signatureRepository.getTitle();
        if (StringUtils.isEmpty(path)) {
            this.signatureRepository.removeListener(new SignaturePathCallback());
        } else if (this.view != null) {
            ((SignatureView) this.view).showSignaturePath(path);
        }
    }

    @Override
    public String getSignatureTitle() {
        String title = SessionManager.getInstance().getDescription();
        return StringUtils.isEmpty(title) ? DisplayNames.getDisplayName(SessionManager.getInstance().getSettings()) : title;
    }

    @Override
    public void setSignatureFile(SignatureFile signatureFile) {
        this.signatureFile = signatureFile;
        this.signatureName = signatureFile.getName();
        this.signer = signatureFile.getCurrentSignee();
        this.signatureRepository = getSignatureRepository();
        this.signatureSaver = new BinderInteractorImpl();
        this.signatureSaver.setListener(new SignatureChangeListener());
    }

    @Override
    public void renameSignature(String name) {
        // Nothing to save when the name equals the stored or the default name
        if (StringUtils.isEqual(name, SessionManager.getInstance().getDescription()) || StringUtils.isEqual(name, DisplayNames.getDisplayName(SessionManager.getInstance().getSettings()))) {
            if (this.view != null) {
                ((SignatureView) this.view).onSignatureUpdated();
            }
            return;
        }
        // A new name goes to archiveBinder; RenameCallback reports back to the view.
        SessionManager.getInstance().archiveBinder(name, new RenameCallback());
    }

    /**
     * Package-private and overridable, so a subclass in this package can supply another
     * SessionInteractor.
     */
    SessionInteractor getSignatureRepository() {
        return SessionManager.getInstance();
    }
}
