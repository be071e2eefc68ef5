/*
 * Drives the service-request detail screen as its requester, hosted in an MXStackActivity. open()
 * signs a user in and passes the request as a Parceler-wrapped argument bundle. Helpers then send
 * replies, lay out the reply feed to read it as text, and trigger the toolbar's submit item. The
 * tests cover a reply's edit and delete through the long-press menu, and a request's status set by
 * another member before the requester opens it. They also check that only the requester's own
 * replies get a menu.
 */
package com.belrazo.mepsdk.sr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v7.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belrazo.binder.core.SdkFactory;
import com.belrazo.binder.model.Result;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.AuthInteractorImpl;
import com.belrazo.binder.model.interactor.ServiceRequestInteractor;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.isdk.SdkClient;
import com.belrazo.mepsdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** A service request as its requester Carol sees it: replies sent, edited and deleted (her own only); completed and reopened. */
@RunWith(RobolectricTestRunner.class)
public class SrDetailFragmentTest {
    /**
     * Both fields are set by open() and read by the other helpers, so open() must run first in
     * each test.
     */
    private MXStackActivity activity;
    private SrDetailFragment fragment;

    /**
     * The local login runs first, so the screen opens as the user just signed in.
     */
    private void open(String email, String password) {
        new AuthInteractorImpl().loginWithLocal(email, null, password, null, null, false, null, null, new Result<>());
        Bundle args = new Bundle();
        // The fragment reads its request from the "UserBinderVO" argument, wrapped with Parcels so
        // it can travel in a Bundle.
        args.putParcelable("UserBinderVO", Parcels.wrap(UserBinderVO.fromUserBinder(new UserBinder("UB_B_sr", "U_carol"))));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MXStackActivity.class)
                .putExtra(MXStackActivity.EXTRA_FRAGMENT_CLASS, SrDetailFragment.class.getName())
                .putExtra(MXStackActivity.EXTRA_FRAGMENT_ARGS, args);
        activity = Robolectric.buildActivity(MXStackActivity.class, intent).setup().get();
        idle();
        // The hosted fragment is taken as the first one in the manager once the looper has run.
        fragment = (SrDetailFragment) activity.getSupportFragmentManager().getFragments().get(0);
    }

    private static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private View view(int id) {
        return fragment.getView().findViewById(id);
    }

    private String replies() {
        RecyclerView list = (RecyclerView) view(R.id.sr_feed_recyclerview);
        // Exact 480 by 2000 specs and a matching layout make the RecyclerView create its visible
        // children. Only laid-out children are read, and an empty feed yields "".
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each reply's text is followed by ';'. Two replies read, for example, "Please send
            // your W-2s;Here they are;".
            sb.append(((TextView) list.getChildAt(i).findViewById(R.id.tv_text)).getText()).append(';');
        }
        return sb.toString();
    }

    private void send(String text) {
        ((EditText) view(R.id.et_input)).setText(text);
        view(R.id.btn_send).performClick();
        idle();
    }

    private void clickMenu() {
        // The same submit id is used both to reopen and to complete. The fragment's response
        // depends on the request's current status.
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_sr_submit));
        idle();
    }

    @Test
    public void replySentEditedAndDeleted() {
        SdkClient.reset();
        open("carol@client.test", "Carol#2024");
        assertEquals("How do I file the 2024 return?", ((TextView) view(R.id.tv_sr_desc)).getText().toString());
        send("   "); // blank: nothing is sent
        send("Here are my W-2s");
        // A single entry confirms the blank send above added no reply.
        assertEquals("Here are my W-2s;", replies());

        RecyclerView list = (RecyclerView) view(R.id.sr_feed_recyclerview);
        list.getChildAt(0).performLongClick();
        // The test relies on the fragment handling context item id 101 after the long-press menu
        // opens.
        fragment.onContextItemSelected(new RoboMenuItem(101)); // Edit
        ((EditText) view(R.id.et_msg_input)).setText("Here are my W-2s and 1099s");
        view(R.id.tv_save).performClick();
        idle();
        assertEquals("Here are my W-2s and 1099s;", replies());

        list.getChildAt(0).performLongClick();
        fragment.onContextItemSelected(new RoboMenuItem(102)); // Delete, confirmed
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("", replies());
    }

    @Test
    public void completedAfterConfirmingAndReopenedAfterTheAgentClosedIt() {
        SdkClient.reset();
        // Another member signs in first and sets the status to 30 before the requester opens the
        // request.
        new AuthInteractorImpl().loginWithLocal("bob@acme.test", null, "Bob#2024", null, null, false, null, null, new Result<>());
        new ServiceRequestInteractor().updateStatus("B_sr", 30, new Result<>());
        open("carol@client.test", "Carol#2024");
        clickMenu(); // Reopen: no question asked
        // A new UserBinder with the same ids is read, so the asserted 10 is the stored status
        // after reopening.
        assertEquals(10L, new UserBinder("UB_B_sr", "U_carol").getAcdSrStatus());

        // With the status now 10, the same item shows a dialog instead of acting at once.
        clickMenu(); // Complete, after the warning that it cannot be undone
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // After confirming, the stored status is 40.
        assertEquals(40L, new UserBinder("UB_B_sr", "U_carol").getAcdSrStatus());
        // A completed request is expected to hide the reply input.
        assertFalse(view(R.id.input_layout).getVisibility() == View.VISIBLE);
    }

    @Test
    public void anotherMembersReplyOffersNoEditOrDelete() {
        SdkClient.reset();
        new AuthInteractorImpl().loginWithLocal("bob@acme.test", null, "Bob#2024", null, null, false, null, null, new Result<>());
        // The other member's reply is sent before the requester's, so it sits first in the feed.
        new ServiceRequestInteractor().sendReply("B_sr", "Please send your W-2s", new Result<>());
        open("carol@client.test", "Carol#2024");
        send("Here they are");
        RecyclerView list = (RecyclerView) view(R.id.sr_feed_recyclerview);
        assertEquals("Please send your W-2s;Here they are;", replies());
        list.getChildAt(0).performLongClick(); // Bob's: no Edit, no Delete, so no menu
        idle();
        // No dialog has been shown in this test, so null means the long-press opened no menu.
        assertEquals(null, ShadowDialog.getLatestDialog());
        list.getChildAt(1).performLongClick(); // her own
        idle();
        // Unlike the support dialog used for delete confirmations, this menu is cast to the
        // platform AlertDialog. Its list adapter supplies the item labels.
        android.widget.ListAdapter menu = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter();
        assertEquals("Edit, Delete", menu.getItem(0) + ", " + menu.getItem(1));
    }
}
