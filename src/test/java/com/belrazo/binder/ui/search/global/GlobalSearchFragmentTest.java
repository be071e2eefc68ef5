/*
 * Opens GlobalSearchFragment in a plain activity over a locally logged-in client, types a keyword,
 * fires the search editor action and reads result names out of the RecyclerView. One test narrows
 * results with a type chip and reopens the screen to find the keyword in history. The other seeds
 * twenty to-dos in another binder and searches inside one binder. Lists are measured and laid out
 * by hand before their children are read, since a RecyclerView has no child views until then.
 */
package com.belrazo.binder.ui.search.global;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.belrazo.binder.model.Result;
import com.belrazo.binder.model.interactor.AuthInteractorImpl;
import com.belrazo.isdk.SdkClient;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.mepsdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GlobalSearchFragmentTest {
    /**
     * Measures the list at exactly 480 by 2000, lays it out, then takes the text of the given id
     * from each child that has it. Rows without that id, such as a footer, are skipped, and rows
     * past 2000 pixels are not bound, so they are not read.
     */
    private static List<String> texts(RecyclerView list, int id) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = (TextView) list.getChildAt(i).findViewById(id);
            if (t != null) texts.add(t.getText().toString());
        }
        return texts;
    }

    private static View open() {
        return open(null);
    }

    /** The search screen, narrowed to the binder when one is given. */
    private static View open(String binderId) {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        GlobalSearchFragment fragment = new GlobalSearchFragment();
        Bundle args = new Bundle();
        // open() passes null here, which leaves the search unscoped.
        args.putString("binder_id", binderId);
        fragment.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment.getView();
    }

    /** Types the keyword in the search box and searches; the results list. */
    private static RecyclerView searchFor(View root, String keyword) {
        EditText box = (EditText) root.findViewById(R.id.global_search_input);
        box.setText(keyword);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Idles the main looper so results delivered through it are in the list before it is
        // returned.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return (RecyclerView) root.findViewById(R.id.search_result_recyclerview);
    }

    @Test
    public void searchNarrowByTypeAndKeepHistory() {
        SdkClient.reset();
        new AuthInteractorImpl().loginWithLocal("alice@acme.test", null, "Alice#2024", null, null, false, null, null, new Result<>());
        View root = open();
        assertEquals(View.VISIBLE, root.findViewById(R.id.global_search_empty).getVisibility());
        RecyclerView results = searchFor(root, "plan");
        // sorted fixes the order, since the list's own order is not what is checked.
        assertEquals("[plan.pdf, Sign the plan, Plan agreement]", sorted(texts(results, R.id.tv_result_name)));

        RecyclerView types = (RecyclerView) root.findViewById(R.id.recyclerView_type);
        // Laid out 2000 wide so the chips are bound as children and index 2 exists.
        types.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        types.layout(0, 0, 2000, 100);
        types.getChildAt(2).performClick(); // To-dos
        assertEquals("[Sign the plan]", texts(results, R.id.tv_result_name).toString());

        View again = open();
        RecyclerView history = (RecyclerView) again.findViewById(R.id.global_search_history);
        // A new screen lists the earlier keyword, so history outlives the fragment that searched.
        assertEquals("[plan]", texts(history, R.id.search_history_content).toString());
    }

    /** A search in one binder whose first page is full with other binders' results still offers more. */
    @Test
    public void aSearchInOneBinderOffersMoreAfterAFullPage() {
        SdkClient.reset();
        new AuthInteractorImpl().loginWithLocal("alice@acme.test", null, "Alice#2024", null, null, false, null, null, new Result<>());
        // Twenty to-dos matching "plan" in another binder, enough to fill a first page with
        // matches outside the searched binder.
        for (int i = 0; i < 20; i++) {
            JsonRequest todo = new JsonRequest("CREATE_TODO");
            todo.setObjectId("B_archive");
            todo.addDataItem("name", "Archive plan " + i);
            SdkClient.getInstance().sendRequest(todo, null);
        }
        View root = open("B_plan");
        RecyclerView results = searchFor(root, "plan");
        assertEquals("[plan.pdf, Sign the plan, Plan agreement]", sorted(texts(results, R.id.tv_result_name)));
        assertEquals("[" + root.getContext().getString(R.string.global_search_load_more) + "]", texts(results, R.id.tv_result_footer).toString());
    }

    /**
     * Rebuilds the list in the fixed order plan.pdf, Sign the plan, Plan agreement, keeping only
     * names present; the size check fails on any other name or a duplicate. Example: [Plan
     * agreement, plan.pdf] passes here as [plan.pdf, Plan agreement], while [plan.pdf, plan.pdf]
     * gives 1 against 2 and fails.
     */
    private static String sorted(List<String> list) {
        List<String> order = new ArrayList<>();
        for (String s : new String[]{"plan.pdf", "Sign the plan", "Plan agreement"}) if (list.contains(s)) order.add(s);
        assertEquals(list.size(), order.size());
        return order.toString();
    }
}
