package com.belrazo.binder.ui.flow.textmessage;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.belrazo.binder.model.Result;
import com.belrazo.binder.model.entity.BinderInfo;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.interactor.AuthInteractorImpl;
import com.belrazo.binder.model.interactor.MessageInteractorImpl;
import com.belrazo.binder.ui.vo.BinderFeedVO;
import com.belrazo.isdk.SdkClient;
import com.belrazo.mepsdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/** A text message's detail screen: the message, and a reply sent from it. */
@RunWith(RobolectricTestRunner.class)
public class TextMessageDetailFragmentTest {

    @Test
    public void replyIsSentToTheFlowAndListed() {
        SdkClient.reset();
        new AuthInteractorImpl().loginWithLocal("alice@acme.test", null, "Alice#2024", null, null, false, null, null, new Result<>());
        MessageInteractorImpl messages = new MessageInteractorImpl();
        messages.setBinder(new BinderInfo("B_plan"), null);
        messages.forwardTextMessage("Can we meet on Tuesday?", null, null, new Result<>());
        Result<List<Feed>> feeds = new Result<>();
        messages.subscribe(feeds);
        Feed flow = feeds.ok().get(feeds.ok().size() - 1);
        messages.cleanup();

        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.Theme_MaterialComponents_Light_NoActionBar);
        AppCompatActivity activity = controller.setup().get();
        BinderFeedVO vo = new BinderFeedVO();
        vo.setObjectId("B_plan");
        vo.setItemId(flow.getId());
        Bundle args = new Bundle();
        args.putParcelable("BinderFeedVO", Parcels.wrap(vo));
        TextMessageDetailFragment fragment = new TextMessageDetailFragment();
        fragment.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ShadowLooper.idleMainLooper();
        RecyclerView list = (RecyclerView) fragment.scrollView;
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        assertEquals("Can we meet on Tuesday?", ((TextView) list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.text_message_content)).getText().toString());

        EditText input = fragment.getView().findViewById(R.id.flow_comment_input);
        input.setText("Tuesday 10am works");
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        ShadowLooper.idleMainLooper();
        List<Feed> replies = flow.getReplies();
        assertEquals(1, replies.size());
        assertEquals("Tuesday 10am works", replies.get(0).getBoardComment().getText());
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        assertEquals(2, list.getAdapter().getItemCount());
        String row = ((TextView) list.findViewHolderForAdapterPosition(1).itemView).getText().toString();
        assertEquals(true, row.endsWith("Tuesday 10am works"));
        controller.destroy();
    }
}
