/*
 * A screen for picking members to add or invite. It hosts an InviteContactsFragment child that
 * shows the searchable contact list, and a MXAddMemberLayout strip that shows the chosen contacts.
 * Both share the child, used as an InviteContract, as the source of the current selection. Picks
 * from the list come back through onContactSelected into the strip, and every change to the strip
 * re-checks the toolbar's add action. That action hands the selection and the pre-invited members
 * to the ContactSelectionListener. Search, invite-by-email and invite-by-phone are gated by member
 * limits, and the invite rows are hidden while the search view is expanded.
 */
package com.belrazo.mepsdk.chat;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.menu.ActionMenuItemView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.common.base.BaseFragment2;
import com.belrazo.binder.framework.config.ConfigManager;
import com.belrazo.binder.model.interactor.SessionManager;
import com.belrazo.binder.ui.util.InviteLimitUtil;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.UserObjectVO;
import com.belrazo.core.BelrazoCore;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.invite.InviteContactsFragment;
import com.belrazo.mepsdk.invite.InviteContract;
import com.belrazo.mepsdk.widget.MXAddMemberLayout;
import com.belrazo.util.Log;

import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AddMemberFragment extends BaseFragment2 implements InviteContract.Listener, ContactSelector, View.OnClickListener {
    public static final String TAG = AddMemberFragment.class.getSimpleName();
    /**
     * Request codes tell apart the two results that can come back in onActivityResult; each one
     * starts a different kind of contact add.
     */
    private static int REQUEST_EMAIL_INVITE = 100;
    private static int REQUEST_PHONE_INVITE = 101;
    private MXAddMemberLayout membersLayout;
    private InviteContract contactListController;
    private ImageView actionImage;
    private MenuItem searchMenuItem;
    private Fragment childFragment;
    private com.belrazo.mepsdk.chat.ContactSelector.ContactSelectionListener listener;
    private TextView inviteEmailView;
    private TextView invitePhoneView;
    private Toolbar toolbar;
    private boolean supportsEmailInvite = false;
    private boolean privateMeetingEnabled = false;
    /**
     * Members that were invited before this screen opened, filled from the arguments in onCreate.
     * They are passed back unchanged with the selection, and hasSelectionChanged compares against
     * them.
     */
    private List<Object> invitedMembers = new ArrayList<>();

    public AddMemberFragment() {
    }

    /**
     * The type comes from the "invite_type" argument and defaults to 0 when it or the whole
     * arguments bundle is absent. The value 21 switches canSubmit and the toolbar title to the
     * selection-editing mode.
     */
    private int getInviteType() {
        if (getArguments() == null) {
            return 0;
        } else {
            return this.getArguments().getInt("invite_type", 0);
        }
    }

    /**
     * This is the member count that the meeting already has. It is added to the current selection
     * count before each member-limit check.
     */
    private int getInviteMeetMemberCount() {
        if (getArguments() == null) {
            return 0;
        } else {
            return this.getArguments().getInt("invite_meet_member_count", 0);
        }
    }

    // Compares the already invited members with the current selection.
    private boolean hasSelectionChanged() {
        // The selection is null until the child list controller exists, so the null case counts as
        // an empty selection.
        List<ContactInfo> selectedContacts = this.getSelectedContacts();
        List<String> preTeamIds = new ArrayList<>();
        List<String> newTeamIds = new ArrayList<>();
        Iterator iterator;
        if (this.invitedMembers != null) {
            iterator = this.invitedMembers.iterator();

            while (iterator.hasNext()) {
                Object obj = iterator.next();
                // Entries that are not UserObjectVO are skipped, so only user ids take part in the
                // comparison.
                if (obj instanceof UserObjectVO) {
                    UserObjectVO uo = (UserObjectVO) obj;
                    preTeamIds.add(uo.toUserObject().getUserId());
                }
            }
        }

        if (selectedContacts != null) {
            iterator = selectedContacts.iterator();

            while (iterator.hasNext()) {
                ContactInfo info = (ContactInfo) iterator.next();
                newTeamIds.add(info.getUserId());
            }
        }

        // Example: invited {A,B} and selected {B,A} have the same size and every old id is found,
        // so the result is false. Selected {A,C} fails on B, so the result is true. A different
        // count, such as {A}, returns true at once.
        if (preTeamIds.size() != newTeamIds.size()) {
            return true;
        } else {
            iterator = preTeamIds.iterator();

            String id;
            do {
                if (!iterator.hasNext()) {
                    return false;
                }
                id = (String)iterator.next();
            } while(newTeamIds.contains(id));

            return true;
        }
    }

    private boolean canSubmit() {
        // For invite type 21, submitting needs a selection that differs from the pre-invited
        // members. In any other mode it only needs content to be ready.
        return this.getInviteType() == 21 ? this.hasSelectionChanged() : this.isContentReady();
    }

    private boolean isEmailInviteSupported() {
        boolean supported = false;
        // Email invites need both the "invite_support_email" argument and the enable_invite_email
        // config flag. A missing argument means unsupported, whatever the config says.
        if (this.getArguments() != null && this.getArguments().containsKey("invite_support_email")) {
            boolean enabled = ConfigManager.getInstance().getBoolean(R.bool.enable_invite_email);
            if (this.getArguments().getBoolean("invite_support_email") && enabled) {
                supported = true;
            }
        }

        return supported;
    }

    /**
     * The email row is shown only when expanded is true, email is supported and no private meeting
     * is enabled. The phone row also needs the current org to allow phone invites. Collapsing the
     * search passes true and expanding it passes false, so the rows disappear while searching.
     */
    private void updateInviteVisibility(boolean expanded) {
        if (this.inviteEmailView != null) {
            this.inviteEmailView.setVisibility(expanded && this.supportsEmailInvite && !this.privateMeetingEnabled ? View.VISIBLE : View.GONE);
        }

        if (this.invitePhoneView != null) {
            this.invitePhoneView.setVisibility(!expanded || !this.supportsEmailInvite || this.privateMeetingEnabled || !this.canInviteViaPhone() ? View.GONE : View.VISIBLE);
        }

    }

    public boolean isContentReady() {
        // This is true while no controller exists yet. After that it needs at least one contact in
        // the added-members strip.
        return this.contactListController == null || this.membersLayout.getItemCount() != 0;
    }

    public boolean canInviteViaPhone() {
        return BelrazoCore.getInstance().getOrgManager().getCurrentOrg().isPhoneInviteEnabled();
    }

    public void updateAddButton() {
        // The action image exists only after onCreateOptionsMenu, so calls made before then are
        // ignored.
        if (this.actionImage != null) {
            this.actionImage.setEnabled(this.canSubmit());
        }

    }

    @Override
    public void setSelectionListener(ContactSelector.ContactSelectionListener listener) {
        this.listener = listener;
    }

    public List<ContactInfo> getSelectedContacts() {
        return this.contactListController != null ? this.contactListController.getSelectedContacts() : null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String phone;
        if (requestCode == REQUEST_EMAIL_INVITE) {
            if (resultCode == -1) {
                phone = data.getStringExtra("email");
                if (this.contactListController != null) {
                    this.contactListController.addEmailContact(phone);
                }
            }
        } else if (requestCode == REQUEST_PHONE_INVITE && resultCode == -1) {
            phone = data.getStringExtra("phone");
            if (this.contactListController != null) {
                this.contactListController.addPhoneContact(phone);
            }
        }

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The add action reports to the listener only when canSubmit allows it. It sends the live
        // selection together with the original invited members so the receiver can compare them.
        if (id == R.id.action_view_add) {
            if (this.canSubmit() && this.listener != null) {
                this.listener.onContactsSelected(this.getSelectedContacts(), this.invitedMembers);
            }
        } else if (id == R.id.tv_invite_via_email) {
            // The email and phone invite screens open only if one more member would stay within
            // the limit. The limit is checked against the meeting's count plus the contacts
            // selected so far.
            if (!InviteLimitUtil.exceedsMemberLimit(true, this.getInviteMeetMemberCount() + InviteLimitUtil.countMembers(this.getSelectedContacts()))) {
                this.startActivityForResult(InviteViaEmailActivity.newEmailIntent(this.getHostActivity()), REQUEST_EMAIL_INVITE);
            }
        } else if (id == R.id.tv_invite_via_phone && !InviteLimitUtil.exceedsMemberLimit(true, this.getInviteMeetMemberCount() + InviteLimitUtil.countMembers(this.getSelectedContacts()))) {
            this.startActivityForResult(InviteViaEmailActivity.newPhoneIntent(this.getHostActivity()), REQUEST_PHONE_INVITE);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments are used here without a null check, so the fragment must be created with a
        // bundle. The Parceler-wrapped list is appended to invitedMembers.
        if (this.getArguments().containsKey("extra_invited_members")) {
            List<Object> temp = (List)Parcels.unwrap(super.getArguments().getParcelable("extra_invited_members"));
            this.invitedMembers.addAll(temp);
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_add_member, menu);
        this.searchMenuItem = menu.findItem(R.id.menu_item_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(this.searchMenuItem);
        // The search plate background is cleared when the view can be found. A null lookup just
        // keeps the default look.
        View searchPlate = searchView.findViewById(android.support.v7.appcompat.R.id.search_plate);
        if (searchPlate != null) {
            searchPlate.setBackground(null);
        }

        searchView.setQueryHint(this.getString(R.string.Search_Users));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Query changes are forwarded to the child list on each keystroke. Submit is
                // consumed and does nothing more.
                if (AddMemberFragment.this.childFragment != null) {
                    ((InviteContactsFragment)AddMemberFragment.this.childFragment).onSearchTextChanged(newText);
                }

                return true;
            }
        });
        this.searchMenuItem.setChecked(true);
        this.searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // On expand, the child is told to show search, with the second flag set when email
                // invites are unsupported. Then the invite rows are hidden.
                if (AddMemberFragment.this.childFragment != null) {
                    ((InviteContactsFragment)AddMemberFragment.this.childFragment).showSearchView(true, !AddMemberFragment.this.supportsEmailInvite);
                }

                AddMemberFragment.this.updateInviteVisibility(false);
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                if (AddMemberFragment.this.childFragment != null) {
                    ((InviteContactsFragment)AddMemberFragment.this.childFragment).showSearchView(false, false);
                }

                AddMemberFragment.this.updateInviteVisibility(true);
                return true;
            }
        });
        // The add action is a custom action view, so clicks come through onClick with its id. The
        // enabled state is set at once from canSubmit.
        MenuItem actionItem = menu.findItem(R.id.menu_item_action);
        View actionView = actionItem.getActionView();
        if (actionView != null) {
            actionView.setOnClickListener(this);
            this.actionImage = (ImageView)actionView.findViewById(R.id.iv_action);
            if (this.actionImage != null) {
                this.actionImage.setEnabled(this.canSubmit());
            }
        }

        // Blocks the search action while the member limit is reached.
        (new Handler()).post(new Runnable() {
            // Posting defers this until after menu creation has returned. If the toolbar child or
            // the search item view is not found, no touch guard is attached.
            @Override
            public void run() {
                View root = AddMemberFragment.this.toolbar.getChildAt(2);
                if (root != null) {
                    ActionMenuItemView actionView = (ActionMenuItemView)root.findViewById(R.id.menu_item_search);
                    if (actionView != null) {
                        actionView.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                // Returning true on ACTION_DOWN (0) consumes the touch when the
                                // limit is exceeded, so the search item does not expand. Any other
                                // touch falls through to normal handling.
                                return event.getAction() == 0 && InviteLimitUtil.exceedsMemberLimit(true, AddMemberFragment.this.getInviteMeetMemberCount() + InviteLimitUtil.countMembers(AddMemberFragment.this.getSelectedContacts()));
                            }
                        });
                    }
                }

            }
        });
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.mRootView = inflater.inflate(R.layout.mep_fragment_add_members, container, false);
        return this.mRootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts like the back button. It is consumed even when there is no host
        // activity.
        if (item.getItemId() == android.R.id.home) {
            if (this.getHostActivity() != null) {
                this.getHostActivity().onBackPressed();
            }

            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This must run first, because the title choice and the first visibility update both
        // depend on it.
        this.supportsEmailInvite = this.isEmailInviteSupported();
        AppCompatActivity act = (AppCompatActivity)this.getHostActivity();
        if (act != null) {
            this.toolbar = (Toolbar)view.findViewById(R.id.toolbar); // titled before it is the action bar, whose title the label would replace in onPostCreate
            if (this.getInviteType() == 21) {
                this.toolbar.setTitle(R.string.Select_Users);
            } else if (this.supportsEmailInvite) {
                this.toolbar.setTitle(R.string.Invite_Participants);
            } else {
                this.toolbar.setTitle(R.string.Add_Member);
            }
            act.setSupportActionBar(this.toolbar);

            ActionBar ab = act.getSupportActionBar();
            if (ab != null) {
                ab.setDisplayHomeAsUpEnabled(true);
                // The options menu is only requested when a support action bar exists. Without
                // one, onCreateOptionsMenu never runs and actionImage stays null.
                this.setHasOptionsMenu(true);
            }
        }

        this.inviteEmailView = (TextView)view.findViewById(R.id.tv_invite_via_email);
        this.inviteEmailView.setOnClickListener(this);
        this.invitePhoneView = (TextView)view.findViewById(R.id.tv_invite_via_phone);
        this.invitePhoneView.setOnClickListener(this);
        // An existing child is reused, for example after the fragment is recreated, so that the
        // contact list is added only once.
        this.childFragment = this.getChildFragmentManager().findFragmentById(R.id.layout_fragment);
        Bundle args = this.getArguments();
        // These are default values for the child's contact filter and choice mode. The arguments
        // override them when they hold "contact_type" or "choiceMode".
        int condition = SessionManager.getInstance().getCurrentUser().isExternal() ? 4 : 1;
        int choiceMode = 1;
        if (args != null) {
            this.privateMeetingEnabled = args.getBoolean("invite_enable_private_meeting", false);
            if (args.containsKey("choiceMode")) {
                choiceMode = args.getInt("choiceMode");
            }

            if (args.containsKey("contact_type")) {
                condition = args.getInt("contact_type");
            }
        }

        // Pending contacts are excluded from the list only when email invites and private meetings
        // are both on. The flag is written into the same bundle that is passed to the child.
        args.putBoolean("contact_exclude_pending", this.supportsEmailInvite && this.privateMeetingEnabled);
        if (this.childFragment == null) {
            this.childFragment = InviteContactsFragment.newInstanceWithBundle(args, choiceMode, condition);
            FragmentTransaction trx = this.getChildFragmentManager().beginTransaction();
            trx.add(R.id.layout_fragment, this.childFragment);
            trx.commit();
        }

        // The child must implement InviteContract. The controller is set after the child is
        // created or found, and the strip, getSelectedContacts and isContentReady all rely on it.
        this.contactListController = (InviteContract)this.childFragment;
        this.contactListController.setListener(this);
        this.membersLayout = (MXAddMemberLayout)view.findViewById(R.id.rv_added_members);
        // Every add or remove in the strip re-evaluates canSubmit for the toolbar action.
        this.membersLayout.setOnContactsListener(new MXAddMemberLayout.OnContactsListener() {
            @Override
            public void onContactsChanged() {
                AddMemberFragment.this.updateAddButton();
            }
        });
        this.membersLayout.setContactListController(this.contactListController);
        // The initial state matches a collapsed search: the invite rows are shown only if email
        // invites are supported.
        this.updateInviteVisibility(this.supportsEmailInvite);
    }

    @Override
    public void onContactSelected(ContactInfo info) {
        // Collapsing an open search here fires the collapse listener, which restores the invite
        // rows and the child's normal list.
        if (this.searchMenuItem != null && this.searchMenuItem.isActionViewExpanded()) {
            this.searchMenuItem.collapseActionView();
        }

        // A null contact is logged and ignored. The search is still collapsed first.
        if (info == null) {
            Log.w(TAG, "onContactItemClick: invalid contact!");
        } else {
            this.membersLayout.addContact(info);
        }
    }

    @Override
    public void onSelectAllChanged(boolean all) {
    }
}
