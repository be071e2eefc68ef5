package com.belrazo.mepsdk.internal.landing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.common.base.BaseActivity;
import com.belrazo.binder.model.entity.AcdChannel;
import com.belrazo.binder.model.interactor.SessionInteractor;
import com.belrazo.binder.model.interactor.SessionManager;
import com.belrazo.binder.ui.common.ContainerIds;
import com.belrazo.binder.ui.util.FragmentLauncher;
import com.belrazo.binder.ui.util.RoutingUtils;
import com.belrazo.mepsdk.MepClientHelper;
import com.belrazo.mepsdk.SdkSession;
import com.belrazo.mepsdk.common.DataUpgradingActivity;
import com.belrazo.mepsdk.contact.ContactsActivity;
import com.belrazo.mepsdk.data.LiveChatItem;
import com.belrazo.mepsdk.impl.MEPClientDelegate;
import com.belrazo.mepsdk.mentions.MentionsFragment;
import com.belrazo.mepsdk.transaction.TransactionListActivity;
import com.belrazo.sdk.common.EventListener;

import java.util.List;
import com.belrazo.mepsdk.R;

/**
 * The main window of a signed-in user: the tabs that TabsProvider loads, as pages of a TabsAdapter
 * under a tab strip of their icons and labels; the toolbar shows the selected tab's title.
 */
public class MainActivity extends BaseActivity {
    private TabsAdapter adapter;
    private List<AcdChannel> liveChatChannels;
    // The live chats' names and statuses as they change: the menu is made again.
    private final EventListener<List<LiveChatItem>> liveChatsListener = liveChats -> invalidateOptionsMenu();

    public static Intent newIntent(Context context) {
        return newIntent(context, MainActivity.class);
    }

    protected static Intent newIntent(Context context, Class<? extends MainActivity> window) {
        Intent intent = new Intent(context, window);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mep_activity_main);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        // The tabs' screens (contacts) style the activity's action bar; it shows the activity's title.
        setSupportActionBar(toolbar);
        setTitle(getTitleRes());

        if (SessionManager.getInstance().getUpgradeState() == SessionInteractor.UpgradeState.UPGRADING) {
            startActivity(DataUpgradingActivity.createIntent(this)); // waits over the tabs until the data is upgraded
        }
        ((MEPClientDelegate) SdkSession.getClient()).setLiveChatsListener(liveChatsListener);
        adapter = new TabsAdapter(getSupportFragmentManager(), false);
        final TabsProvider tabs = adapter.getTabsProvider();
        ViewPager pager = findViewById(R.id.main_pager);
        pager.setAdapter(adapter);
        TabLayout strip = findViewById(R.id.main_tabs);
        strip.setupWithViewPager(pager);
        for (int i = 0; i < adapter.getCount(); i++) {
            View tab = getLayoutInflater().inflate(tabs.getTabLayout(i), strip, false);
            ImageView icon = tab.findViewById(R.id.tab_icon);
            if (icon != null) {
                icon.setImageResource(tabs.getTabIcon(i));
                ((TextView) tab.findViewById(R.id.tab_label)).setText(tabs.getTabLabel(i));
            }
            strip.getTabAt(i).setCustomView(tab);
        }
        strip.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                toolbar.setTitle(tabs.getTabTitle(tab.getPosition()));
                turnArrow(tab, true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                turnArrow(tab, false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        MEPClientDelegate client = (MEPClientDelegate) SdkSession.getClient();
        // A main window started before this one finished has set its own listener; that one stays.
        if (client.getLiveChatsListener() == liveChatsListener) {
            client.setLiveChatsListener(null);
        }
        super.onDestroy();
    }

    /** Contacts' search (to one who may view them), the user's mentions and transactions, a client's live chat with each of the org's channels. */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // To one who may view contacts, also where the Meetings tab stands in the Contacts tab's place.
        menu.findItem(R.id.menu_main_contacts_search).setVisible(SessionManager.getInstance().getCurrentUser().canViewContacts());
        liveChatChannels = SessionManager.getInstance().getCurrentUser().isExternalUser() ? RoutingUtils.getChannels()
                : new java.util.ArrayList<>(); // a client's live chat with the org
        for (int i = 0; i < liveChatChannels.size(); i++) {
            menu.add(Menu.NONE, i, Menu.NONE, getString(R.string.Live_chat_x, liveChatChannels.get(i).getName()));
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_main_contacts_search) {
            startActivity(ContactsActivity.createIntent(this));
        } else if (item.getItemId() == R.id.menu_main_mentions) {
            FragmentLauncher.showFragment(this, ContainerIds.getContainerId(8), MentionsFragment.class.getName(), null, null);
        } else if (item.getItemId() == R.id.menu_main_transactions) {
            startActivity(TransactionListActivity.createIntent(this));
        } else if (item.getItemId() < liveChatChannels.size()) {
            MepClientHelper.openLiveChat(liveChatChannels.get(item.getItemId()), null);
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /** The Home tab's arrow turns while its menu shows. */
    private static void turnArrow(TabLayout.Tab tab, boolean open) {
        View arrow = tab.getCustomView().findViewById(R.id.tab_arrow);
        if (arrow != null) {
            TabsProvider.rotateArrow(arrow, open);
        }
    }

    protected int getTitleRes() {
        return R.string.Conversations;
    }
}
