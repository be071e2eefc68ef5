/*
 * Opens InvitationFragment and passes it this activity's intent extras as its arguments. The
 * static factories pick the invite kind by flag extras: none for a client,
 * "arg_invite_is_internal" for an internal user, "arg_invite_client_from_timeline" for a client
 * invited from the timeline. While the activity is started it listens on the default EventBus, and
 * an OpenBinderEvent opens that conversation's chat and closes this screen.
 */
package com.belrazo.mepsdk.provision;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belrazo.binder.common.base.BaseActivity;
import com.belrazo.binder.common.event.OpenBinderEvent;
import com.belrazo.mepsdk.domain.OpenChat;
import com.belrazo.mepsdk.invitation.fragment.InvitationFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The invitation screen of orgs that keep the older invite flow: it shows InvitationFragment for
 * an internal user or a client, and opens the conversation that its card starts with a new client.
 */
public class SendInvitationActivity extends BaseActivity {

    /**
     * The default invite is the client invite, with no flag extras.
     */
    public static Intent newIntent(Context context) {
        return newClientIntent(context);
    }

    public static Intent newInternalIntent(Context context) {
        return new Intent(context, SendInvitationActivity.class).putExtra("arg_invite_is_internal", true);
    }

    public static Intent newClientIntent(Context context) {
        return new Intent(context, SendInvitationActivity.class);
    }

    public static Intent newClientIntentFromTimeline(Context context) {
        // Builds on the client intent and only adds the timeline flag.
        return newClientIntent(context).putExtra("arg_invite_client_from_timeline", true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation; after a recreation the fragment manager restores the fragment,
        // and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            InvitationFragment fragment = new InvitationFragment();
            // An empty Bundle stands in for missing extras, so the fragment always gets non-null
            // arguments.
            fragment.setArguments(getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, fragment, InvitationFragment.class.getSimpleName())
                    .commit();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration is paired with the unregister in onStop, so events reach this activity only
        // between onStart and onStop; EventBus throws if the same subscriber registers twice.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe
    public void onOpenBinder(OpenBinderEvent event) {
        startActivity(OpenChat.ChatActivity.newIntent(this, event.getUserBinder(), null, false));
        // Finishing after starting the chat means back from the chat does not return to the invite
        // screen.
        finish();
    }
}
