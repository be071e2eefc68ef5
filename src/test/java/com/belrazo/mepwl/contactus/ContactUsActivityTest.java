/*
 * Opens ContactUsActivity for Acme. A send with only an email is refused with "Required field" and
 * the screen stays open. After a message is added, the backend's last entry for the portal's
 * support address is expected to read "email: message" and the activity to finish.
 */
package com.belrazo.mepwl.contactus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.belrazo.isdk.SdkClient;
import com.belrazo.mepwl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContactUsActivityTest {
    @Test
    public void theMessageReachesThePortalsSupportAndAnEmptyOneIsHeldBack() {
        // Resets the client so the backend starts fresh for this test.
        SdkClient.reset();
        ContactUsActivity activity = Robolectric.buildActivity(ContactUsActivity.class,
                ContactUsActivity.newIntent(RuntimeEnvironment.getApplication(), "acme.belrazo.test")).setup().get();
        ((EditText) activity.findViewById(R.id.et_contact_us_email)).setText("new@client.test");
        activity.findViewById(R.id.btn_contact_us_send).performClick();
        assertEquals("Required field", ((TextView) activity.findViewById(R.id.tv_contact_us_error)).getText().toString());
        assertFalse(activity.isFinishing());

        ((EditText) activity.findViewById(R.id.et_contact_us_message)).setText("I forgot which email I used");
        activity.findViewById(R.id.btn_contact_us_send).performClick();
        // The support message is read back through the same lastCodeSentTo lookup that the reset
        // codes use.
        assertEquals("new@client.test: I forgot which email I used",
                SdkClient.getInstance().getBackend().lastCodeSentTo("help@acme.test"));
        assertTrue(activity.isFinishing());
    }
}
