/*
 * Tests how binder file interactors list folders, files and signature pages, and how they report
 * later changes to registered listeners. The heard list is shared: Listener and the anonymous
 * callbacks in the second test append labelled id lists to it. Assertions compare its whole string
 * form, so the order of notifications matters. The first test drives a PageFileInteractor through
 * listing, renaming, a whiteboard added through a separate BinderFileInteractor, signature pages,
 * to-dos, local mode and a missing binder. The second drives a SignatureFileLoader through
 * folders, files and a rename.
 */
package com.belrazo.binder.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belrazo.binder.common.PropertyRequestCallback;
import com.belrazo.binder.model.entity.BinderInfo;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.File2;
import com.belrazo.binder.model.entity.Folder;
import com.belrazo.binder.model.entity.Page;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.interactor.AuthInteractorImpl;
import com.belrazo.binder.model.interactor.BinderFileInteractor;
import com.belrazo.binder.model.interactor.PageFileInteractor;
import com.belrazo.binder.model.interactor.SignatureFileLoader;
import com.belrazo.binder.model.interactor.SignerInteractor;
import com.belrazo.isdk.SdkClient;
import com.belrazo.isdk.backend.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PageFileInteractorTest {
    /**
     * JUnit creates a new test instance for each test method, so this list starts empty in every
     * test.
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() {
        SdkClient.reset();
        new AuthInteractorImpl().loginWithLocal("alice@acme.test", null, "Alice#2024", null, null, false, null, null, new Result<>());
    }

    private static String ids(List<? extends Entity> list) {
        List<String> ids = new ArrayList<>();
        for (Entity e : list) ids.add(e.getId());
        return ids.toString();
    }

    @Test
    public void filesFoldersSignaturePagesAndTodos() {
        PageFileInteractor files = new PageFileInteractor();
        // Binds the interactor to B_plan and registers Listener, which receives the file change
        // callbacks checked below.
        files.setEntity(new BinderInfo("B_plan"), new Listener());
        Result<List<Entity>> root = new Result<>();
        // A null folder lists the binder's top level, where only F_plan is expected.
        files.subscribeFiles(null, root);
        assertEquals("[F_plan]", ids(root.ok()));
        // A Folder built from just the binder id and folder id is enough to address the folder,
        // with no earlier fetch.
        Folder folder = new Folder();
        folder.setObjectId("B_plan");
        folder.setId("FD_2024");
        Result<List<Entity>> inFolder = new Result<>();
        files.subscribeFiles(folder, inFolder);
        File2 tax = (File2) inFolder.ok().get(0);
        assertEquals("tax.pdf", tax.getName());
        // The rename goes through the entity itself, not the interactor, yet Listener is still
        // expected to hear it as onFilesUpdated.
        tax.setString("name", "tax-2024.pdf", new PropertyRequestCallback("name", null));
        assertEquals("[updated [F_tax]]", heard.toString());
        BinderFileInteractor boards = new BinderFileInteractor(); // a file added while subscribed: its later changes are heard too
        boards.setBinderInfo(new BinderInfo("B_plan"));
        Result<File2> sketch = new Result<>();
        boards.createWhiteboardFile(folder, "Sketch", 0, 0, 0, 0, null, true, sketch);
        sketch.ok().setString("name", "Sketch 2", new PropertyRequestCallback("name", null));
        // The full expected order is the tax rename, then the whiteboard's creation, then its
        // rename, each as a separate callback.
        assertEquals("[updated [F_tax], added [" + sketch.ok().getId() + "], updated [" + sketch.ok().getId() + "]]", heard.toString());

        SignatureFile agreement = new SignatureFile();
        agreement.setObjectId("B_plan");
        agreement.setId("SF_plan");
        Result<List<Page>> pages = new Result<>();
        // Signature pages are listed per signature file, which is addressed like the folder, by
        // binder id and file id.
        files.subscribeSignaturePages(agreement, pages);
        assertEquals("[P_sign1]", ids(pages.ok()));

        Result<BinderTodo> todo = new Result<>();
        files.createTodo("Review the agreement", null, todo);
        assertEquals("Review the agreement", todo.ok().getString("name"));
        // A fresh BinderInfo for the same id reads the flag, so the change must be stored for the
        // binder, not only on the interactor's own object.
        files.setLocalMode(true, new Result<>());
        assertTrue(new BinderInfo("B_plan").getBoolean("is_local_mode"));

        // Rebinds to an unknown binder with a null listener; a later subscription must fail with
        // NOT_FOUND instead of completing.
        files.setEntity(new BinderInfo("B_gone"), null);
        Result<List<Entity>> missing = new Result<>();
        files.subscribeFiles(null, missing);
        missing.failedWith(Backend.NOT_FOUND);
        files.cleanup();
    }

    @Test
    public void foldersFilesAndSignatureFilesOfABinder() {
        SignatureFileLoader loader = new SignatureFileLoader();
        // Binds the loader to B_plan with two callbacks: the first receives folder, file and page
        // changes, and the second receives signature lists. Only the methods that append to heard
        // are checked.
        loader.init(new BinderInfo("B_plan"), new SignerInteractor.Callback() {
            public void onFoldersCreated(List<Folder> list) {
            }

            public void onFoldersUpdated(List<Folder> list) {
            }

            public void onFoldersDeleted(List<Folder> list) {
            }

            public void onFolderChanged(Folder folder) {
            }

            public void onContentChanged() {
                heard.add("changed");
            }

            public void onFilesCreated(List<File2> list) {
            }

            public void onFilesUpdated(List<File2> list) {
                heard.add("files updated " + ids(list));
            }

            public void onFilesDeleted(List<File2> list) {
            }

            public void onPagesCreated(List<Page> list) {
            }

            public void onPagesUpdated(List<Page> list) {
            }

            public void onPagesDeleted(List<Page> list) {
            }
        }, new SignerInteractor.SignerInteractorCallback() {
            public void onSignaturesLoaded(List<SignatureFile> list) {
                // Expected first in the sequence asserted below, so the signatures are reported
                // before the file rename.
                heard.add("signatures " + ids(list));
            }

            public void onSignaturesAdded(List<SignatureFile> list) {
            }

            public void onSignaturesRemoved(List<SignatureFile> list) {
            }
        });
        Result<List<Folder>> folders = new Result<>();
        loader.subscribeSubFolders(null, folders);
        Result<List<File2>> files = new Result<>();
        // Files are listed from the first folder returned for the top level.
        loader.subscribeSubFiles(folders.ok().get(0), files);
        assertEquals("[F_tax]", ids(files.ok()));
        files.value.get(0).setString("name", "tax-final.pdf", new PropertyRequestCallback("name", null));
        // The rename is expected to produce onFilesUpdated and then onContentChanged, in that
        // order, after the signatures.
        assertEquals("[signatures [SF_plan], files updated [F_tax], changed]", heard.toString());
        loader.cleanup();
    }

    /**
     * Non-static, so it can append to the test's heard list; it records only file events, each as
     * a label followed by ids.
     */
    private class Listener implements SignerInteractor.PageChangeListener {
        public void onFileOrderChanged(Folder folder) {
        }

        public void onPageOrderChanged() {
        }

        public void onFilesAdded(List<File2> list) {
            heard.add("added " + ids(list));
        }

        public void onFilesUpdated(List<File2> list) {
            heard.add("updated " + ids(list));
        }

        public void onFilesDeleted(List<File2> list) {
            heard.add("deleted " + ids(list));
        }

        public void onPagesAdded(List<Page> list) {
        }

        public void onPagesUpdated(List<Page> list) {
        }

        public void onPagesDeleted(List<Page> list) {
        }
    }
}
