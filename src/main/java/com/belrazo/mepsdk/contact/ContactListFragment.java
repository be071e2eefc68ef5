/*
 * Drives a contact list screen in which a presenter pushes data through the ContactListView
 * callbacks, and each callback wraps entities in ContactHolder objects and hands them to one
 * section of a ContactsAdapter (contacts, suggested or teams). The presenter is created in
 * onCreate, attached in onCreateViewLazy, detached in onDestroyView and cleaned up in onDestroy,
 * so every use of it outside that window is guarded by a null check. The contactType bit mask from
 * the arguments decides which filter tabs exist, which filter reloadContacts asks for and which
 * filter searchByKeyword sends. Typed text goes through onSearchTextChanged, an 800 ms Handler
 * debounce and searchByKeyword, scrolling to the bottom requests another page, and showSearchView
 * switches between browsing and search, with keyword, searchMode, loadMoreEnabled and
 * lastReloadTime shared by all of these paths.
 */
package com.belrazo.mepsdk.contact;

import android.content.res.ColorStateList;
import android.databinding.Observable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import com.belrazo.binder.common.base.BaseFragment;
import com.belrazo.binder.framework.config.ConfigManager;
import com.belrazo.binder.common.settings.AppSettings;
import com.belrazo.binder.model.entity.Assignee;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.interactor.PresenceInteractor;
import com.belrazo.binder.model.interactor.SessionManager;
import com.belrazo.binder.ui.app.AppContext;
import com.belrazo.binder.ui.util.FragmentLauncher;
import com.belrazo.binder.ui.util.StringUtils;
import com.belrazo.core.BelrazoCore;
import com.belrazo.mepsdk.MepClientHelper;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.internal.landing.MainActivity;
import com.belrazo.mepsdk.profile.ProfileDetailsActivity;
import com.belrazo.mepsdk.util.FeatureUtils;
import com.belrazo.mepsdk.util.PhoneUtils;
import com.belrazo.mepsdk.widget.MXNoDataView;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;

import com.evernote.android.state.StateSaver;

/**
 * Fragment showing the contact list, with keyword search and filter tabs.
 */
public class ContactListFragment extends BaseFragment implements ContactsAdapter.ItemActionListener, ContactListView, TabLayout.OnTabSelectedListener, View.OnClickListener, ContactsAdapter.AdapterListener {

    public static final String TAG = ContactListFragment.class.getSimpleName();

    /**
     * Hidden at first and made visible only by showSearchView while searching, and only when it
     * holds more than one tab.
     */
    private TabLayout tabLayout;
    /**
     * Created in onCreateViewLazy, so it is null before the view exists, which is why most
     * callbacks check it first.
     */
    public ContactsAdapter adapter;
    protected RecyclerView recyclerView;
    protected MXNoDataView noDataView;
    private View progressBar;
    /**
     * True between showSearchView(true, ...) and showSearchView(false, ...); it decides whether
     * typing and scrolling run a search or normal paging.
     */
    private boolean searchMode;
    protected ContactListPresenter presenter;
    /**
     * Time of the last reload that reached the presenter; 0 means none yet, so the next
     * reloadContacts always runs.
     */
    private long lastReloadTime = 0L;
    // bit flags: 1 = all, 2 = internal, 4 = clients
    private int contactType = 1;
    /**
     * Holds the last keyword that was debounced for searching; searchByKeyword reads it, and
     * leaving search mode resets it.
     */
    private String keyword = "";
    /**
     * Set by the scroll listener while the list moves; addContacts skips full refreshes while it
     * is true.
     */
    private boolean scrolling = false;

    /**
     * Passed to every presenter load and search; this class never changes it, but a subclass can.
     */
    protected boolean includeInactive = false;
    protected boolean suggestedEnabled = true;
    private String openFrom;

    /**
     * Gates the load-more request at the bottom of the list; only setSelectable changes it.
     */
    private boolean loadMoreEnabled = true;
    protected TextView emailText;
    protected TextView subtitleText;
    private View searchEmailLayout;
    private TextView inviteText;

    /**
     * Given to both the adapter's setEnabled and the presenter's setProgressVisible in onCreate.
     */
    protected boolean enableSelection = true;

