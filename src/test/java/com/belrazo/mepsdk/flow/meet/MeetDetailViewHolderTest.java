/*
 * Builds the meet details view holder on a meet that the signed-in user has just scheduled for an
 * hour ahead. With editing allowed, the two action buttons must read Start and Edit and the delete
 * button must stay hidden. setData runs before setEditable, the order under which the labels are
 * checked.
 */
package com.belrazo.mepsdk.flow.meet;

import static org.junit.Assert.assertEquals;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.belrazo.binder.model.Result;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.AuthInteractorImpl;
import com.belrazo.binder.model.interactor.MeetInteractor;
import com.belrazo.isdk.SdkClient;
import com.belrazo.mepsdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MeetDetailViewHolderTest {
    @Test
    public void hostOfAScheduledMeetIsOfferedStartAndEdit() {
        SdkClient.reset();
        new AuthInteractorImpl().loginWithLocal("alice@acme.test", null, "Alice#2024", null, null, false, null, null, new Result<>());
        // Starts one hour (3,600,000 ms) from now and lasts one hour, so the meet is still
        // upcoming when the holder reads it.
        long start = System.currentTimeMillis() + 3600000L;
        Result<UserBinder> scheduled = new Result<>();
        new MeetInteractor().scheduleMeet("Plan kickoff", start, start + 3600000L, "UTC", null, "Goals", false, null,
                0L, Collections.<String, String>emptyMap(), scheduled);

        View view = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.layout_meet_details, null, false);
        // Inflates the details layout without a parent so the holder gets the bare view; its last
        // two arguments are passed as null.
        MeetDetailViewHolder holder = new MeetDetailViewHolder(RuntimeEnvironment.getApplication(), view, null, null);
        holder.setData(scheduled.ok());
        holder.setEditable(true);

        TextView action1 = view.findViewById(R.id.btn_action_1), action2 = view.findViewById(R.id.btn_action_2);
        assertEquals("Start", action2.getText().toString());
        assertEquals("Edit", action1.getText().toString());
        assertEquals(View.GONE, view.findViewById(R.id.btn_delete_meet).getVisibility());
    }
}
