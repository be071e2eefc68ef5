package com.belrazo.mepsdk.newconversation;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belrazo.binder.model.Result;
import com.belrazo.binder.model.interactor.AuthInteractorImpl;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.isdk.SdkClient;
import com.belrazo.mepsdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

/** The first step of a new conversation: tapping a contact picks it for a 1:1 chat. */
@RunWith(RobolectricTestRunner.class)
public class NewConversationFragmentTest {
    @Test
    public void tappingAContactPicksIt() {
        SdkClient.reset();
        new AuthInteractorImpl().loginWithLocal("alice@acme.test", null, "Alice#2024", null, null, false, null, null, new Result<>());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MXStackActivity.class)
                .putExtra(MXStackActivity.EXTRA_FRAGMENT_CLASS, NewConversationFragment.class.getName());
        org.robolectric.android.controller.ActivityController<MXStackActivity> controller = Robolectric.buildActivity(MXStackActivity.class, intent);
        controller.get().setTheme(R.style.AppTheme); // a host with an action bar, as CreateChatActivity is
        MXStackActivity activity = controller.setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        NewConversationFragment fragment = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof NewConversationFragment) fragment = (NewConversationFragment) f;
        }
        final List<String> picked = new ArrayList<>();
        fragment.setActionListener(new NewConversationView.NewConversationActionListener() {
            public void collapseActionView() { }
            public void onContactPicked(ContactInfo contact) { picked.add(contact.getDisplayName()); }
            public void onCreateProjectClick(View view) { picked.add("group"); }
            public void onInviteClientClick(View view) { }
            public void onSocialClick(View view) { }
        });
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.contact_recycleview);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = (TextView) list.getChildAt(i).findViewById(R.id.tv_title);
            if (t != null && "Bob Baker".equals(t.getText().toString())) list.getChildAt(i).findViewById(R.id.rootview).performClick();
        }
        assertEquals("[Bob Baker]", picked.toString());
        activity.findViewById(R.id.tv_create_project).performClick();
        assertEquals("[Bob Baker, group]", picked.toString());
    }
}
