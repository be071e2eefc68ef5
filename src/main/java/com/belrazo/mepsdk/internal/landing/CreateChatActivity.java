/*
 * Drives the steps through the toolbar. Each back-stack change shows the top fragment, hides the
 * one below and invalidates the menu, and onCreateOptionsMenu then inflates the search, Next or
 * Start item for that page. The query field carries the group title between pages and gates Start.
 * Picking one contact creates a private chat at once. Start creates a group, or a copy through
 * DuplicateConversationPresenter, and on success the activity finishes and opens the chat. A local
 * "action_close_activity" broadcast finishes the activity from outside.
 */
package com.belrazo.mepsdk.internal.landing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.belrazo.binder.common.base.BaseActivity;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.AppContext;
import com.belrazo.binder.ui.branding.widget.BrandingTextView;
import com.belrazo.binder.ui.common.AlertDialogBuilder;
import com.belrazo.binder.ui.common.ProgressHelper;
import com.belrazo.binder.ui.util.ParticipantUtils;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.chat.DuplicateConversationFragment;
import com.belrazo.mepsdk.chat.DuplicateConversationPresenter;
import com.belrazo.mepsdk.chat.DuplicateConversationView;
import com.belrazo.mepsdk.domain.CreateGroupInteractor;
import com.belrazo.mepsdk.domain.CreateGroupRequest;
import com.belrazo.mepsdk.domain.CreatePrivateChatInteractor;
import com.belrazo.mepsdk.domain.OpenChat;
import com.belrazo.mepsdk.newconversation.NewConversationFragment;
import com.belrazo.mepsdk.newconversation.NewConversationView;
import com.belrazo.mepsdk.newconversation.ParticipantsView;
import com.belrazo.mepsdk.newconversation.ProjectParticipantsFragment;
import com.belrazo.mepsdk.newconversation.TopicFragment;
import com.belrazo.mepsdk.newconversation.TopicView;
import com.belrazo.mepsdk.provision.SendInvitationActivity;
import com.belrazo.mepsdk.social.CreateSocialChannelActivity;
import com.belrazo.mepsdk.util.ContactUtils;
import com.belrazo.mepsdk.SdkSession;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.util.Log;

import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the new-conversation flow as a fragment back stack: contact list, then project
 * participants, then group topic. The toolbar menu is rebuilt for whichever fragment is last in
 * the fragment manager. Opened for a conversation (the "user_binder" extra), it makes a copy of it
 * instead: participants, then the copy's topic.
 */
