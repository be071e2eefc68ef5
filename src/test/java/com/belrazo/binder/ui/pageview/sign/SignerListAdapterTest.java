/*
 * Binds SignerListAdapter to a RecyclerView in a bare activity and checks each row's name and
 * completed badge. It also checks that the selection listener is told of the first row on the
 * first layout and of a row when it is clicked. Rows are fetched by adapter position after an
 * explicit measure and layout, which is what creates their view holders.
 */
package com.belrazo.binder.ui.pageview.sign;

import static org.junit.Assert.assertEquals;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belrazo.binder.model.Result;
import com.belrazo.binder.model.entity.Signee;
import com.belrazo.binder.model.interactor.AuthInteractorImpl;
import com.belrazo.isdk.SdkClient;
import com.belrazo.mepsdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SignerListAdapterTest {

    /**
     * Only the binder and signee ids are set; the name and signed state shown come from the client
     * for those ids.
     */
    private static Signee signee(String id) {
        Signee signee = new Signee();
        signee.setObjectId("B_plan");
        signee.setId(id);
        return signee;
    }

    @Test
    public void signeesShowWithTheirSignedBadgeAndTheTappedOneIsSelected() {
        SdkClient.reset();
        new AuthInteractorImpl().loginWithLocal("alice@acme.test", null, "Alice#2024", null, null, false, null, null, new Result<>());
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(list);
        List<String> selected = new ArrayList<>();
        SignerListAdapter adapter = new SignerListAdapter();
        adapter.setSigners(Arrays.asList(signee("SG_bob"), signee("SG_alice")));
        adapter.setOnSignerSelectedListener((s, position, animate) -> selected.add(s.getId() + "@" + position));
        list.setAdapter(adapter);
        // RecyclerView binds no rows until measured and laid out; 1000 by 1000 leaves room for
        // both.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);

        View bob = list.findViewHolderForAdapterPosition(0).itemView;
        View alice = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Bob Baker", ((TextView) bob.findViewById(R.id.signee_name)).getText().toString());
        assertEquals(View.VISIBLE, bob.findViewById(R.id.signee_completed_badge).getVisibility());
        assertEquals("Alice Archer", ((TextView) alice.findViewById(R.id.signee_name)).getText().toString());
        assertEquals(View.GONE, alice.findViewById(R.id.signee_completed_badge).getVisibility());
        // The listener has already reported the first signee at position 0 with no tap.
        assertEquals("[SG_bob@0]", selected.toString());

        alice.performClick();
        // Layout runs again after the click so any rebinding happens first; exactly one more
        // entry, for position 1, must follow.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        assertEquals("[SG_bob@0, SG_alice@1]", selected.toString());
    }
}
