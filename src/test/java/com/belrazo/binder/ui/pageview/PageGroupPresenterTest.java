package com.belrazo.binder.ui.pageview;

import static org.junit.Assert.assertEquals;

import com.belrazo.binder.model.Result;
import com.belrazo.binder.model.entity.File2;
import com.belrazo.binder.model.entity.Page;
import com.belrazo.binder.model.interactor.AuthInteractorImpl;
import com.belrazo.isdk.SdkClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PageGroupPresenterTest {
    @Test
    public void listsThePagesOfTheFile() {
        SdkClient.reset();
        new AuthInteractorImpl().loginWithLocal("alice@acme.test", null, "Alice#2024", null, null, false, null, null, new Result<>());
        final List<String> shown = new ArrayList<>();
        File2 file = new File2();
        file.setObjectId("B_plan");
        file.setId("F_plan");
        PageGroupPresenterImpl presenter = new PageGroupPresenterImpl();
        presenter.setFile(file);
        presenter.attachView(new PageGroupView() {
            @Override
            public void setListItems(List<Page> pages) {
                for (Page p : pages) shown.add(p.getId() + ":" + p.getPageType());
            }

            @Override
            public void showProgress() {
            }

            @Override
            public void hideProgress() {
            }
        });
        assertEquals("[P_plan1:1]", shown.toString());
    }
}
