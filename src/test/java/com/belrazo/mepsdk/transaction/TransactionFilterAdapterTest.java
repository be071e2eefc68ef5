/*
 * Checks the chip adapter of the transaction filter by binding it to a horizontal RecyclerView in
 * a Robolectric activity and reading the rows it lays out. The list given to setItems fills both
 * the count row and the chips after it. The close icon on a chip passes that chip's condition to
 * the callback given to the constructor.
 */
package com.belrazo.mepsdk.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.transaction.filter.FilterCondition;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TransactionFilterAdapterTest {
    @Test
    public void showsCountAndChipsAndClosingAChipReportsItsCondition() {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        FilterCondition from = new FilterCondition(104, "From: Jan 1");
        FilterCondition to = new FilterCondition(105, "To: Jan 31");
        FilterCondition status = new FilterCondition(101, "Pending");
        List<FilterCondition> closed = new ArrayList<>();
        TransactionFilterAdapter adapter = new TransactionFilterAdapter(activity, closed::add);
        // Arrays.asList gives a fixed-size list, so the adapter is handed a resizable ArrayList
        // copy.
        adapter.setItems(new ArrayList<>(Arrays.asList(from, to, status)));

        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        list.setAdapter(adapter);
        activity.setContentView(list);
        // Measuring and laying out makes the RecyclerView bind its rows, and the 2000 px width
        // gives the later chips room to be laid out too.
        list.measure(0, 0);
        list.layout(0, 0, 2000, 100);

        assertEquals("3", ((TextView) list.getChildAt(0).findViewById(R.id.tv_count)).getText().toString());
        // Child 0 is the count row, so the chips follow in list order: child 1 holds the start
        // date and child 2 the end date.
        assertEquals("To: Jan 31", ((TextView) list.getChildAt(2).findViewById(R.id.tv_condition)).getText().toString());
        list.getChildAt(2).findViewById(R.id.iv_close).performClick();
        // assertSame checks that the callback got the same FilterCondition object, not just an
        // equal one.
        assertSame(to, closed.get(0));

        // Removing the end date also drops the start date.
        adapter.removeItem(to);
        assertEquals(Arrays.asList(status), adapter.getItems());
    }
}
