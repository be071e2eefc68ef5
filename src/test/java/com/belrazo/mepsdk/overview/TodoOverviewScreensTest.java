/*
 * Drives the to-do overview screens under Robolectric. Each test resets the SDK client, signs a
 * user in locally, hosts a fragment in a bare activity and reads the rows of its RecyclerView. The
 * open-list test clicks a to-do row and follows the recorded intent into an MXStackActivity that
 * hosts the details fragment. The closed-list tests either complete one to-do first or leave none,
 * then check the rows or the empty state.
 */
package com.belrazo.mepsdk.overview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;

import com.belrazo.binder.model.Result;
import com.belrazo.binder.model.interactor.AuthInteractorImpl;
import com.belrazo.binder.model.interactor.TodoInteractorImpl;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.ui.flow.todo.TodoDetailsFragment;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.isdk.SdkClient;
import com.belrazo.mepsdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class TodoOverviewScreensTest {

    private static AppCompatActivity host() {
        org.robolectric.android.controller.ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The Material Components theme is set on the instance before setup(), so it is already in
        // place when the fragment's views are inflated.
        controller.get().setTheme(R.style.Theme_MaterialComponents_Light_NoActionBar);
        return controller.setup().get();
    }

    private static RecyclerView open(AppCompatActivity activity, Fragment fragment) {
        // commitNow attaches the fragment synchronously. Idling the main looper then runs any work
        // the fragment posted before its list is read.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ShadowLooper.idleMainLooper();
        RecyclerView list = fragment.getView().findViewById(R.id.recyclerView_todos);
        // A RecyclerView creates view holders only for rows inside its laid-out bounds, so a 1000
        // by 4000 layout is forced here. Without it, findViewHolderForAdapterPosition returns null
        // and the row lookups find nothing.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        return list;
    }

    private static void signIn() {
        // The client is reset and the repositories refreshed before the local login, so state from
        // an earlier test does not carry into the screens. The login's Result is never checked.
        SdkClient.reset();
        OverviewRepositories.refreshAll();
        new AuthInteractorImpl().loginWithLocal("alice@acme.test", null, "Alice#2024", null, null, false, null, null, new Result<>());
    }

    @Test
    public void openToDosListAndOpenOne() {
        signIn();
        AppCompatActivity activity = host();
        RecyclerView list = open(activity, new TodoOverviewFragment());
        int rows = list.getAdapter().getItemCount();
        assertTrue("rows: " + rows, rows > 2);
        int todoRow = -1;
        // Keeps the last laid-out row whose view contains a to-do title. Rows without that view,
        // and rows with no view holder, are passed over.
        for (int i = 0; i < rows; i++) {
            if (list.findViewHolderForAdapterPosition(i) != null
                    && list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_todo_title) != null) todoRow = i;
        }
        assertTrue(todoRow >= 0);
        list.findViewHolderForAdapterPosition(todoRow).itemView.performClick();
        ShadowLooper.idleMainLooper();
        // Robolectric records started activities instead of launching them, so the intent is read
        // back here and the details screen is built from it below.
        Intent opened = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(TodoDetailsFragment.class.getName(), opened.getStringExtra(MXStackActivity.EXTRA_FRAGMENT_CLASS));
        org.robolectric.android.controller.ActivityController<MXStackActivity> detail = Robolectric.buildActivity(MXStackActivity.class, opened).setup();
        ShadowLooper.idleMainLooper();
        TodoDetailsFragment screen = (TodoDetailsFragment) detail.get().getSupportFragmentManager().getFragments().get(0);
        // The details fragment's scrollView field is cast to a RecyclerView and laid out the same
        // way as the list, so its first row gets a view holder.
        RecyclerView detailRows = (RecyclerView) screen.scrollView;
        detailRows.measure(0, 0);
        detailRows.layout(0, 0, 1000, 4000);
        android.widget.TextView title = detailRows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.todo_title);
        assertTrue(title.getText().length() > 0);
        detail.destroy();
    }

    @Test
    public void closedToDosList() {
        signIn();
        BinderTodo todo = new BinderTodo();
        todo.setObjectId("B_plan");
        todo.setId("TD_call");
        TodoInteractorImpl interactor = new TodoInteractorImpl();
        interactor.init(todo, null);
        interactor.setCompleted(true, new Result<>());
        // The to-do is completed before the repositories are refreshed and the fragment opened, so
        // the closed list is built after that change.
        OverviewRepositories.refreshAll();
        AppCompatActivity activity = host();
        RecyclerView list = open(activity, new ClosedTodoOverviewFragment());
        assertEquals(2, list.getAdapter().getItemCount()); // the to-do and the load-more footer
        assertEquals("Book a review call", ((android.widget.TextView) list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.tv_todo_title)).getText().toString());
    }

    @Test
    public void noClosedToDosShowsTheEmptyState() {
        signIn();
        AppCompatActivity activity = host();
        ClosedTodoOverviewFragment fragment = new ClosedTodoOverviewFragment();
        open(activity, fragment);
        assertEquals(android.view.View.VISIBLE, fragment.getView().findViewById(R.id.overview_empty_group).getVisibility());
        // With no closed to-dos, the test expects both the empty group shown and the filter
        // control disabled.
        assertTrue(!fragment.getView().findViewById(R.id.tv_filter).isEnabled());
    }
}
