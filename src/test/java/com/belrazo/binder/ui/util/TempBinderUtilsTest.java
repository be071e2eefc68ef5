/*
 * Checks that creating a temp binder with a description opens it through the activity registered
 * for the file viewer. The binder must be marked as temporary, with the description on its file,
 * and deleting temp binders must unload it. The binder and file ids are taken from the intent the
 * call started, read from the shadow application.
 */
package com.belrazo.binder.ui.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;

import com.belrazo.binder.model.Result;
import com.belrazo.binder.model.interactor.AuthInteractorImpl;
import com.belrazo.binder.ui.common.ContainerIds;
import com.belrazo.isdk.SdkClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class TempBinderUtilsTest {
    @Test
    public void tempBinderGetsAWhiteboardThatOpensAndIsDeletedWithIt() {
        SdkClient client = SdkClient.reset();
        new AuthInteractorImpl().loginWithLocal("alice@acme.test", null, "Alice#2024", null, null, false, null, null, new Result<>());
        // A plain Activity is registered for the viewer, so the started intent can be caught
        // without a real viewer screen.
        ContainerIds.register(ContainerIds.FILE_VIEWER, Activity.class);

        TempBinderUtils.createTempBinder(null, 3, 10, "sketch");

        // getNextStartedActivity takes the first intent the application started and removes it, so
        // it is null if nothing was opened.
        Intent opened = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(opened);
        String binderId = opened.getStringExtra("binder_id");
        String fileId = opened.getStringExtra("file_id");
        // A null item id reads a field of the binder itself rather than of one of its files.
        assertEquals("true", client.getValue(binderId, null, "is_temp"));
        assertEquals("sketch", client.getValue(binderId, fileId, "description"));

        TempBinderUtils.deleteTempBinders();
        // After the delete, the board must no longer be loaded in the client.
        assertFalse(client.isBoardLoaded(binderId));
    }
}
