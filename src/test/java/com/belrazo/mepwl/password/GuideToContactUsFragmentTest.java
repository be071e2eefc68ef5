/*
 * titleFor hosts a new GuideToContactUsFragment for a domain in a fresh activity and returns its
 * title text. The test checks that a known portal's title names its brand, while an unknown domain
 * gets the generic text.
 */
package com.belrazo.mepwl.password;

import static org.junit.Assert.assertEquals;

import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.belrazo.isdk.SdkClient;
import com.belrazo.mepwl.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuideToContactUsFragmentTest {
    @Before
    public void setUp() {
        SdkClient.reset();
    }

    private static String titleFor(String domain) {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        GuideToContactUsFragment fragment = GuideToContactUsFragment.newInstance(domain);
        // commitNow creates the view at once, so getView is not null on the next line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return ((TextView) fragment.getView().findViewById(R.id.tv_guide_to_contact_us_title)).getText().toString();
    }

    @Test
    public void namesThePortalsBrandAndKeepsTheGenericTextForAnUnknownDomain() {
        assertEquals("You don't have an account on Acme yet", titleFor("acme.belrazo.test"));
        assertEquals("You don't have an account yet", titleFor("nowhere.belrazo.test"));
    }
}
