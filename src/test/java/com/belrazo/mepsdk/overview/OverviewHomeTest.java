/*
 * Drives OverviewPresenter2 with a recording view instead of a screen. setUp initializes the
 * presenter and attaches the view after a fresh login. The first test closes one to-do and then
 * loads, checking the order and counts of the e-sign, file and to-do sections. The second test
 * posts a copy event on the default EventBus, which the attached presenter answers with
 * onCopySuccess. It then loads the target binder's files through SignatureFileLoader to see where
 * the copy landed. Each test calls cleanup() at its end.
 */
package com.belrazo.mepsdk.overview;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.belrazo.binder.common.event.SubscribeEvent;
import com.belrazo.binder.model.Result;
import com.belrazo.binder.model.entity.BinderInfo;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.File2;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.AuthInteractorImpl;
import com.belrazo.binder.model.interactor.GlobalSearchInteractor;
import com.belrazo.binder.model.interactor.SignatureFileLoader;
import com.belrazo.binder.model.interactor.TodoInteractorImpl;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.isdk.SdkClient;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The overview home tab through its presenter and the shared loaders, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OverviewHomeTest {
    /**
     * The view callbacks in order. hideProgress adds nothing, so only "progress" marks the start
     * of a load.
     */
    private final List<String> shown = new ArrayList<>();
    private OverviewPresenter2 presenter;

    /**
     * Reduces results to their item ids, so an expectation can be one string.
     */
    private static String ids(List<GlobalSearchInteractor.SearchResult> items) {
        List<String> ids = new ArrayList<>();
        for (GlobalSearchInteractor.SearchResult item : items) ids.add(item.getItemId());
        return ids.toString();
    }

    /**
     * initialize(null) runs before attachView, and the view is attached before any test triggers a
     * load or posts an event.
     */
    @Before
    public void setUp() {
        SdkClient.reset();
        OverviewRepositories.refreshAll();
        new AuthInteractorImpl().loginWithLocal("alice@acme.test", null, "Alice#2024", null, null, false, null, null, new Result<>());
        presenter = new OverviewPresenter2();
        presenter.initialize(null);
        presenter.attachView(new OverviewView() {
            public void showFileItems(List<GlobalSearchInteractor.SearchResult> items) { shown.add("files " + ids(items)); }
            public void showESignItems(List<GlobalSearchInteractor.SearchResult> items, int totalCount) { shown.add("esign " + ids(items) + " completed " + totalCount); }
            public void showTodoItems(List<GlobalSearchInteractor.SearchResult> items, int totalCount) { shown.add("todo " + ids(items) + " closed " + totalCount); }
            public void onCopySuccess() { shown.add("copied"); }
            public void onCopyFailed(int code, String msg) { shown.add("copy failed " + code); }
            public void showProgress() { shown.add("progress"); }
            public void hideProgress() { }
        });
    }

    @Test
    public void homeTabShowsFilesPendingSignaturesAndOpenTodos() {
        // Marks TD_call completed before loading, so the to-do section leaves it out and counts it
        // among the closed ones.
        BinderTodo call = new BinderTodo();
        call.setObjectId("B_plan");
        call.setId("TD_call");
        TodoInteractorImpl todo = new TodoInteractorImpl();
        todo.init(call, null);
        todo.setCompleted(true, new Result<>());

        presenter.loadData(true);
        // Expected order: progress, then e-sign, files and to-dos. "completed 0" means no signed
        // documents yet, and "closed 1" is the to-do closed above.
        assertEquals("[progress, esign [SF_plan] completed 0, files [F_plan, F_tax], todo [TD_docs, TD_sign] closed 1]", shown.toString());
        presenter.cleanup();
    }

    @Test
    public void aFilePickedForCopyLandsInTheChosenBinderUnderAFreeName() {
        BinderFileVO vo = new BinderFileVO();
        vo.setObjectId("B_plan");
        vo.setItemId("F_plan");
        Bundle args = new Bundle();
        args.putInt("action_module", 6);
        args.putParcelable("entity", Parcels.wrap(vo));
        args.putStringArrayList("arg_file_list", new ArrayList<>(Arrays.asList("plan.pdf")));
        SubscribeEvent event = new SubscribeEvent(new UserBinder("UB_B_archive", "U_alice"), 124);
        event.setArguments(args);
        // The "[copied]" check right after post() needs the presenter to handle the event on the
        // posting thread before post() returns.
        EventBus.getDefault().post(event);
        assertEquals("[copied]", shown.toString());

        SignatureFileLoader archive = new SignatureFileLoader();
        archive.init(new BinderInfo("B_archive"), null, null);
        Result<List<File2>> files = new Result<>();
        archive.loadFiles(null, files);
        // The first file in the archive binder is the copy, saved under a suffixed name rather
        // than the listed "plan.pdf".
        assertEquals("plan (1).pdf", files.ok().get(0).getName());
        presenter.cleanup();
    }
}
