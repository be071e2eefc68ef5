/*
 * Asks BinderEntityLoader to fetch three items and records each callback result in heard. The
 * three cases are an existing to-do, an unknown sequence number in a known binder, and an unknown
 * binder. The expected list follows call order, so each load must report back before the next one
 * starts.
 */
package com.belrazo.mepsdk.overview;

import static org.junit.Assert.assertEquals;

import com.belrazo.binder.model.Result;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.interactor.AuthInteractorImpl;
import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.isdk.SdkClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** A tapped overview item is fetched again from its binder before it opens. */
@RunWith(RobolectricTestRunner.class)
public class BinderEntityLoaderTest {
    /**
     * Callback results in arrival order: the entity's class name and id, "gone" for a null entity,
     * or "error" plus the error code.
     */
    private final List<String> heard = new ArrayList<>();

    private void load(String binderId, String type, long number) {
        new BinderEntityLoader(binderId, type, number, new Callback<Entity>() {
            @Override
            public void onCompleted(Entity entity) {
                // A null entity means the load finished but found nothing, which is recorded apart
                // from an error.
                heard.add(entity == null ? "gone" : entity.getClass().getSimpleName() + " " + entity.getId());
            }

            @Override
            public void onError(int code, String msg) {
                heard.add("error " + code);
            }
        }).load();
    }

    @Test
    public void refetchesTheItemOrTellsItIsGone() {
        SdkClient client = SdkClient.reset();
        new AuthInteractorImpl().loginWithLocal("alice@acme.test", null, "Alice#2024", null, null, false, null, null, new Result<>());

        // The sequence number is read from the client's seeded data rather than written out, so
        // this first load matches whatever number the to-do holds.
        load("B_plan", "todo", Long.parseLong(client.getValue("B_plan", "TD_call", "sequence")));
        // An unknown sequence in a known binder reports through onError, with code 404 as the
        // assertion shows.
        load("B_plan", "todo", 999);
        // An unknown binder reports through onCompleted with null, which is recorded as "gone",
        // not as an error.
        load("B_gone", "file", 1);
        assertEquals("[BinderTodo TD_call, error 404, gone]", heard.toString());
    }
}
