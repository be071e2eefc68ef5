/*
 * Checks that attaching a view to AssigneeListPresenter for a binder shows the binder members'
 * user ids in order. The anonymous view only records the ids it is shown. The assert runs right
 * after attachView, so the list must reach showAssignees within that call.
 */
package com.belrazo.binder.ui.todo.assignee.list;

import static org.junit.Assert.assertEquals;

import com.belrazo.binder.model.Result;
import com.belrazo.binder.model.entity.Assignee;
import com.belrazo.binder.model.entity.BinderInfo;
import com.belrazo.binder.model.interactor.AuthInteractorImpl;
import com.belrazo.isdk.SdkClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AssigneeListPresenterTest {
    @Test
    public void assigneesAreTheBinderMembersByName() {
        SdkClient.reset();
        new AuthInteractorImpl().loginWithLocal("alice@acme.test", null, "Alice#2024", null, null, false, null, null, new Result<>());
        final List<String> shown = new ArrayList<>();
        AssigneeListPresenter presenter = new AssigneeListPresenter();
        presenter.setBinder(new BinderInfo("B_plan"));
        presenter.attachView(new AssigneeListView() {
            @Override
            public void showAssignees(List<Assignee> assignees) {
                // Only user ids are recorded, in the order the presenter lists them.
                for (Assignee a : assignees) shown.add(a.getUserId());
            }

            @Override
            public void showProgress() {
            }

            @Override
            public void hideProgress() {
            }
        });
        // List.toString gives the bracketed, comma-separated form compared here, so both the
        // members and their order must match.
        assertEquals("[U_alice, U_bob, U_carol]", shown.toString());
    }
}
