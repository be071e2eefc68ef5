/*
 * Checks that OpenGlobalSearch, opened on a chat, reports success through its callback and starts
 * an activity whose search fragment is limited to that chat. The test resets the client, signs in
 * locally and calls open. It then builds the started activity from the recorded intent so the
 * fragment exists, types a query, and runs the main looper so the results arrive before the count
 * is read.
 */
package com.belrazo.mepsdk.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.belrazo.binder.model.Result;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.AuthInteractorImpl;
import com.belrazo.binder.ui.search.global.GlobalSearchFragment;
import com.belrazo.isdk.SdkClient;
import com.belrazo.meetsdk.CompletionCallback;
import com.belrazo.meetsdk.MeetError;
import com.belrazo.mepsdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

/** Global search opened through OpenGlobalSearch, scoped to a chat, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OpenGlobalSearchTest {
    @Test
    public void opensTheSearchScreenScopedToTheChat() {
        // Clears client state left by other tests before the local sign-in, so the chat and the
        // search results come only from the seeded data.
        SdkClient.reset();
        new AuthInteractorImpl().loginWithLocal("alice@acme.test", null, "Alice#2024", null, null, false, null, null, new Result<>());
        // Records which callback fired; comparing its string form catches both a failure and a
        // second call.
        final List<String> done = new ArrayList<>();
        UserBinder chat = new UserBinder("UB_B_archive", "U_alice");
        new OpenGlobalSearch(RuntimeEnvironment.getApplication(), new CompletionCallback<Void>() {
            public void onCompleted(Void result) { done.add("started"); }
            public void onFailed(MeetError error) { done.add("failed"); }
        }).open(chat);
        assertEquals("[started]", done.toString());

        // Robolectric only records the started intent; the activity is built from it next, so its
        // fragment and arguments can be inspected.
        Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        OpenGlobalSearch.GlobalSearchActivity activity = Robolectric.buildActivity(OpenGlobalSearch.GlobalSearchActivity.class, started).setup().get();
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.content);
        assertTrue(fragment instanceof GlobalSearchFragment);
        // The fragment's binder_id argument must be the chat's board id, which is what ties the
        // search to this chat.
        assertEquals(chat.getBoardId(), fragment.getArguments().getString("binder_id"));

        EditText box = (EditText) fragment.getView().findViewById(R.id.global_search_input);
        box.setText("plan");
        // Submits the query through the keyboard's search action, as a user pressing search on the
        // keyboard would.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Runs posted main-thread work so the search results reach the adapter before its count is
        // checked.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        RecyclerView results = (RecyclerView) fragment.getView().findViewById(R.id.search_result_recyclerview);
        // Only the header row: "plan" names files and to-dos of another chat, none of this one.
        assertEquals(1, results.getAdapter().getItemCount());
    }
}
