/*
 * Hosts SignatureDialogFragment in a plain activity after a fresh local login, then draws on or
 * clears its pad and presses save. A drawn signature must finish the activity with RESULT_OK, put
 * the path of an existing file under KEY_SIGN_FILE_PATH, and store that path and a type on the
 * user's record. Clearing an empty pad and saving must leave the activity open and store no path.
 */
package com.belrazo.binder.ui.pageview.signature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;

import com.belrazo.binder.model.Result;
import com.belrazo.binder.model.interactor.AuthInteractorImpl;
import com.belrazo.isdk.SdkClient;
import com.belrazo.mepsdk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SignatureDialogFragmentTest {
    private AppCompatActivity activity;
    private SignatureDialogFragment fragment;

    /**
     * Runs before each test, so each starts with a reset client, a new activity and a fragment
     * whose view already exists because of commitNow.
     */
    @Before
    public void openDialog() {
        SdkClient.reset();
        new AuthInteractorImpl().loginWithLocal("alice@acme.test", null, "Alice#2024", null, null, false, null, null, new Result<>());
        activity = Robolectric.setupActivity(AppCompatActivity.class);
        fragment = new SignatureDialogFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    }

    @Test
    public void aDrawnSignatureIsSavedAndStored() {
        View pad = fragment.getView().findViewById(R.id.signature_pad);
        // The pad has no size until laid out; 400 by 200 holds every point of the stroke.
        pad.layout(0, 0, 400, 200);
        // One gesture: a shared down time, event times 20 ms apart, then down, two moves and up.
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 120, 80, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 250, 60, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 300, 120, 0));
        fragment.getView().findViewById(R.id.btn_save).performClick();

        ShadowActivity shadow = Shadows.shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        String path = shadow.getResultIntent().getStringExtra("KEY_SIGN_FILE_PATH");
        assertTrue(new File(path).isFile());
        // The user record U_alice is read with no sub-object id.
        assertEquals(path, SdkClient.getInstance().getValue("U_alice", null, "signature_path"));
        // The client returns values as strings, so the type is compared as "20".
        assertEquals("20", SdkClient.getInstance().getValue("U_alice", null, "signature_type"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void clearingWhenNothingIsStoredKeepsTheDialogOpen() {
        fragment.getView().findViewById(R.id.btn_clear).performClick();
        fragment.getView().findViewById(R.id.btn_save).performClick();

        assertFalse(activity.isFinishing());
        assertNull(SdkClient.getInstance().getValue("U_alice", null, "signature_path"));
    }
}
