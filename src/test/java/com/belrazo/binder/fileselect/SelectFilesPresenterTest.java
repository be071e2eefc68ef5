package com.belrazo.binder.fileselect;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.belrazo.binder.common.event.SubscribeEvent;
import com.belrazo.binder.model.Result;
import com.belrazo.binder.model.entity.BinderInfo;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.File2;
import com.belrazo.binder.model.entity.Folder;
import com.belrazo.binder.model.interactor.AuthInteractorImpl;
import com.belrazo.binder.ui.files.FileItem;
import com.belrazo.isdk.SdkClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SelectFilesPresenterTest {
    private final List<String> shown = new ArrayList<>();
    private SubscribeEvent posted;

    @Subscribe
    public void onEvent(SubscribeEvent event) {
        posted = event;
    }

    private static List<String> ids(List<? extends Entity> list) {
        List<String> ids = new ArrayList<>();
        for (Entity e : list) ids.add(e.getId());
        return ids;
    }

    @Test
    public void browseFoldersAndPostTheSelection() {
        SdkClient.reset();
        new AuthInteractorImpl().loginWithLocal("alice@acme.test", null, "Alice#2024", null, null, false, null, null, new Result<>());
        SelectFilesPresenterImpl presenter = new SelectFilesPresenterImpl();
        presenter.attachBinder(new BinderInfo("B_plan"));
        presenter.attachView(new SelectFilesView() {
            @Override
            public void showFoldersAndFiles(List<Folder> folders, List<File2> files) {
                shown.add(ids(folders) + " " + ids(files));
            }

            @Override
            public void showProgress() {
            }

            @Override
            public void hideProgress() {
            }
        });
        presenter.setCurrentFolder(null);
        Folder folder = new Folder();
        folder.setObjectId("B_plan");
        folder.setId("FD_2024");
        presenter.setCurrentFolder(folder);
        assertEquals("[[FD_2024] [F_plan], [] [F_tax]]", shown.toString());

        File2 tax = new File2();
        tax.setObjectId("B_plan");
        tax.setId("F_tax");
        Bundle args = new Bundle();
        args.putInt("action_id", 132);
        EventBus.getDefault().register(this);
        presenter.postSelection(Collections.singletonList(FileItem.of(tax)), args);
        EventBus.getDefault().unregister(this);
        assertEquals(132, posted.getType());
        List<FileItem> items = posted.getData();
        assertEquals("F_tax", items.get(0).getEntity().getId());
    }
}
