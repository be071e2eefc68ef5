/*
 * Exercises the to-do tab of a conversation opened from the Home screen through the whole app,
 * tapping real views, dispatching touch events and idling the main looper between steps. titles
 * reads the to-do titles from adapter views. touch and drag synthesize a long press and a move on
 * a row's drag handle. sortBy picks a mode from the Sort by popup, and openTodos switches the chat
 * to its to-do tab. The tests cover search filtering, the sort modes, the custom order a drag sets
 * and keeps across reopening, and the detail screen's comment, pin, delete and reminder edit,
 * reading backend state through BinderTodo by binder and to-do id.
 */
package com.belrazo.binder.ui.todo.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.flow.BaseDetailFragment;
import com.belrazo.binder.ui.flow.todo.TodoEditFragment;
import com.belrazo.binder.ui.util.DateUtil;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.domain.ChatScreenTest;
import com.belrazo.mepwl.AppLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The to-do tab of a conversation opened from the Home tab: search, sort, reorder, and a to-do's detail. */
@RunWith(RobolectricTestRunner.class)
public class TodoListFragmentTest {

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        // Each position gets a freshly built view, so the result does not depend on which rows are
        // on screen.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView title = list.getAdapter().getView(i, null, list).findViewById(R.id.task_title_textview);
            // Rows without a task_title_textview, such as the header, are skipped, so the list
            // holds to-do titles only.
            if (title != null) titles.add(title.getText().toString());
        }
        return titles;
    }

    private static void touch(ListView list, int action, View at) {
        // The two window positions are subtracted so the event's coordinates are in the list's own
        // space, aimed at the centre of the target view.
        int[] listAt = new int[2];
        int[] viewAt = new int[2];
        list.getLocationInWindow(listAt);
        at.getLocationInWindow(viewAt);
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action,
                viewAt[0] - listAt[0] + at.getWidth() / 2f, viewAt[1] - listAt[1] + at.getHeight() / 2f, 0);
        // The event goes to the list rather than to the target view, so the list's own touch
        // handling, which a drag relies on, sees it.
        list.dispatchTouchEvent(event);
    }

    /** Long-presses the drag handle of the row at from, and drops the row on the row at to. */
    private static void drag(ListView list, int from, int to) {
        // getChildAt counts laid-out children, not adapter positions. With the list at its top,
        // child 0 is the header, so child 3 is the third to-do.
        View handle = list.getChildAt(from).findViewById(R.id.drag_move_imageview);
        touch(list, MotionEvent.ACTION_DOWN, handle);
        // A second of main-looper time between down and move is what turns the touch into a long
        // press on the handle.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Move and up both land on the centre of the target row, dropping the dragged row there.
        touch(list, MotionEvent.ACTION_MOVE, list.getChildAt(to));
        touch(list, MotionEvent.ACTION_UP, list.getChildAt(to));
        // Idling lets the reorder finish before the caller reads titles.
        AppLauncher.idle();
    }

    /** Picks the sort mode of this label in the list's Sort by menu. */
    private static void sortBy(Activity chat, int label) {
        chat.findViewById(R.id.tv_sort_by).performClick();
        // The Sort by menu appears as the application's latest popup window, whose content view is
        // a ListView of mode labels.
        ListView modes = (ListView) Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < modes.getAdapter().getCount(); i++) {
            View row = modes.getAdapter().getView(i, null, modes);
            // Rows are matched by text against the label's string resource, and each matching row
            // is clicked; if none matches, the sort is left unchanged.
            if (chat.getString(label).equals(((TextView) row).getText().toString())) {
                modes.performItemClick(row, i, modes.getAdapter().getItemId(i));
            }
        }
        AppLauncher.idle();
    }

    /** Opens the conversation's to-do tab: its list. */
    private static ListView openTodos(Activity chat) {
        chat.findViewById(R.id.btn_todo).performClick();
        // A second of looper time lets the tab load before the list is looked up; findViewById
        // returns null if it is not there.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return chat.findViewById(android.R.id.list);
    }

    @Test
    public void customSortIsKeptWhenTheTabOpensAgain() {
        Activity chat = ChatScreenTest.openFromHome("alice@acme.test", "Alice#2024", "Retirement plan");
        openTodos(chat);
        sortBy(chat, R.string.Custom);
        // Opening the chat again from Home builds a new tab, so the order asserted next is the
        // stored custom order rather than leftover view state.
        chat = ChatScreenTest.openFromHome("alice@acme.test", "Alice#2024", "Retirement plan");
        assertEquals("[Send tax documents, Book a review call, Sign the plan]", titles(openTodos(chat)).toString());
    }

    @Test
    public void aToDosDetailClosesByItsBarsBack() {
        Activity chat = ChatScreenTest.openFromHome("alice@acme.test", "Alice#2024", "Retirement plan");
        // Position 1 is the first to-do after the header.
        openTodos(chat).performItemClick(null, 1, 0);
        Activity detail = AppLauncher.follow(chat);
        assertEquals("Nov 12, 2026", ((android.support.v7.widget.Toolbar) detail.findViewById(R.id.toolbar_flow_detail)).getSubtitle()); // made in November
        ((android.support.v7.widget.Toolbar) detail.findViewById(R.id.toolbar_flow_detail)).getChildAt(0).performClick();
        // The toolbar's first child, clicked just above, acts as its back button, and it must
        // finish the detail.
        assertTrue(detail.isFinishing());
    }

    /** The reminder tapped in a to-do's detail: the day and time picked in its editor are saved, and the detail shows them. */
    @Test
    public void aToDosReminderIsChangedFromItsDetail() {
        Activity chat = ChatScreenTest.openFromHome("alice@acme.test", "Alice#2024", "Retirement plan");
        openTodos(chat).performItemClick(null, 1, 0); // Send tax documents, with no reminder
        Activity detail = AppLauncher.follow(chat);
        // The detail's scroll view is a RecyclerView, laid out here so its first row, the to-do
        // itself, can be read.
        RecyclerView rows = ChatScreenTest.laidOut((RecyclerView) ((BaseDetailFragment) ChatScreenTest.shown(detail)).scrollView);
        TextView reminder = rows.getChildAt(0).findViewById(R.id.todo_remind_time);
        assertEquals("No reminder", reminder.getText().toString());
        reminder.performClick();
        AppLauncher.idle();
        Fragment editor = ((MXStackActivity) detail).getSupportFragmentManager().findFragmentByTag(TodoEditFragment.FRAGMENT_TAG);
        editor.getView().findViewById(R.id.todo_remind_time).performClick();
        // The date picker and then the time picker open as dialog fragments, each confirmed with
        // its OK button. The looper is idled before each lookup so the dialog is already shown.
        for (String picker : new String[] {"REMIND_DATE_PICKER", "REMIND_TIME_PICKER_DLG"}) {
            AppLauncher.idle();
            ((DialogFragment) detail.getFragmentManager().findFragmentByTag(picker)).getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        }
        AppLauncher.idle();
        // A BinderTodo holding only the binder and to-do ids is used to read TD_docs's saved
        // reminder back.
        BinderTodo docs = new BinderTodo();
        docs.setObjectId("B_plan");
        docs.setId("TD_docs");
        assertTrue(docs.getReminderTime() > 0);
        // The reminder view found before the edit must now show the saved time, formatted by
        // DateUtil.
        assertEquals(DateUtil.formatDateTime(docs.getReminderTime()), reminder.getText().toString());
        // The editor's first child is its toolbar, and the toolbar's first child is its back
        // button.
        android.support.v7.widget.Toolbar bar = (android.support.v7.widget.Toolbar) ((ViewGroup) editor.getView()).getChildAt(0);
        assertEquals("Edit", bar.getTitle());
        bar.getChildAt(0).performClick(); // the editor's back: the detail again
        AppLauncher.idle();
        assertFalse(editor.isAdded());
    }

    @Test
    public void searchSortReorderAndADeletedToDosDetailCloses() {
        Activity chat = ChatScreenTest.openFromHome("alice@acme.test", "Alice#2024", "Retirement plan");
        ListView list = openTodos(chat);
        assertEquals("[Send tax documents, Book a review call, Sign the plan]", titles(list).toString());

        EditText search = chat.findViewById(R.id.et_search);
        // The query tax keeps only the one title that contains it.
        search.setText("tax");
        AppLauncher.idle();
        assertEquals("[Send tax documents]", titles(list).toString());
        // Clearing the search brings back all three rows before the drag, which works on on-screen
        // children.
        search.setText("");
        AppLauncher.idle();

        drag(list, 3, 1); // the sign to-do first
        // Dropping child 3 on child 1 puts the sign to-do before the one it landed on, and the
        // other two shift down by one.
        assertEquals("[Sign the plan, Send tax documents, Book a review call]", titles(list).toString());

        sortBy(chat, R.string.Alphabetically);
        // The alphabetical sort replaces the custom order that the drag just set.
        assertEquals("[Book a review call, Send tax documents, Sign the plan]", titles(list).toString());

        // After sorting, position 1 is Book a review call, that is TD_call, whose detail the rest
        // of the test works on.
        list.performItemClick(null, 1, 0);
        Activity detail = AppLauncher.follow(chat);
        EditText comment = detail.findViewById(R.id.flow_comment_input);
        comment.setText("Tuesday works");
        // Sending through the IME action posts the comment, and the field is cleared afterwards.
        comment.onEditorAction(EditorInfo.IME_ACTION_SEND);
        AppLauncher.idle();
        RecyclerView rows = ChatScreenTest.laidOut((RecyclerView) ((BaseDetailFragment) ChatScreenTest.shown(detail)).scrollView);
        assertTrue(AppLauncher.screen(detail), AppLauncher.screen(detail).contains("Alice Archer: Tuesday works"));
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals("", comment.getText().toString());
        BinderTodo call = new BinderTodo();
        call.setObjectId("B_plan");
        call.setId("TD_call");
        // The backend must count exactly one comment on TD_call after the send.
        assertEquals(1, call.getCommentCount());
        // Pin is chosen from the detail toolbar's menu, and the to-do then holds a pin id.
        ChatScreenTest.action(detail, R.id.toolbar_flow_detail, R.string.Pin);
        assertTrue(call.getPinId() != null);
        ChatScreenTest.action(detail, R.id.toolbar_flow_detail, R.string.Unpin); // the menu offers Unpin at once
        assertNull(call.getPinId());

        // The menu item with id 1002 asks for confirmation. Its positive button is followed by the
        // detail finishing and the board keeping only the other two to-dos.
        Shadows.shadowOf(detail).clickMenuItem(1002);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppLauncher.idle();
        assertTrue(detail.isFinishing());
        assertEquals("[Send tax documents, Sign the plan]", titles(list).toString());
    }

    /** A drag in a sorted list moves the to-do before the one it was dropped on, and the list shows the custom order. */
    @Test
    public void aDragInASortedListMovesTheToDo() {
        Activity chat = ChatScreenTest.openFromHome("alice@acme.test", "Alice#2024", "Retirement plan");
        ListView list = openTodos(chat);
        sortBy(chat, R.string.Alphabetically);
        // Tracing the drop: child 3 is Sign the plan and child 1 is Book a review call. The custom
        // order docs, call, sign becomes docs, sign, call, and the list then shows that order
        // instead of sorting by name.
        drag(list, 3, 1); // the sign to-do onto the review call, first by name
        assertEquals("[Send tax documents, Sign the plan, Book a review call]", titles(list).toString());
    }
}
