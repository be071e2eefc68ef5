package com.belrazo.binder.ui.conversation;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belrazo.binder.model.Result;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.AuthInteractorImpl;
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

/** The conversation screen of a chat binder: its messages listed, and a typed one sent. */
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
        Bundle args = new Bundle();
        args.putParcelable("UserBinderVO", Parcels.wrap(UserBinderVO.fromUserBinder(new UserBinder("UB_B_chat", "U_alice"))));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MXStackActivity.class)
                .putExtra(MXStackActivity.EXTRA_FRAGMENT_CLASS, BinderFragment.class.getName())
                .putExtra(MXStackActivity.EXTRA_FRAGMENT_ARGS, args);
        MXStackActivity activity = Robolectric.buildActivity(MXStackActivity.class, intent).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        View screen = activity.getSupportFragmentManager().getFragments().get(0).getView();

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
    }
}
