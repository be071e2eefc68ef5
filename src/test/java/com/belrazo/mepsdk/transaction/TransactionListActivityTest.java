package com.belrazo.mepsdk.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.transaction.filter.TransactionFilterFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The transaction screen: the list page, the filter page over it and back, and the processing strip. */
@RunWith(RobolectricTestRunner.class)
public class TransactionListActivityTest {
    private static Fragment top(TransactionListActivity activity) {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.layout_fragment);
    }

    @Test
    public void listFilterBackAndProcessingStrip() {
        TransactionListActivity activity = Robolectric.buildActivity(TransactionListActivity.class,
                TransactionListActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        Fragment list = top(activity);
        assertTrue(list instanceof TransactionListFragment);
        assertEquals(View.GONE, activity.findViewById(R.id.layout_process).getVisibility());

        list.getView().findViewById(R.id.btn_filter).performClick();
        assertTrue(top(activity) instanceof TransactionFilterFragment);
        activity.onBackPressed();
        assertTrue(top(activity) instanceof TransactionListFragment);

        activity.updateProcessView(4, 3, 1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_process).getVisibility());
        assertEquals("Failed processing 1 out of 4 transactions.",
                ((TextView) activity.findViewById(R.id.tv_process_info)).getText().toString());
        activity.findViewById(R.id.tv_try_again).performClick();
        activity.updateProcessView(4, 4, 0);
        assertEquals(View.GONE, activity.findViewById(R.id.layout_process).getVisibility());
    }
}
