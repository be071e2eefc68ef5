/*
 * Builds MXCoverView directly in a Robolectric activity and checks which of its child views are
 * shown for the items given. One test sets the flat mode and a 48 dp height through a built
 * AttributeSet and passes four items. The other binds a single item that has a name but no image.
 */
package com.belrazo.mepsdk.widget;

import static org.junit.Assert.assertEquals;

import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.belrazo.mepsdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MXCoverViewTest {
    @Test
    public void flatCoverShowsThreeAvatarsAndTheFourthItemsLabel() {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        // The built AttributeSet lets the constructor read the mode and the height as it would
        // read them from a layout file.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.mx_cover_mode, "flat")
                .addAttribute(android.R.attr.layout_height, "48dp").build();
        MXCoverView cover = new MXCoverView(activity, attrs);
        cover.setItems(Arrays.asList(
                new MXCoverView.Builder().setResId(R.drawable.user_default_avatar).build(),
                new MXCoverView.Builder().setName("B").build(),
                new MXCoverView.Builder().setName("C").build(),
                new MXCoverView.Builder().setName("+2").build()), 0);

        // With four items, the third avatar slot is visible and the fourth item's name goes to the
        // extra-count text.
        assertEquals(View.VISIBLE, cover.findViewById(R.id.avatar3).getVisibility());
        TextView extra = cover.findViewById(R.id.extra_counts);
        assertEquals("+2", extra.getText().toString());
        // A third of the 48 dp height.
        assertEquals(16f, extra.getTextSize() / activity.getResources().getDisplayMetrics().density, 0.01f);
    }

    @Test
    public void singleAvatarWithoutImageShowsTheNameAndPresence() {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        MXCoverView cover = new MXCoverView(activity);
        cover.bindSingle(new MXCoverView.Builder().setName("AB").build(), R.drawable.ic_check, R.drawable.ic_check, false);

        // When the item has no image resource, the avatar view is gone and the name text is shown
        // instead.
        assertEquals(View.GONE, cover.findViewById(R.id.avatar).getVisibility());
        assertEquals("AB", ((TextView) cover.findViewById(R.id.name)).getText().toString());
        // For these arguments the test expects the presence indicator to show and the social
        // indicator to stay gone.
        assertEquals(View.VISIBLE, cover.findViewById(R.id.presence_indicator).getVisibility());
        assertEquals(View.GONE, cover.findViewById(R.id.social_indicator).getVisibility());
    }
}
