/*
 * Bob, signed in, comments on two to-dos of chat B_plan and mentions Alice in each. Then Alice
 * signs in, and MentionsViewModel lists her mentions. Every completed mentions list is recorded as
 * "chat: text" strings. The first recorded list holds both mentions in creation order. After the
 * first mention is dismissed, the dismissal result is COMPLETED and the last recorded list is
 * empty.
 */
package com.belrazo.mepsdk.mentions;

import static org.junit.Assert.assertEquals;

import android.arch.lifecycle.Observer;

import com.belrazo.binder.model.Result;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.interactor.AuthInteractorImpl;
import com.belrazo.binder.model.interactor.TodoInteractorImpl;
import com.belrazo.isdk.SdkClient;
import com.belrazo.mepsdk.data.AsyncResource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The mentions list: Bob mentions Alice in two chats' to-dos; Alice lists, then dismisses them. */
@RunWith(RobolectricTestRunner.class)
public class MentionsViewModelTest {
    /**
     * The to-do is referenced only by its binder id and to-do id. The comment names U_alice as its
     * one mentioned user.
     */
    private static void comment(String binderId, String todoId, String text) {
        BinderTodo todo = new BinderTodo();
        todo.setObjectId(binderId);
        todo.setId(todoId);
        TodoInteractorImpl interactor = new TodoInteractorImpl();
        interactor.init(todo, null);
        interactor.createComment(text, Arrays.asList("U_alice"), null, 0, new Result<>());
    }

    @Test
    public void listsMentionsAndDismissesThem() {
        SdkClient.reset();
        new AuthInteractorImpl().loginWithLocal("bob@acme.test", null, "Bob#2024", null, null, false, null, null, new Result<>());
        comment("B_plan", "TD_docs", "@Alice please check");
        comment("B_plan", "TD_call", "@Alice when?");
        // The second login switches the signed-in user to Alice, whose mentions are listed below.
        new AuthInteractorImpl().loginWithLocal("alice@acme.test", null, "Alice#2024", null, null, false, null, null, new Result<>());

        MentionsViewModel model = new MentionsViewModel();
        final List<String> shown = new ArrayList<>();
        model.getMentions().observeForever(new Observer<AsyncResource<List<MentionItem>>>() {
            @Override
            public void onChanged(AsyncResource<List<MentionItem>> r) {
                // Loading and other states are skipped, so shown gets one entry per finished list.
                if (r.getState() != AsyncResource.LoadStatus.COMPLETED) return;
                List<String> texts = new ArrayList<>();
                for (MentionItem item : r.getData()) texts.add(item.getChatName() + ": " + item.getText());
                shown.add(texts.toString());
            }
        });
        // Loads first, then starts observing, so later changes such as the dismissal reach the
        // observer.
        model.loadMentions(false);
        model.startObserving();
        // Both mentions show the chat name of B_plan.
        assertEquals("[Retirement plan: @Alice please check, Retirement plan: @Alice when?]", shown.get(0));
        MentionItem first = model.getMentions().getValue().getData().get(0);
        assertEquals("B_plan", first.getChatId());

        model.dismissMention(first);
        assertEquals(AsyncResource.LoadStatus.COMPLETED, model.getDismissMentionResult().getValue().getState());
        // The newest completed list must be empty after dismissing the first mention.
        assertEquals("[]", shown.get(shown.size() - 1));
    }
}
