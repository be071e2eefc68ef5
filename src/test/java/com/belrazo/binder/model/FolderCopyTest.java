/*
 * Creates folder Meet files in binder B_archive with one SignatureFileLoader. A second loader,
 * bound to B_plan, then copies file F_plan into that folder. The copy is checked from the archive
 * side: it must have the same id as the returned copy, the same name and a first page of type 1.
 * The folder name must also be stored in the client.
 */
package com.belrazo.binder.model;

import static org.junit.Assert.assertEquals;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderInfo;
import com.belrazo.binder.model.entity.File2;
import com.belrazo.binder.model.entity.Folder;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.AuthInteractorImpl;
import com.belrazo.binder.model.interactor.SignatureFileLoader;
import com.belrazo.isdk.SdkClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FolderCopyTest {
    @Test
    public void createAFolderAndCopyAFileWithItsPagesIntoIt() {
        SdkClient client = SdkClient.reset();
        new AuthInteractorImpl().loginWithLocal("alice@acme.test", null, "Alice#2024", null, null, false, null, null, new Result<>());
        SignatureFileLoader archive = new SignatureFileLoader();
        archive.init(new BinderInfo("B_archive"), null, null);
        Result<Folder> folder = new Result<>();
        archive.createFolder("Meet files", null, folder);

        SignatureFileLoader plan = new SignatureFileLoader();
        plan.init(new BinderInfo("B_plan"), null, null);
        BinderFile file = new BinderFile();
        file.setObjectId("B_plan");
        file.setItemId("F_plan");
        Result<List<BinderFile>> copies = new Result<>();
        // The target is user binder UB_B_archive of U_alice together with the Folder created
        // above.
        plan.copyFiles(Collections.singletonList(file), new UserBinder("UB_B_archive", "U_alice"), folder.ok(), copies);

        Result<List<File2>> inFolder = new Result<>();
        archive.loadFiles(folder.ok(), inFolder);
        File2 copy = inFolder.ok().get(0);
        assertEquals(copies.ok().get(0).getId(), copy.getId());
        assertEquals("plan.pdf", copy.getName());
        assertEquals(1, copy.getPage().getPageType());
        // The folder's name is read from the client's stored values for binder B_archive and the
        // folder id, not from the Folder object.
        assertEquals("Meet files", client.getValue("B_archive", folder.ok().getId(), "name"));
    }
}
