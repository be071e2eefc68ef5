package com.belrazo.mepsdk.overview;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.belrazo.binder.model.Result;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.interactor.TodoInteractorImpl;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.calendar.CalendarFragment;
import com.belrazo.mepwl.AppLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.belrazo.mepsdk.meet.MeetsFromTheListsTest.tab;

/** The Overview tab's lists, as the main screen shows them. */
@RunWith(RobolectricTestRunner.class)
public class OverviewTabTest {

    @Test
    public void eSignViewAllOpensTheList() {
        Activity main = AppLauncher.startLoggedIn("acme.belrazo.test", "alice@acme.test", "Alice#2024");
        tab(main, OverviewFragment.class).getView().findViewById(R.id.overview_e_sign_recyclerview)
                .findViewById(R.id.tv_overview_home_header_view_all).performClick();
        Activity list = AppLauncher.follow(main);
        assertTrue(AppLauncher.screen(list), list instanceof OverviewActivity && AppLauncher.screen(list).contains("Plan agreement"));
    }

    /** Alice closes her to-dos meanwhile; the next visit of the Overview counts them. */
    @Test
    public void closedToDosCountedOnTheNextVisit() {
        Activity main = AppLauncher.startLoggedIn("acme.belrazo.test", "alice@acme.test", "Alice#2024");
        tab(main, OverviewFragment.class);
        tab(main, CalendarFragment.class);
        for (String id : new String[]{"TD_docs", "TD_call", "TD_sign"}) {
            BinderTodo todo = new BinderTodo();
            todo.setObjectId("B_plan");
            todo.setId(id);
            TodoInteractorImpl one = new TodoInteractorImpl();
            one.init(todo, null);
            one.setCompleted(true, new Result<>());
        }
        tab(main, OverviewFragment.class);
        assertTrue(AppLauncher.screen(main), AppLauncher.screen(main).contains("3 closed to-dos"));
    }
}