    /**
     * Needs a full match of "+" followed by zero or more digits: "+12" and a lone "+" pass, while
     * "12" and "+1 2" fail. The pattern is compiled again on every call.
     */
    public static boolean isPhoneNumber(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return false;
        }
        Pattern pattern = Pattern.compile("^[+][0-9]*");
        return pattern.matcher(phone).matches();
    }

    /**
     * False when the fragment has no arguments or the "invite_enable_private_meeting" flag is
     * missing.
     */
    private boolean isPrivateMeetingEnabled() {
        if (getArguments() != null) {
            return getArguments().getBoolean("invite_enable_private_meeting", false);
        }
        return false;
    }

    /**
     * True only when arguments exist, the app config enables email invites and the
     * "invite_support_email" argument is set; any one missing gives false.
     */
    private boolean isEmailInviteEnabled() {
        boolean emailEnabled = false;
        if (getArguments() != null) {
            emailEnabled = ConfigManager.getInstance().getBoolean(R.bool.enable_invite_email);
            if (getArguments().getBoolean("invite_support_email", false) && emailEnabled) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns -1 here and is read once, when the adapter is built; a subclass can override it to
     * change the adapter's select mode.
     */
    public int getSelectionMode() {
        return -1;
    }

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.mep_fragment_contacts);
        Log.i(TAG, "onCreateViewLazy mKeyword = " + keyword + " mIsSearchModel = " + searchMode);

        // getInt gives 0 when "contact_type" is missing, and 0 builds no tabs and makes
        // reloadContacts fall through to ALL. With no arguments at all, the field keeps its
        // default of 1.
        if (getArguments() != null) {
            contactType = getArguments().getInt("contact_type");
            openFrom = getArguments().getString("arg_open_from", "");
        }

        Assignee user = SessionManager.getInstance().getCurrentUser();
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        // Filter tabs are built only for internal users; without a current user, the tab row stays
        // empty and the action bar keeps its default elevation.
        if (user != null) {
            boolean tabsEnabled = user.isInternalUser();
            tabLayout.setVisibility(View.GONE);
            ActionBar actionBar = ((AppCompatActivity) getHostActivity()).getSupportActionBar();
            // 4 dp converted to pixels with the screen density, for example 4 × 2.0 = 8 px;
            // showSearchView restores this value when it hides the tabs.
            actionBar.setElevation(4 * getContext().getResources().getDisplayMetrics().density);

            if (tabsEnabled) {
                // Each tab is tagged with the same bit used in contactType, so 1 gives All,
                // Internal and Clients, while 6 (2|4) gives only Internal and Clients.
                if ((contactType & 1) != 0) {
                    tabLayout.addTab(tabLayout.newTab().setText(R.string.All).setTag(1));
                    tabLayout.addTab(tabLayout.newTab().setText(R.string.internal).setTag(2));
                    tabLayout.addTab(tabLayout.newTab().setText(R.string.Clients).setTag(4));
                } else {
                    if ((contactType & 2) != 0) {
                        tabLayout.addTab(tabLayout.newTab().setText(R.string.internal).setTag(2));
                    }
                    if ((contactType & 4) != 0) {
                        tabLayout.addTab(tabLayout.newTab().setText(R.string.Clients).setTag(4));
                    }
                }

                // A single tab filters nothing, so it is removed; every later tab check tests for
                // more than one tab, and with none, the row is never shown.
                if (tabLayout.getTabCount() == 1) {
                    tabLayout.removeAllTabs();
                }
                tabLayout.addOnTabSelectedListener(this);
            }
        }
        int color = AppSettings.getInstance().getBrandingColor();
        // The selected state comes first because ColorStateList takes the first matching state
        // set, and the empty set matches every state.
        tabLayout.setTabTextColors(new ColorStateList(new int[][]{
                new int[]{android.R.attr.state_selected}, // selected
                new int[]{}, // default
        }, new int[]{
                color,
                getResources().getColor(R.color.mep_contact_type_text_color),
        }));

        tabLayout.setSelectedTabIndicatorColor(AppSettings.getInstance().getBrandingColor());
        recyclerView = (RecyclerView) findViewById(R.id.contact_recycleview);
        // Disables item animations, since whole sections are replaced and refreshed with
        // notifyDataSetChanged.
        recyclerView.setItemAnimator(null);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new ContactsAdapter(getHostActivity(), this);
        adapter.setSelectMode(getSelectionMode());
        adapter.setEnabled(enableSelection);
        if (!TextUtils.isEmpty(openFrom)) {
            adapter.setSource(openFrom);
        }

        adapter.setItemListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Hides the keyboard on every scroll state change, including the change back to
                // idle.
                FragmentLauncher.hideKeyboard(getHostActivity());
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    scrolling = false;
                    int lastPosition = -1;
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    if (layoutManager instanceof LinearLayoutManager) {
                        lastPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                    }
                    Log.d(TAG, "SCROLL_STATE_IDLE lastPosition = {} itemCount = {}", lastPosition, recyclerView.getLayoutManager().getItemCount());
                    // Fires when the last visible row is the adapter's last row; with 20 items,
                    // position 19 equals 20 - 1. With an empty list, findLastVisibleItemPosition
                    // returns -1, which equals 0 - 1, so this branch also runs.
                    if (lastPosition == recyclerView.getLayoutManager().getItemCount() - 1) {
                        if (presenter != null && loadMoreEnabled) {
                            Log.d(TAG, "loadNextPage isLoadMoreEnable = " + loadMoreEnabled);
                            // In search mode, the next page is requested with the current keyword;
                            // otherwise the presenter's setSearchMode is called with
                            // includeInactive.
                            if (searchMode) {
                                presenter.showSearchResult(keyword, includeInactive);
                            } else {
                                presenter.setSearchMode(includeInactive);
                            }
                        }
                        if (adapter != null) {
                            adapter.showLoadMore(loadMoreEnabled);
                        }
                    }
                } else {
                    scrolling = true;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        adapter.update();

        noDataView = (MXNoDataView) findViewById(R.id.no_data_contacts);
        progressBar = findViewById(R.id.progressbar_contacts);
        updateNoDataView(false);

        inviteText = (TextView) findViewById(R.id.invite_text);
        inviteText.setText("+" + getString(R.string.INVITE));
        inviteText.setOnClickListener(this);
        emailText = (TextView) findViewById(R.id.tv_email);
        searchEmailLayout = findViewById(R.id.layout_search_email);
        subtitleText = (TextView) findViewById(R.id.tv_subtitle);

        // The presenter comes from onCreate, and it must be attached before reloadContacts because
        // reload results come back through this view's callbacks.
        presenter.attachView(this);
        reloadContacts();

        // Any change to either flag redraws every row; both registrations are undone in
        // onDestroyView.
        MepClientHelper.getBusyFlag().addOnPropertyChangedCallback(propertyChangedCallback);
        MepClientHelper.getSwitchingFlag().addOnPropertyChangedCallback(propertyChangedCallback);
    }

    /**
     * Only the two MepClientHelper flags trigger a redraw; other senders are ignored.
     */
    private Observable.OnPropertyChangedCallback propertyChangedCallback = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
            if (sender == MepClientHelper.getBusyFlag()
                    || sender == MepClientHelper.getSwitchingFlag()) {
                adapter.notifyDataSetChanged();
            }

        }
    };

    @Override
    public void onClick(View v) {
    }

    @Override
    public void showContactDiff(List<? extends Assignee> contactList, List<? extends Assignee> suggestedList) {
        // Replaces both the contact and the suggested sections in one pass and calls
        // adapter.update once at the end, not once per section.
        Log.i(TAG, "setListAndSuggested data = " + contactList + " - suggested =" + suggestedList);
        List<ContactHolder> allItems = new ArrayList<>();
        // A null or empty list produces an empty holder list, which clears that section instead of
        // leaving old rows behind.
        if (contactList != null && !contactList.isEmpty()) {
            for (Assignee contact : contactList) {
                ContactHolder ch = ContactHolder.fromEntity(contact);
                allItems.add(ch);
            }
        }

        // The same list object is then given to the adapter, so anything the hook changes shows up
        // in the adapter's items.
        onItemsLoaded(allItems);

        if (adapter != null) {
            adapter.setContactItems(allItems);
        }

        List<ContactHolder> allItems2 = new ArrayList<>();
        if (suggestedList != null && !suggestedList.isEmpty()) {
            for (Assignee contact : suggestedList) {
                ContactHolder ch = ContactHolder.fromEntity(contact);
                allItems2.add(ch);
            }
        }

        onItemsLoaded(allItems2);

        if (adapter != null) {
            adapter.setSuggestedItems(allItems2);
            adapter.update();
        }



        updateEmptyView();
    }

    /**
     * Relies on adapter.getItemCount() over all sections; if no adapter exists, the list is shown
     * and the empty view is hidden.
     */
    protected void updateEmptyView() {
        if (adapter != null && adapter.getItemCount() == 0) {
            noDataView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            noDataView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setListItems(List<? extends Assignee> data) {
        // data must not be null, because its size is logged before any check.
        Log.d(TAG, "setListItems data size = " + data.size());
        List<ContactHolder> allItems = new ArrayList<>();
        if (!data.isEmpty()) {
            for (Assignee contact : data) {
                ContactHolder ch = ContactHolder.fromEntity(contact);

                allItems.add(ch);
            }
        }

        onItemsLoaded(allItems);

        if (adapter != null) {
            adapter.setContactItems(allItems);
            adapter.update();
        }

        updateEmptyView();
    }

    /**
     * Called with each freshly built holder list right before the adapter receives it; it does
     * nothing here and can be overridden by a subclass.
     */
    public void onItemsLoaded(List<ContactHolder> items) {
    }

    @Override
    public void setSelectable(boolean selectable) {
        // This flag sets both the load-more row and whether the scroll listener asks for more
        // pages.
        loadMoreEnabled = selectable;
        if (adapter != null) {
            adapter.showLoadMore(selectable);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // When the page is hidden, the tabs are put away, the adapter filter goes back to
        // contactType and the presenter leaves edit mode, without clearing the keyword or
        // searchMode.
        if (!isVisibleToUser) {
            if (tabLayout != null && tabLayout.getTabCount() > 1) {
                tabLayout.setVisibility(View.GONE);
            }
            if (adapter != null) {
                adapter.setFilterType(contactType);
            }
            if (presenter != null) {
                presenter.setEditable(false);
            }
        } else {
            if (presenter != null) {
                // When the page becomes visible, it reloads, subject to the 5-second throttle in
                // reloadContacts.
                reloadContacts();
            }
        }
    }

    /**
     * Always passes true for the tab flag, so the tabs appear whenever searching starts this way.
     */
    public void setSearchVisible(boolean visible) {
        showSearchView(visible, true);
    }


    public void reloadContacts() {
        if (presenter == null) {
            Log.w(TAG, "reload: presenter not initialized!");
            return;
        }

        long now = System.currentTimeMillis();
        // For example, a reload at 10,000 ms makes one at 13,000 ms skip (3,000 < 5,000), while
        // one at 15,000 ms runs. The time is taken from the wall clock, not from a monotonic
        // clock.
        if (lastReloadTime != 0 && (now - lastReloadTime < 5 * DateUtils.SECOND_IN_MILLIS)) {
            // skip reloads within 5 seconds of the previous one
            return;
        }
        lastReloadTime = now;

        // Bit 1 wins over the others. Only 2 asks for INTERNAL, only 4 uses setLoadMoreVisible,
        // and 6 or 0 fall to ALL.
        if ((contactType & 1) != 0) {
            presenter.setFilter(ContactFilter.ALL, includeInactive, suggestedEnabled);
        } else if ((contactType & 2) != 0 && (contactType & 4) == 0) {
            presenter.setFilter(ContactFilter.INTERNAL, includeInactive, suggestedEnabled);
        } else if ((contactType & 2) == 0 && (contactType & 4) != 0) {
            presenter.setLoadMoreVisible(includeInactive, suggestedEnabled);
        } else {
            presenter.setFilter(ContactFilter.ALL, includeInactive, suggestedEnabled);
        }
    }


    public void showSearchView(boolean show, boolean isSearch) {
        Log.i(TAG, "showSearchView show={}, showFilterTab={}", show, isSearch);
        // Without a host activity, nothing changes, not even searchMode.
        if (getHostActivity() == null) {
            return;
        }
        // Runs before the mode flag is set, so the empty view already holds the right texts when
        // results arrive.
        updateNoDataView(show);
        searchMode = show;
        if (adapter != null) {
            adapter.setSearchMode(show);
        }
        // Both the empty view and the list stay hidden until the next presenter callback calls
        // updateEmptyView or hideProgress.
        if (noDataView != null) {
            noDataView.setVisibility(View.GONE);
        }
        if (recyclerView != null) {
            recyclerView.setVisibility(View.GONE);
        }

        if (presenter != null) {
            presenter.setEditable(show);
        }

        if (!show) {
            if (adapter != null) {
                // Leaving search returns the adapter to the fragment's own contactType, dropping
                // any tab filter chosen while searching.
                adapter.setFilterType(contactType);
            }
        }

        if (tabLayout != null && tabLayout.getTabCount() > 1) {
            if (show && isSearch) {
                tabLayout.setVisibility(View.VISIBLE);
                ActionBar actionBar = ((AppCompatActivity) getHostActivity()).getSupportActionBar();
                // Elevation 0 lets the tab row sit flush under the action bar. On MainActivity
                // from Android P up, the elevationHelper view is flattened as well.
                actionBar.setElevation(0);
                if (getHostActivity() instanceof MainActivity && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    getHostActivity().findViewById(R.id.elevationHelper).setElevation(0);
                }
            } else {
                tabLayout.setVisibility(View.GONE);
                ActionBar actionBar = ((AppCompatActivity) getHostActivity()).getSupportActionBar();
                actionBar.setElevation(4 * getContext().getResources().getDisplayMetrics().density);
                if (getHostActivity() instanceof MainActivity && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    getHostActivity().findViewById(R.id.elevationHelper).setElevation(4 * getContext().getResources().getDisplayMetrics().density);
                }

            }
            // Goes back to the first tab on every switch, so a new search starts unfiltered when
            // bit 1 is set; if the selection changes, onTabSelected clears the list.
            tabLayout.getTabAt(0).select();
        }

        if (!show) {
            // Resetting the timestamp lets this reload skip the 5-second throttle, so the normal
            // list comes back right after leaving search.
            lastReloadTime = 0;
            keyword = "";
            reloadContacts();
        }
    }

    /**
     * Must run after noDataView is found; onCreateViewLazy calls it with false before any search.
     */
    public void updateNoDataView(boolean isSearchModel) {
        if (isSearchModel) {
            noDataView.setTitle(AppContext.getString(R.string.No_Matches_Found));
            noDataView.setInfo(AppContext.getString(R.string.There_are_no_users_with_the_name_email_or_phone_number_you_ve_entered));
        } else {
            if (TextUtils.equals(openFrom, "open_from_social")) {
                noDataView.setTitle(AppContext.getString(R.string.No_Clients_Added_Yet));
                noDataView.setInfo(AppContext.getString(R.string.You_can_optionally_connect_via_social_when_inviting_a_new_client));
            } else {
                noDataView.setTitle(AppContext.getString(R.string.Add_Contacts));
                // True when org invites are not disabled, the current user is an org admin and the
                // org profile has no domain. getCurrentUser() is dereferenced here without a
                // check, so this path expects a signed-in user.
                boolean isNoOthers = !BelrazoCore.getInstance().getOrgManager().getOrgConfig().isInviteDisabled()
                        && SessionManager.getInstance().getCurrentUser().isOrgAdmin()
                        && TextUtils.isEmpty(BelrazoCore.getInstance().getOrgManager().getOrgProfile().domain);

                // True when any one of four restrictions holds: org invites disabled, no
                // permission to add contacts, invites restricted by FeatureUtils, or no invite
                // permission.
                boolean isDomain = BelrazoCore.getInstance().getOrgManager().getOrgConfig().isInviteDisabled()
                        || !BelrazoCore.getInstance().getUserPermissions().canAddContacts()
                        || FeatureUtils.isInviteRestricted()
                        || !BelrazoCore.getInstance().getUserPermissions().canInvite();

                // The invite hint appears when nothing restricts invites, or when isNoOthers holds
                // anyway; for example, an org admin without invite permission in an org with no
                // domain still sees it. Otherwise, both texts are blanked.
                if (!isDomain || isNoOthers) {
                    noDataView.setInfo(AppContext.getString(R.string.Click_to_invite_people_to_join));
                } else {
                    noDataView.setTitle("");
                    noDataView.setInfo("");
                }
            }
        }
    }

    @Override
    public void showProgress() {
        // Shows the progress bar in place of the list; neither method touches the empty view.
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    @Override
    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
        // Makes the list visible even when it is empty; updateEmptyView, when called later, can
        // switch back to the empty view.
        recyclerView.setVisibility(View.VISIBLE);
    }

    private void showTeamProfile(Contact item) {
        if (item != null) {
            startActivity(TeamProfileDetailsActivity.createIntent(getHostActivity(), item));
        }
    }

    private void showUserProfile(Assignee item) {
        if (item != null) {
            startActivity(ProfileDetailsActivity.createIntent(getHostActivity(), item));
        }
    }

    /**
     * Adds to the suggested section without calling adapter.update or updateEmptyView, unlike
     * showExternalContacts, which replaces that section.
     */
    @Override
    public void showInternalContacts(List<Assignee> data) {
        List<ContactHolder> allItems = new ArrayList<>();
        if (data != null && !data.isEmpty()) {
            for (Assignee contact : data) {
                ContactHolder ch = ContactHolder.fromEntity(contact);
                allItems.add(ch);
            }
        }

        onItemsLoaded(allItems);

        if (adapter != null) {
            adapter.addSuggestedItems(allItems);
        }
    }

    @Override
    public void showExternalContacts(List<? extends Assignee> data) {
        List<ContactHolder> allItems = new ArrayList<>();
        if (data != null && !data.isEmpty()) {
            Log.i(TAG, "suggested data size==" + data.size());
            for (Assignee contact : data) {
                ContactHolder ch = ContactHolder.fromEntity(contact);
                allItems.add(ch);
            }
        }

        onItemsLoaded(allItems);

        if (adapter != null) {
            // Replaces the whole suggested section, then refreshes the adapter and the empty view.
            adapter.setSuggestedItems(allItems);
            adapter.update();
        }

        updateEmptyView();
    }

    /**
     * Pages are appended to the contact section; the empty view is not rechecked here.
     */
    @Override
    public void appendContacts(List<? extends Assignee> data) {
        List<ContactHolder> allItems = new ArrayList<>();
        if (data != null && !data.isEmpty()) {
            for (Assignee contact : data) {
                ContactHolder ch = ContactHolder.fromEntity(contact);
                allItems.add(ch);
            }
        }

        onItemsLoaded(allItems);

        if (adapter != null) {
            adapter.addContactItems(allItems);
        }
    }

    public void onSearchTextChanged(String keyword) {
        Log.i(TAG, "search keyword = " + keyword);
        // emailText mirrors each keystroke, and onListChanged later reads it back as the typed
        // email.
        if (emailText != null) {
            emailText.setText(keyword);
            boolean isSMSInviteEnabled = BelrazoCore.getInstance().getOrgManager().getOrgConfig().isSmsInviteEnabled();
            // Takes the phone path only when the text is "+" followed by digits and the org allows
            // SMS invites; for example, "+12" with SMS on is validated by PhoneUtils, and any
            // other text is validated as an email.
            if (isPhoneNumber(keyword) && isSMSInviteEnabled) {
                subtitleText.setText(R.string.Type_phone_number_to_invite);
                inviteText.setEnabled(PhoneUtils.isValidPhoneNumber(keyword));
            } else {
                inviteText.setEnabled(StringUtils.isValidEmail(keyword));
                subtitleText.setText(R.string.Type_email_to_invite);
            }
        }
        // The invite row shows only with a non-empty keyword, in search mode, with email invite
        // enabled and private meeting off. onListChanged applies the same conditions before hiding
        // the row for a keyword that is already listed.
        searchEmailLayout.setVisibility(!TextUtils.isEmpty(keyword) && searchMode && isEmailInviteEnabled() && !isPrivateMeetingEnabled() ? View.VISIBLE : View.GONE);

        // Outside search mode, typing updates only the invite row and never queries.
        if (!searchMode) return;
        if (adapter != null) {
            // The list is cleared and hidden right away, so stale results never show during the
            // debounce wait.
            adapter.clearItems();
        }
        if (noDataView != null) {
            noDataView.setVisibility(View.GONE);
        }
        if (recyclerView != null) {
            recyclerView.setVisibility(View.GONE);
        }
        // Stored before the message is posted, so the delayed search reads the latest text.
        // Removing the earlier message means keys typed 300 ms apart cause one search, 800 ms
        // after the last key.
        this.keyword = keyword;

        // debounce: search runs 800 ms after the last keystroke
        searchHandler.removeMessages(200);
        searchHandler.sendEmptyMessageDelayed(200, 800L);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume mKeyword = " + keyword + " mIsSearchModel = " + searchMode);
        if (presenter != null) {
            // Runs on every resume, not just the first, before any lazy resume work.
            presenter.showEmpty();
        }
    }


    @Override
    protected void onResumeLazy() {
        super.onResumeLazy();
        Log.i(TAG, "onResumeLazy mKeyword = " + keyword + " mIsSearchModel = " + searchMode);
    }

    @Override
    public void showFoundContacts(List<Assignee> data) {
        if (adapter != null) {
            adapter.update();
        }
    }

    /**
     * Wraps the members and removes the matching rows from the suggested section, which keeps
     * existing members out of the suggestions.
     */
    @Override
    public void showMembers(List<Assignee> members) {
        List<ContactHolder> allItems = new ArrayList<>();
        if (members != null && !members.isEmpty()) {
            for (Assignee contact : members) {
                ContactHolder ch = ContactHolder.fromEntity(contact);
                allItems.add(ch);
            }
        }

        if (adapter != null) {
            adapter.removeSuggestedItems(allItems);
        }
    }

    /**
     * Created with the constructing thread's looper. Message 200 is used only for the search
     * debounce in this class, and only that code is acted on.
     */
    Handler searchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 200) {
                searchByKeyword();
            }
        }
    };

    private void searchByKeyword() {
        Log.i(TAG, "searchByKeyword keyword = " + keyword);
        // An empty keyword never queries, so clearing the search box leaves the list cleared.
        if (presenter == null || TextUtils.isEmpty(keyword)) {
            return;
        }

        ContactFilter filter;
        // With bit 1, the tab index decides: 0 gives ALL, 1 gives INTERNAL, and any other index
        // gives EXTERNAL, which matches the All, Internal, Clients order built in
        // onCreateViewLazy.
        if ((contactType & 1) != 0) {
            if (tabLayout.getSelectedTabPosition() == 0) {
                filter = ContactFilter.ALL;
            } else if (tabLayout.getSelectedTabPosition() == 1) {
                filter = ContactFilter.INTERNAL;
            } else {
                filter = ContactFilter.EXTERNAL;
            }

        } else if ((contactType & 2) != 0 && (contactType & 4) == 0) {
            filter = ContactFilter.INTERNAL;
        } else if ((contactType & 2) == 0 && (contactType & 4) != 0) {
            filter = ContactFilter.EXTERNAL;
        } else {
            filter = ContactFilter.ALL;
        }

        presenter.showInviteResult(keyword, includeInactive, suggestedEnabled, filter);
        if (adapter != null) {
            // Maps the filter back to the bit values of the tab tags (ALL 1, INTERNAL 2, EXTERNAL
            // 4); a filter not listed in the switch keeps 1.
            int filterType = 1;
            switch (filter) {
                case INTERNAL:
                    filterType = 2;
                    break;
                case EXTERNAL:
                    filterType = 4;
                    break;
            }
            adapter.setFilterType(filterType);
            adapter.setSearchText(keyword);
        }
    }

    @Override
    public boolean isSelectionRefused(ContactHolder item) {
        return false;
    }

    @Override
    protected boolean isNeedToRegisterKeyboardListener() {
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the StateSaver-tracked fields first; onCreate restores them before the presenter
        // is built.
        StateSaver.saveInstanceState(this, outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores state before the log and the presenter setup, so both see restored values.
        StateSaver.restoreInstanceState(this, savedInstanceState);

        Log.i(TAG, "onCreate mKeyword = " + keyword + " mIsSearchModel = " + searchMode);
        // Built here rather than in the view callback, so the presenter outlives view rebuilds and
        // is attached again to each new view.
        presenter = new ContactsPresenter();
        presenter.initialize(null);
        presenter.setProgressVisible(enableSelection);
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.cleanup();
            // Nulling it turns later reloads into logged no-ops and makes the guarded callbacks
            // skip their presenter calls.
            presenter = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        if (presenter != null) {
            // Detaches the presenter before the view goes away, so no callback reaches freed
            // views; the presenter itself is kept until onDestroy.
            presenter.detachView();
        }
        if (tabLayout != null) {
            tabLayout.removeOnTabSelectedListener(this);
        }
        // Unregisters the callback registered in onCreateViewLazy; otherwise the flags would keep
        // calling into this fragment's adapter after its view is gone.
        MepClientHelper.getBusyFlag().removeOnPropertyChangedCallback(propertyChangedCallback);
        MepClientHelper.getSwitchingFlag().removeOnPropertyChangedCallback(propertyChangedCallback);
        super.onDestroyView();
    }

    @Override
    public void addContacts(List<? extends Assignee> users) {
        Log.i(TAG, "notifyPresenceUpdated mIsScrolling = " + scrolling);
        if (adapter != null && !scrolling) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemChecked(ContactHolder item, boolean checked) {

    }

    @Override
    public void onItemClicked(ContactHolder item) {
        // Checked in this order: an Assignee opens the user profile and a Contact opens the team
        // profile, while any other entity type does nothing.
        Entity entity = item.getEntity();
        if (entity instanceof Assignee) {
            showUserProfile((Assignee) entity);
        } else if (entity instanceof Contact) {
            showTeamProfile((Contact) entity);
        }
    }

    @Override
    public void onItemBound(ContactsAdapter.ContactViewHolder holder, ContactHolder item) {

    }

    @Override
    public void onListChanged(List<ContactHolder> items) {
        if (searchEmailLayout != null && emailText != null) {
            // Reads the text mirrored into emailText by onSearchTextChanged, not the keyword
            // field.
            String email = emailText.getText().toString();
            if (!TextUtils.isEmpty(email) && searchMode && isEmailInviteEnabled() && !isPrivateMeetingEnabled()) {
                // hide the invite-by-email row when the typed email already belongs to a listed user
                boolean found = false;
                for (ContactHolder item : items) {
                    Entity entity = item.getEntity();
                    // The match is exact and case-sensitive through String.equals, so "ABC" does
                    // not hide the row for a listed "abc".
                    if (entity instanceof Assignee && ((Assignee) entity).getEmail().equals(email)) {
                        found = true;
                        break;
                    }
                }
                if (found) {
                    searchEmailLayout.setVisibility(View.GONE);
                    return;
                }
                // Shown again when no listed user matches, which undoes an earlier hide after the
                // results change.
                searchEmailLayout.setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        Log.d(TAG, "onTabSelected()");
        // Every tab change clears the current rows; a new query runs only in search mode.
        if (adapter != null) {
            adapter.clearItems();
        }
        if (noDataView != null) {
            noDataView.setVisibility(View.GONE);
        }
        if (recyclerView != null) {
            recyclerView.setVisibility(View.GONE);
        }
        if (searchMode) {
            searchByKeyword();
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }


    @Override
    public void updateContact(Assignee user) {
        // Wraps one user and gives it to the adapter's insertItem.
        if (adapter != null) {
            adapter.insertItem(ContactHolder.fromEntity(user));
        }
    }


    @Override
    public void removeContacts(List<? extends Assignee> users) {
        // Wraps the users and removes the matching rows from the contact section; a null or empty
        // list removes nothing.
        List<ContactHolder> allItems = new ArrayList<>();
        if (users != null && !users.isEmpty()) {
            for (Assignee contact : users) {
                ContactHolder ch = ContactHolder.fromEntity(contact);
                allItems.add(ch);
            }
        }
        if (adapter != null) {
            adapter.removeContactItems(allItems);
        }
    }

    @Override
    public void showTeams(List<Contact> data) {
        List<ContactHolder> allItems = new ArrayList<>();
        // Unlike the other setters, data is iterated without a null check, so it must not be null.
        for (Contact contact : data) {
            ContactHolder ch = ContactHolder.fromEntity(contact);
            allItems.add(ch);
        }

        onItemsLoaded(allItems);

        if (adapter != null) {
            adapter.setTeamItems(allItems);
        }
    }

    @Override
    public void showSelectedItems(Collection<PresenceInteractor.PresenceData> presenceData) {
        // Updates presence only for rows already in the adapter; users not shown are skipped.
        Log.i(TAG, "mIsSearchModel = {}, notifyPresenceUpdatedForSearchResult = {} ", searchMode, presenceData);
        if (adapter != null) {
            // A nested scan over rows and updates, for example 100 rows × 10 updates = 1,000
            // comparisons. The status is written into the entity objects themselves, then one
            // redraw follows.
            for (ContactHolder item : adapter.getItems()) {
                for (PresenceInteractor.PresenceData data : presenceData) {
                    Entity entity = item.getEntity();
                    if (entity instanceof Assignee && data.userId.equals(((Assignee) entity).getUserId())) {
                        ((Assignee) entity).setPresenceStatus(data.status);
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }
    }
}
