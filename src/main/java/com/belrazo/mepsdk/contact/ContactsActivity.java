/*
 * Hosts the contact list screen. onCreate installs the toolbar as the action bar with a close-icon
 * up button. It registers a local broadcast receiver for successful internal invites and adds a
 * ContactListFragment unless one was restored into the container. The options menu shows the plus
 * item only when internal or client invites are allowed. It also wires the search action view,
 * whose text changes and expand or collapse events are forwarded to the current fragment when it
 * is a ContactListFragment. Invite broadcasts show a snackbar on the root view, and the receiver
 * is unregistered in onDestroy.
 */
package com.belrazo.mepsdk.contact;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.belrazo.binder.common.base.BaseActivity;
import com.belrazo.binder.ui.app.AppContext;
import com.belrazo.binder.ui.util.SnackbarUtil;
import com.belrazo.mepsdk.MepClientHelper;
import com.belrazo.mepsdk.R;

public class ContactsActivity extends BaseActivity {

    private Toolbar toolbar;
    private Fragment currentFragment;

    private BroadcastReceiver inviteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the internal-invite success action is acted on, and only once mRootView has
            // been set in onCreate.
            if ("action_invite_internal_user_success".equals(intent.getAction()) && mRootView != null) {
                SnackbarUtil.show(mRootView, AppContext.getString(R.string.Invite_successfully_sent), 0);
            }
        }
    };

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, ContactsActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    private void setupSearchView(final Menu menu) {
        MenuItem searchItem = menu.findItem(R.id.menu_contacts_search);
        final SearchView searchView = (SearchView) searchItem.getActionView();
        // The lookup may return null, so the check below avoids a crash; clearing the plate
        // removes its default background.
        View searchPlate = searchView.findViewById(android.support.v7.appcompat.R.id.search_plate);
        if (searchPlate != null) {
            searchPlate.setBackground(null);
        }
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Returning false lets SearchView carry out its default close behaviour.
                return false;
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submit is consumed with no action, since filtering already follows each text
                // change.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (currentFragment instanceof ContactListFragment) {
                    ((ContactListFragment) currentFragment).onSearchTextChanged(newText);
                }
                return true;
            }
        });
        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // The plus and search items are hidden while search is expanded. On collapse,
                // invalidateOptionsMenu re-runs onCreateOptionsMenu, which restores them and
                // rechecks invite permissions.
                menu.findItem(R.id.menu_contacts_plus).setVisible(false);
                menu.findItem(R.id.menu_contacts_search).setVisible(false);
                if (currentFragment instanceof ContactListFragment) {
                    ((ContactListFragment) currentFragment).setSearchVisible(true);
                }
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                invalidateOptionsMenu();
                if (currentFragment instanceof ContactListFragment) {
                    ((ContactListFragment) currentFragment).setSearchVisible(false);
                }
                return true;
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.setContentView(R.layout.activity_contacts);
        // mRootView comes from BaseActivity and is the snackbar anchor used by inviteReceiver.
        mRootView = findViewById(R.id.contact_root_view);

        // Set toolbar
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        IntentFilter inviteFilter = new IntentFilter("action_invite_internal_user_success");
        LocalBroadcastManager.getInstance(this).registerReceiver(inviteReceiver, inviteFilter);

        // After a configuration change the fragment manager restores the earlier fragment. A new
        // one is added only when the container is empty, so two lists never stack.
        currentFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (currentFragment == null) {
            currentFragment = new ContactListFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.fragment_container, currentFragment);
            transaction.commit();
        }

        // The support action bar exists at this point because setSupportActionBar ran above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_contacts_tab, menu);
        boolean enableInviteInternal = MepClientHelper.canInviteInternal();
        boolean enableInviteClient = MepClientHelper.canInviteClient();
        // The plus item shows if either invite kind is allowed; internal false and client true
        // still shows it.
        menu.findItem(R.id.menu_contacts_plus).setVisible(enableInviteInternal || enableInviteClient);
        setupSearchView(menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate so the receiver does not outlive the activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(inviteReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Home is the close icon set in onCreate, so it ends the screen.
        if (itemId == android.R.id.home) {
            finish();
            return true;
        } else if (itemId == R.id.menu_contacts_plus) {
            // The plus item's on-screen view anchors the invite popup; the event then still falls
            // through to the superclass handler.
            MepClientHelper.showInviteMenu(this, findViewById(R.id.menu_contacts_plus), false);
        }

        return super.onOptionsItemSelected(item);
    }
}
