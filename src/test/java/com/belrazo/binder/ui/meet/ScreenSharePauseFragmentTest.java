package com.belrazo.binder.ui.meet;

import static org.junit.Assert.assertTrue;

import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreenSharePauseFragmentTest {
    @Test
    public void showsThePausePlaceholder() {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        ScreenSharePauseFragment fragment = new ScreenSharePauseFragment();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        assertTrue(fragment.getView() instanceof ConstraintLayout);
    }
}
