/*
 * Drives SignaturePresenter with a view that only logs its callbacks. After a local login the
 * presenter gets a signature file and the view, applySignature runs while the app-wide
 * AnnotationColors holds a signature path, and then the main looper is drained. The log gives the
 * order of view calls, and a fresh Assignee with the signee's ids reads the stored signature back.
 */
package com.belrazo.binder.ui.pageview.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belrazo.binder.model.Result;
import com.belrazo.binder.model.entity.Assignee;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.interactor.AuthInteractorImpl;
import com.belrazo.binder.ui.annotation.model.AnnotationColors;
import com.belrazo.isdk.SdkClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Alice, whose turn it is on the plan agreement, places her signature in its field. */
@RunWith(RobolectricTestRunner.class)
public class SignaturePresenterTest {

    /** Stands for the signing screen, which the first commit does not hold. */
    static class Heard implements SignatureView {
        /**
         * Each callback appends a fixed token and a semicolon, so the string records which calls
         * came and in what order; the show methods record nothing.
         */
        final StringBuilder log = new StringBuilder();

        public void showProgress() {
            log.append("progress;");
        }

        public void hideProgress() {
            log.append("done;");
        }

        public void onSignatureUpdated() {
            log.append("updated;");
        }

        public void onUploadCompleted() {
            log.append("uploaded;");
        }

        public void onUploadFailed() {
            log.append("failed;");
        }

        public void showDefaultName(String name) {
        }

        public void showSignatureName(String name) {
        }

        public void showSignaturePath(String path) {
        }
    }

    @Test
    public void theSigneeWhoseTurnItIsPlacesTheSignature() {
        SdkClient.reset();
        new AuthInteractorImpl().loginWithLocal("alice@acme.test", null, "Alice#2024", null, null, false, null, null, new Result<>());
        SignatureFile file = new SignatureFile();
        file.setObjectId("B_plan");
        file.setId("SF_plan");
        SignaturePresenter presenter = new SignaturePresenter();
        presenter.setSignatureFile(file);
        Heard view = new Heard();
        presenter.attachView(view);
        // The test expects the stored image name alice.png to follow from this path's last part.
        AnnotationColors.getInstance().setSignaturePath("signatures/alice");
        try {
            presenter.applySignature("#0066DE", 2, true);
        } finally {
            AnnotationColors.getInstance().setSignaturePath(null); // the colors are app-wide
        }
        // Runs what was posted to the main looper, so callbacks delivered that way reach the log
        // before it is checked.
        ShadowLooper.idleMainLooper();

        // Expected: progress shown, then hidden, then upload completed, with no update or failure
        // callback.
        assertEquals("progress;done;uploaded;", view.log.toString());
        Assignee alice = new Assignee();
        alice.setObjectId("B_plan");
        alice.setId("SG_alice");
        assertTrue(alice.isSigned());
        assertEquals("alice.png", alice.getString("signature_image"));
        assertEquals("#0066DE", alice.getString("signature_color"));
    }
}
