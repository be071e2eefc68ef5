/*
 * Runs the email portal lookup end to end and renders its result. A verification code is sent to
 * Bob, read back from the backend, and used to look up his organizations' ids. The ids go to
 * YourPortalsPresenter, and its portals are bound through PortalListAdapter into a RecyclerView in
 * a bare activity. The list is measured and laid out by hand, because a RecyclerView only creates
 * rows after layout. The first row's texts and its click callback are then checked.
 */
package com.belrazo.mepwl.login;

import static org.junit.Assert.assertEquals;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belrazo.binder.model.Result;
import com.belrazo.binder.model.entity.OrgEntity;
import com.belrazo.binder.model.interactor.AuthInteractorImpl;
import com.belrazo.isdk.SdkClient;
import com.belrazo.mepwl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PortalListTest {
    @Test
    public void theCodeSentToAnEmailListsItsPortalsAndATapReportsOne() {
        SdkClient.reset();
        Result<Void> sent = new Result<>();
        new PortalUrlViewModel(RuntimeEnvironment.getApplication()).sendVerificationCode("", "bob@acme.test", false, sent);
        // Requires the send to succeed before the code is read; the returned value is not needed.
        sent.ok();
        // The backend keeps the last code it sent to an address, which lets the test use the code
        // without opening a mailbox.
        String code = SdkClient.getInstance().getBackend().lastCodeSentTo("bob@acme.test");
        Result<List<String>> found = new Result<>();
        // The code is the proof that Bob owns the address; the lookup returns the organization ids
        // that are then passed to the presenter.
        new AuthInteractorImpl().lookUpOrgsByEmailOrPhone(null, "bob@acme.test", null, code, null, found);

        YourPortalsPresenter presenter = new YourPortalsPresenter();
        presenter.initialize(found.ok());
        final List<OrgEntity> tapped = new ArrayList<>();
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        // Only clicks are recorded; the progress callbacks do nothing here.
        PortalListAdapter adapter = new PortalListAdapter(activity, new PortalClickListener() {
            public void onPortalClicked(OrgEntity portal) {
                tapped.add(portal);
            }

            public void showProgress() {
            }

            public void hideProgress() {
            }
        });
        adapter.addPortals(presenter.getPortals());
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        // A MeasureSpec of 0 is UNSPECIFIED with size 0. The layout then gives the list 480 by 800
        // pixels, enough for the first row to be created.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);

        View row = list.getChildAt(0);
        assertEquals("Acme", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("acme.belrazo.test", ((TextView) row.findViewById(R.id.tv_subtitle)).getText().toString());
        // The initials badge shows the first letter of "Acme".
        assertEquals("A", ((TextView) row.findViewById(R.id.tv_initials)).getText().toString());
        row.performClick();
        // The click hands the row's own OrgEntity to the listener, so its group id identifies the
        // portal.
        assertEquals("O_acme", tapped.get(0).getGroupId());
    }
}