public class CreateChatActivity extends BaseActivity implements CreateChatView, DuplicateConversationView, View.OnClickListener,
        ParticipantsView.ParticipantsActionListener, NewConversationView.NewConversationActionListener {
    private static final String TAG = CreateChatActivity.class.getSimpleName();
    /**
     * The toolbar's own navigation icon, saved the first time a page swaps it for the close icon;
     * the topic page puts it back.
     */
    private Drawable navigationIcon;
    /**
     * Search item of the current menu. It is replaced on each rebuild and collapsed by
     * collapseActionView.
     */
    private MenuItem searchItem;
    private NewConversationView contactsFragment;
    private ParticipantsView participantsFragment;
    private TopicView topicFragment;
    private BrandingTextView nextButton;
    private BrandingTextView startButton;
    private CreateChatPresenter presenter;
    /** The conversation to copy, or null for a new one. */
    private UserBinder duplicated;
    private DuplicateConversationPresenter duplicatePresenter;
    /**
     * Title typed on the topic page. It is set from onValidChanged, passed to a new topic page as
     * "data" and used to enable Start. It is reset to empty after Start, or when the contact list
     * is back on top.
     */
    private String query = "";
    private Toolbar toolbar;
    /**
     * Registered with the local broadcast manager in onCreate and unregistered in onDestroy, so
     * any local sender of the action can close this screen.
     */
    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action_close_activity".equals(intent.getAction())) {
                Log.i(TAG, "onReceive: ACTION_CLOSE_ACTIVITY");
                finish();
            }
        }
    };


    /**
     * Shows progress, then runs the group interactor with the request. On success the activity
     * finishes before OpenChat opens the new binder. On failure a dialog explains it: one code
     * gets the network message, every other code gets the generic retry message.
     */
    private void createGroupConversation(CreateGroupRequest request) {
        ProgressHelper.show(this);
        new CreateGroupInteractor(new ApiCallback<UserBinder>() {
            @Override
            public void onCompleted(UserBinder binder) {
                Log.e(TAG, "createGroupConversation: success");
                ProgressHelper.hide();
                finish();
                new OpenChat(CreateChatActivity.this, null).open(binder);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "createGroupConversation: errorCode={}, errorMsg={}", errorCode, errorMsg);
                ProgressHelper.hide();
                AlertDialogBuilder builder = new AlertDialogBuilder(CreateChatActivity.this);
                int title = R.string.Something_went_wrong;
                int msg = R.string.We_re_not_sure_what_happened_but_retrying_may_solve_the_issue;
                int negativeText = R.string.OK;
                switch (errorCode) {
                    // no network connection
                    case 104:
                        title = R.string.No_Internet_Connection;
                        msg = R.string.Please_try_again_once_you_have_a_network_connection;
                        negativeText = R.string.OK;
                        break;
                    default:
                        break;
                }
                builder.setTitle(title).setMessage(msg).setPositiveButton(negativeText, null);
                builder.show();
            }
        }).execute(request);
    }

    /**
     * A null contact does nothing. On success the activity finishes and the conversation is opened
     * by its binder id; on failure the progress is only hidden, with no message shown.
     */
    private void createPrivateChat(ContactInfo contactInfo) {
        if (contactInfo != null) {
            ProgressHelper.show(this);
            new CreatePrivateChatInteractor(new ApiCallback<String>() {
                @Override
                public void onCompleted(String binderId) {
                    Log.e(TAG, "CreatePrivateChat: success");
                    ProgressHelper.hide();
                    finish();
                    SdkSession.openConversation(binderId, 0, null);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "CreatePrivateChat: errorCode={}, errorMsg={}", errorCode, errorMsg);
                    ProgressHelper.hide();
                }
            }).execute(contactInfo.getUserId());
        }
    }

    /**
     * The count shown is contactCount + 1 against the limit. For example, with a limit of 10 and
     * 10 selected contacts, the message ends in "(11/10)".
     */
    private void showMaxParticipantsError(long contactCount, long maxParticipants) {
        String errorMsg = AppContext.getString(R.string.Maximum_participants_reached);
        errorMsg = errorMsg + "\n" + "(" + (contactCount + 1) + "/" + maxParticipants + ")";
        AlertDialogBuilder builder = new AlertDialogBuilder(this);
        builder.setTitle(R.string.Unable_to_add)
                .setMessage(errorMsg)
                .setPositiveButton(R.string.Dismiss, null);
        builder.show();
    }

    /**
     * CreateChatPresenterImpl calls this after a successful create; it opens the chat, then closes
     * this screen.
     */
    @Override
    public void onConversationCreated(UserBinder binder) {
        new OpenChat(this, null).open(binder);
        finish();
    }

    /**
     * Adds the participants page over the current one instead of replacing it, and puts it on the
     * back stack so Back returns to the previous page. onCreate also calls this with a null view
     * when making a copy.
     */
    @Override
    public void onCreateProjectClick(View view) {
        //create project.
        Fragment fragment = ProjectParticipantsFragment.newInstance();
        getSupportFragmentManager().beginTransaction()
                .add(R.id.layout_fragment, fragment, ProjectParticipantsFragment.TAG)
                .addToBackStack(ProjectParticipantsFragment.TAG)
                .commit();
        // Kept so onClick can read the selection and the menu's search can filter it.
        participantsFragment = (ProjectParticipantsFragment) fragment;
        // This listener, not the activity, serves the participants page; only its collapse call
        // does anything.
        participantsFragment.setActionListener(new ParticipantsView.ParticipantsActionListener() {
            @Override
            public void onDismiss() {

            }

            @Override
            public void collapseActionView() {
                if (searchItem != null && searchItem.isActionViewExpanded()) {
                    searchItem.collapseActionView();
                }
            }
        });
    }

    @Override
    public void onDismiss() {
    }

    @Override
    public void onInviteClientClick(View view) {
        startActivity(SendInvitationActivity.newIntent(this));
    }

    @Override
    public void onSocialClick(View view) {
        startActivity(CreateSocialChannelActivity.newIntent(this, null, false));
    }

    @Override
    public void onContactPicked(ContactInfo contactInfo) {
        //create 1:1 chat
        createPrivateChat(contactInfo);
    }

    @Override
    public void collapseActionView() {
        // A null searchItem means no menu has been built yet; an already collapsed field is left
        // alone.
        if (searchItem != null && searchItem.isActionViewExpanded()) {
            searchItem.collapseActionView();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.action_view_next) {
            //next
            if (participantsFragment != null) {
                List<ContactInfo> participants = participantsFragment.getSelectedContacts();
                long maxParticipants = ParticipantUtils.getMaxParticipants();
                int contactCount = ParticipantUtils.getParticipantCount(participants);
                // Apart from that case, at most maxParticipants - 1 contacts pass. With a limit of
                // 10, 9 contacts move on (9 > 9 is false) and 10 show the error.
                if (maxParticipants != 0//0 means no limitation.
                        && contactCount > maxParticipants - 1) {
                    showMaxParticipantsError(contactCount, maxParticipants);
                } else {
                    // A null selection stays on this page with no message.
                    if (participants != null) {
                        // A new group gets a TopicFragment built from the participants. A copy
                        // gets DuplicateConversationFragment with the intent extras as arguments,
                        // so it sees the same "user_binder" extra. Either way the current query
                        // goes in as "data", handing any earlier title to the new page.
                        Fragment fragment = duplicated == null ? TopicFragment.newInstance(participants) : new DuplicateConversationFragment();
                        if (duplicated != null) fragment.setArguments(getIntent().getExtras());
                        fragment.getArguments().putString("data", query);
                        // Both kinds are added under TopicFragment's tag over the participants
                        // page, and Back pops back to participants.
                        getSupportFragmentManager().beginTransaction()
                                .add(R.id.layout_fragment, fragment, TopicFragment.TAG)
                                .addToBackStack(ProjectParticipantsFragment.TAG)
                                .commit();
                        // Both kinds are used through TopicView. onValidChanged keeps query in
                        // step with the typed title and toggles Start.
                        topicFragment = (TopicView) fragment;
                        topicFragment.setActionListener(new TopicView.TopicActionListener() {
                            @Override
                            public void onValidChanged(boolean isValid) {
                                query = topicFragment.getTitle();
                                if (startButton != null) {
                                    startButton.setEnabled(isValid);
                                }
                            }
                        });
                    }

                }
            }
        } else if (id == R.id.action_view_start) {
            // Reads the participants and the title from the two pages. A title that is blank after
            // trimming creates nothing, but query is still cleared.
            if (participantsFragment != null) {
                List<ContactInfo> participants = participantsFragment.getSelectedContacts();
                String groupName = topicFragment.getTitle();
                // A copy goes through the duplicate presenter, which onCreate attached to this
                // activity. A new group is sent as a request carrying the contacts' user ids.
                if (duplicated != null && !TextUtils.isEmpty(groupName.trim())) {
                    duplicatePresenter.createConversation(duplicated, groupName, participants);
                } else if (!TextUtils.isEmpty(groupName.trim())) {
                    CreateGroupRequest request = new CreateGroupRequest();
                    request.setName(groupName);
                    request.setParticipants(ContactUtils.toUserIds(participants));
                    createGroupConversation(request);
                }
                query = "";
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.wl_activity_create_chat);
        IntentFilter filter = new IntentFilter("action_close_activity");
        LocalBroadcastManager.getInstance(this).registerReceiver(closeReceiver, filter);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setTitle(R.string.new_conversation);
        // Anything other than a UserBinderVO starts the normal new-conversation flow.
        Object source = Parcels.unwrap(getIntent().getParcelableExtra("user_binder"));
        if (source instanceof UserBinderVO) {
            duplicated = ((UserBinderVO) source).toUserBinder();
            duplicatePresenter = new DuplicateConversationPresenter();
            duplicatePresenter.initialize(null);
            duplicatePresenter.attachView(this);
            // Starts directly on the participants page. The empty-container check keeps a second
            // page from being stacked on an existing one.
            if (getSupportFragmentManager().findFragmentById(R.id.layout_fragment) == null) onCreateProjectClick(null);
        } else if (getSupportFragmentManager().findFragmentById(R.id.layout_fragment) == null) {

            // The contact list is put on the back stack too, so Back from it leaves no fragments
            // and the listener below finishes the activity.
            NewConversationFragment allContactsFragment = new NewConversationFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.layout_fragment, allContactsFragment)
                    .addToBackStack(NewConversationFragment.TAG)
                    .commit();
            allContactsFragment.setActionListener(this);
            contactsFragment = allContactsFragment;
        }

        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                FragmentManager fm = getSupportFragmentManager();
                List<Fragment> fragments = new ArrayList<>(fm.getFragments());

                int size = fragments.size();
                // No fragments left means Back popped the first page, so the activity closes.
                if (size == 0) {
                    finish();
                } else {
                    Fragment lastFragment = fragments.get(size - 1);
                    if (size > 1) {
                        Fragment beforeFragment = fragments.get(size - 2);
                        // Pages are added on top instead of being replaced, so the page just below
                        // is still in the container and must be hidden. After a pop, the newly
                        // exposed page is shown again.
                        fm.beginTransaction().show(lastFragment).hide(beforeFragment).commit();
                    } else {
                        fm.beginTransaction().show(lastFragment).commit();
                    }
                    // Rebuilds the toolbar menu for the new top page through onCreateOptionsMenu.
                    invalidateOptionsMenu();
                    if (lastFragment instanceof NewConversationFragment) {
                        // Dropping the title means a later topic page starts with Start disabled.
                        query = "";
                    }
                }
            }
        });
        presenter = new CreateChatPresenterImpl();
        presenter.initialize(null);
        presenter.attachView(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is cleared and rebuilt on each call. The last fragment in the manager picks the
        // branch, and an empty list gives no menu.
        menu.clear();
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments == null || fragments.size() == 0) {
            return false;
        }
        Fragment fragment = fragments.get(fragments.size() - 1);
        if (fragment instanceof NewConversationFragment) {
            // Only the first swap saves the icon, so later swaps to ic_close do not overwrite the
            // original.
            if (navigationIcon == null) {
                navigationIcon = toolbar.getNavigationIcon();
            }
            toolbar.setNavigationIcon(R.drawable.ic_close);
            setTitle(R.string.new_conversation);
            getMenuInflater().inflate(R.menu.menu_search, menu);
            searchItem = menu.findItem(R.id.menu_item_search);
            SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
            View searchPlate = searchView.findViewById(R.id.search_plate);
            if (searchPlate != null) {
                searchPlate.setBackground(null);
            }
            searchView.setQueryHint(getString(R.string.Search));
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    if (contactsFragment != null) {
                        // Each keystroke filters the contact list; submitting is consumed and does
                        // nothing more.
                        contactsFragment.filterContacts(newText);
                    }
                    return true;
                }
            });
            searchItem.setChecked(true);
            searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    // While searching, the progress view shows, the list's top section is hidden
                    // and the toolbar loses its shadow. Collapsing reverses all three, taking the
                    // elevation from a dimension resource.
                    if (contactsFragment != null) {
                        contactsFragment.setProgressVisible(true);
                    }
                    if (contactsFragment != null) {
                        contactsFragment.setTopVisible(false);
                    }
                    // View.setElevation exists only from API 21, so older devices keep their
                    // default look.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        toolbar.setElevation(0);
                    }
                    return true;
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    if (contactsFragment != null) {
                        contactsFragment.setProgressVisible(false);
                    }
                    if (contactsFragment != null) {
                        contactsFragment.setTopVisible(true);
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        toolbar.setElevation(getResources().getDimensionPixelSize(R.dimen.toolbar_elevation_height));
                    }
                    return true;
                }
            });
        } else if (fragment instanceof ProjectParticipantsFragment) {
            // The first page of a copy: the topic page restores the icon saved here.
            if (navigationIcon == null) navigationIcon = toolbar.getNavigationIcon();
            toolbar.setNavigationIcon(R.drawable.ic_close);
            setTitle(R.string.Project_Participants);
            getMenuInflater().inflate(R.menu.menu_create_group_project, menu);
            // Next is a custom action view, so its click reaches this activity's onClick, not
            // onOptionsItemSelected.
            MenuItem nextMenuItem = menu.findItem(R.id.menu_item_next);
            View nextView = nextMenuItem.getActionView();
            if (nextView != null) {
                nextView.setOnClickListener(this);
                nextButton = nextView.findViewById(R.id.tv_next);
                nextButton.setEnabled(true);
            }
            searchItem = menu.findItem(R.id.menu_item_search);
            SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
            searchView.setQueryHint(getString(R.string.Search));
            View searchPlate = searchView.findViewById(R.id.search_plate);
            if (searchPlate != null) {
                searchPlate.setBackground(null);
            }
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    if (participantsFragment != null) {
                        participantsFragment.filterContacts(newText);
                    }
                    return true;
                }
            });
            searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    if (participantsFragment != null) {
                        participantsFragment.setProgressVisible(true);
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        toolbar.setElevation(0);
                    }
                    // Next is hidden while the search field is open and shown again on collapse.
                    nextMenuItem.setVisible(false);
                    return true;
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    if (participantsFragment != null) {
                        participantsFragment.setProgressVisible(false);
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        toolbar.setElevation(getResources().getDimensionPixelSize(R.dimen.toolbar_elevation_height));
                    }
                    nextMenuItem.setVisible(true);
                    return true;
                }
            });
        } else if (fragment instanceof TopicView) {
            setTitle(R.string.Group_Topic);
            // Puts back the icon saved when an earlier page first showed the close icon.
            toolbar.setNavigationIcon(navigationIcon);
            getMenuInflater().inflate(R.menu.menu_create_project, menu);
            MenuItem startMenuItem = menu.findItem(R.id.menu_item_start);
            View startView = startMenuItem.getActionView();
            if (startView != null) {
                startView.setOnClickListener(this);
                startButton = startView.findViewById(R.id.tv_start);
                if (startButton != null) {
                    // Start is enabled only when a title is already known, such as one carried
                    // over in query; onValidChanged updates it afterwards.
                    startButton.setEnabled(!TextUtils.isEmpty(query));
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                toolbar.setElevation(getResources().getDimensionPixelSize(R.dimen.toolbar_elevation_height));
            }
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        if (presenter != null) {
            presenter.cleanup();
            presenter = null;
        }
        if (duplicatePresenter != null) duplicatePresenter.cleanup();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(closeReceiver);
        // Releases the progress indicator used by the create calls.
        ProgressHelper.release(this);
        super.onDestroy();
    }

    @Override
    public void onDetachedFromWindow() {
        if (presenter != null) {
            // After this, presenter callbacks skip the UI, since CreateChatPresenterImpl checks
            // for a null view.
            presenter.detachView();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        if (i == android.R.id.home) {
            // Up acts like Back: it pops the current page, and popping the last one finishes the
            // activity through the back-stack listener.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Emptying the bundle after super has filled it drops the saved fragment state. A
        // recreated activity then finds an empty container, and onCreate builds the first page
        // again with its listeners and fields set.
        savedInstanceState.clear();
    }
}
