package com.belrazo.binder.ui.conversation;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belrazo.binder.model.Result;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.AuthInteractorImpl;
import com.belrazo.isdk.SdkClient;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.domain.OpenChat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/** The conversation screen of a chat binder, opened as the app opens a chat: its messages listed, and a typed one sent. */
@RunWith(RobolectricTestRunner.class)
public class BinderFragmentTest {

    private static String message(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.chat_message_text)).getText().toString();
    }

    @Test
    public void chatListsTheMessagesAndSendsATypedOne() {
        SdkClient.reset();
        new AuthInteractorImpl().loginWithLocal("alice@acme.test", null, "Alice#2024", null, null, false, null, null, new Result<>());
        Intent intent = OpenChat.ChatActivity.newIntent(RuntimeEnvironment.getApplication(),
                new UserBinder("UB_B_chat", "U_alice"), null, false);
        ActivityController<OpenChat.ChatActivity> controller = Robolectric.buildActivity(OpenChat.ChatActivity.class, intent);
        OpenChat.ChatActivity activity = controller.setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        View screen = activity.findViewById(R.id.chat_content);

        RecyclerView list = screen.findViewById(R.id.chat_list);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Hello Alice, the new statements are in", message(list, 0));

        EditText input = screen.findViewById(R.id.chat_input);
        input.setText("Can we meet on Friday?");
        screen.findViewById(R.id.chat_send).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Can we meet on Friday?", message(list, 2));
        assertEquals("", input.getText().toString());
        controller.destroy();
    }
}
