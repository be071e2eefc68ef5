/*
 * Keeps a row of contact tiles in a LinearLayout in step with a ContactAdapter. Every change to
 * the adapter's contents is followed by refreshViews, which clears the layout and rebuilds one
 * view per adapter item, with this object handling clicks and long clicks. A click toggles a
 * checkbox in multi-select mode and opens a profile page otherwise. A long click can offer a
 * Remove menu, and removals and add-tile clicks are reported to an OnContactActionListener.
 * Nothing is drawn until setContainer supplies the layout, and selection limits are checked
 * through ListUtils, with the count shifted down by one in MODE_HIDE_CLOSE.
 */
package com.belrazo.mepsdk.calendar;

import android.content.Context;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import com.belrazo.binder.framework.config.ConfigManager;
import com.belrazo.binder.model.entity.Actor;
import com.belrazo.binder.model.entity.Assignee;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.GroupEntity;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.SessionManager;
import com.belrazo.binder.sdk.InteractorProvider;
import com.belrazo.binder.sdk.UserInteractor;
import com.belrazo.binder.ui.util.ListUtils;
import com.belrazo.binder.ui.util.PermissionUtil;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.contact.TeamProfileDetailsActivity;
import com.belrazo.mepsdk.profile.ProfileDetailsActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the adapter's listener and as the click and long-click handler of every tile it builds,
 * so all tile events return to this object.
 */
public class ContactSelector implements ContactAdapter.AdapterListener, View.OnClickListener, View.OnLongClickListener {

    protected Context context;
    /**
     * Layout that receives the tiles; it is null until setContainer is called, and while it is
     * null refreshViews, onItemClick and onLongClick do nothing.
     */
    protected LinearLayout container;
    protected ContactAdapter adapter;
    /**
     * Either MODE_SHOW_CANCEL (0) or MODE_HIDE_CLOSE (2). In MODE_HIDE_CLOSE the adapter is
     * locked, selection checks are shifted by one, and long-click removal depends on permissions.
     */
    private int mode = MODE_SHOW_CANCEL;
    protected OnContactActionListener listener;
    /**
     * Read each time tiles are built, so a change takes effect only after the next refreshViews.
     */
    protected boolean longClickEnabled = true;
    private boolean multiSelect = false;
    private boolean profileClickEnabled = true;
    /**
     * Binder passed to PermissionUtil.canManageMeet when a long click decides whether removal may
     * be offered; it is null when a constructor without a binder is used.
     */
    private UserBinder meet;

    private static final int MODE_SHOW_CANCEL = 0;
    private static final int MODE_HIDE_CLOSE = 2;

    public interface OnContactActionListener {

        /**
         * Called when the add item is clicked.
         *
         * @param view the clicked view.
         */
        void onAddClick(View view);

        /**
         * Called when contact is removed.
         *
         * @param contact the removed contact.
         */
        void onContactRemoved(ContactInfo contact);
    }

    public ContactSelector(Context context, int mode, OnContactActionListener listener) {
        this.init(context, null, mode, false, listener);
    }

    public ContactSelector(Context context, UserBinder binder, int mode, OnContactActionListener listener) {
        this.init(context, binder, mode, false, listener);
    }

    public ContactSelector(Context context, int mode, boolean multiSelect, OnContactActionListener listener) {
        this.init(context, null, mode, multiSelect, listener);
    }

    private void init(Context context, UserBinder binder, int mode, boolean multiSelect, OnContactActionListener listener) {
        this.context = context;
        this.listener = listener;
        this.meet = binder;
        adapter = new ContactAdapter(context);
        this.mode = mode;
        this.multiSelect = multiSelect;
        adapter.setMultiSelect(multiSelect);
        // MODE_HIDE_CLOSE locks the adapter from the start; other modes leave the adapter's lock
        // setting unchanged.
        if (this.mode == MODE_HIDE_CLOSE) {
            adapter.setLocked(true);
        }

        adapter.setListener(this);
    }

    /**
     * Builds the view for adapter position index and appends it after the existing children; a
     * missing adapter or an out-of-range index adds nothing.
     */
    private void addItemView(int index) {
        if (adapter == null)
            return;
        int count = adapter.getCount();
        if (index < 0 || index >= count)
            return;

        // The click handlers later read this view's tag as a ContactAdapter.ViewHolder to find its
        // contact.
        View itemView = adapter.getView(index, null, container);
        itemView.setOnClickListener(this);
        if (longClickEnabled) {
            itemView.setOnLongClickListener(this);
        }
        container.addView(itemView, container.getChildCount());
    }

    /**
     * Passes the count to ListUtils.canSelectAt and returns its answer, and every caller stops the
     * selection when the answer is true. In MODE_HIDE_CLOSE the count is lowered by one first, so
     * 4 is checked as 3.
     */
    private boolean canSelectPosition(int pos) {
        int canPos;
        if (mode == MODE_HIDE_CLOSE) {
            canPos = pos - 1;
        } else {
            canPos = pos;
        }
        if (ListUtils.canSelectAt(true, canPos)) {
            return true;
        }
        return false;
    }

    /**
     * Applies the same MODE_HIDE_CLOSE shift as canSelectPosition but asks
     * ListUtils.canDeselectAt; onAddClick forwards the click only when the answer is false.
     */
    private boolean canDeselectPosition(int pos) {
        int canPos;
        if (mode == MODE_HIDE_CLOSE) {
            canPos = pos - 1;
        } else {
            canPos = pos;
        }
        if (ListUtils.canDeselectAt(true, canPos)) {
            return true;
        }
        return false;
    }

    /**
     * Called when user clicks Add button.
     *
     * @param view which is clicked.
     */
    @Override
    public void onAddClick(View view) {
        // The current selection count decides whether the click reaches the listener: 2 selected
        // contacts are checked as 2, or as 1 in MODE_HIDE_CLOSE.
        int pos = ListUtils.size(adapter.getSelectedContacts());
        if (!canDeselectPosition(pos)) {
            if (this.listener != null) {
                this.listener.onAddClick(view);
            }
        }
    }

    /**
     * Called for "Select All" action.
     *
     * @param checked the "Select All" check box status.
     */
    @Override
    public void selectAll(boolean checked) {
        if (adapter == null)
            return;
        int size = adapter.getCount();
        // Checking every contact is refused when the last index passes the selection check;
        // unchecking always proceeds.
        if (checked && canSelectPosition(size - 1))
            return;
        for (int i = 0; i < size; i++) {
            ContactInfo info = (ContactInfo) adapter.getItem(i);
            // The add tile is recognised by identity with the shared ADD_ITEM and never receives a
            // checked state.
            if (info != ContactAdapter.ADD_ITEM) {
                info.setChecked(checked);
            }
        }
        refreshViews();
    }

    /**
     * Add contacts.
     *
     * @param contacts the contact list.
     * @return {@code true} if contact is added successfully, otherwise return {@code false}
     */
    public boolean addContacts(List<ContactInfo> contacts) {
        return addContactsChecked(contacts, true);
    }

    /**
     * Add the contacts that are not in the adapter yet.
     *
     * @return {@code true} if contact is added successfully, otherwise return {@code false}
     */
    public boolean addContactsChecked(List<ContactInfo> contacts, boolean checked) {
        if (contacts == null || contacts.isEmpty() || adapter == null)
            return false;
        int alreadySelected = ListUtils.size(adapter.getSelectedContacts());
        // The check uses the current selections plus every incoming contact, before duplicates are
        // filtered out. With 3 selected and 2 given, 5 is tested even if one of the 2 is already
        // present.
        if (canSelectPosition(alreadySelected + ListUtils.size(contacts))) {
            return false;
        }
        List<ContactInfo> validContacts = new ArrayList<>();
        for (ContactInfo contact : contacts) {
            // Contacts the adapter already holds are dropped so repeated calls add no duplicate
            // tiles; the method still returns true when every given contact was a duplicate.
            if (adapter != null && !adapter.containsContact(contact)) {
                validContacts.add(contact);
            }
        }
        adapter.addContacts(validContacts);

        // The adapter is notified before the views are rebuilt, so the new tiles reflect the
        // updated list.
        adapter.notifyChanged();
        refreshViews();
        return true;
    }

    /**
     * The listener is called last, after both the adapter and the tiles have dropped the contact.
     */
    private void removeContact(ContactInfo contactInfo) {
        adapter.removeContact(contactInfo);
        adapter.notifyChanged();
        refreshViews();
        if (listener != null) {
            listener.onContactRemoved(contactInfo);
        }
    }

    /**
     * Rebuilds every tile from scratch and does nothing until both the adapter and the container
     * exist.
     */
    private void refreshViews() {
        if (adapter == null || container == null)
            return;

        container.removeAllViews();
        int count = adapter.getCount();
        // The add position is set to the last index, for example 3 when there are 4 items, which
        // matches setContacts appending the add tile last.
        adapter.setAddPosition(count - 1);
        for (int i = 0; i < count; ++i)
            addItemView(i);
    }

    /**
     * Get the selected contacts.
     */
    public List<ContactInfo> getSelectedContacts() {
        return (adapter != null) ? adapter.getSelectedContacts() : null;
    }

    public List<ContactInfo> getContacts(boolean ignoreEmpty) {
        return adapter != null ? adapter.getContacts(ignoreEmpty) : null;
    }

    /**
     * Returns true immediately for a loaded user. Otherwise it starts a load with no callback and
     * returns true without waiting, or returns false when no user interactor is available. The
     * user must not be null.
     */
    public boolean ensureUserLoaded(Assignee user) {
        if (!user.isLoaded()) {
            UserInteractor userBinder = InteractorProvider.getUserInteractor();
            if (userBinder != null) {
                userBinder.loadUser(user.getUniqueId(), null);
            } else {
                return false;
            }
        }
        return true;
    }

    public void refresh() {
        refreshViews();
    }

    protected void onItemClick(View view) {
        if (container == null)
            return;

        // Reads the tag that the adapter set when it built the tile; a view without a tag is
        // ignored.
        ContactAdapter.ViewHolder holder = (ContactAdapter.ViewHolder) view.getTag();
        if (holder == null)
            return;

        ContactInfo ci = holder.contact;
        if (ci == ContactAdapter.ADD_ITEM || adapter == null)
            return;

        if (multiSelect) {
            int selectedNumber = ListUtils.size(adapter.getSelectedContacts());
            // Only checking is limited: with 2 contacts selected the test uses 3, while unchecking
            // always goes ahead.
            if (!holder.checkBox.isChecked() && canSelectPosition(selectedNumber + 1))
                return;
            // The checkbox is flipped first and the contact's state is copied from it, so the two
            // agree before the rebuild.
            holder.checkBox.setChecked(!holder.checkBox.isChecked());
            holder.contact.setChecked(holder.checkBox.isChecked());
            refreshViews();
        } else {
            if (this.profileClickEnabled && ci != null) {
                openContactProfile(view, ci);
            }
        }
    }

    @Override
    public void onClick(View v) {
        onItemClick(v);
    }

    /**
     * Chooses a profile screen by entity type. The Contact or guest Actor check runs before the
     * Assignee branch, so an entity matching both opens the team profile page.
     */
    private void openContactProfile(View view, ContactInfo ci) {
        if (ci == null)
            return;
        Object object = ci.getEntity();
        boolean isUser = object instanceof Assignee;
        if (isUser) {
            // Stops only when an unloaded user cannot be loaded because no user interactor exists.
            if (!ensureUserLoaded((Assignee) object)) return;
        }
        // The enable_user_profile_page configuration flag turns off all profile navigation from
        // these tiles.
        if (!ConfigManager.getInstance().getBoolean(R.bool.enable_user_profile_page))
            return;
        if (object instanceof Contact || (object instanceof Actor && ((Actor) object).isGuest())) {
            Contact contact = null;
            if (object instanceof Actor) {
                contact = ((Actor) object).getContact();
            } else {
                contact = (Contact) object;
            }
            if (contact != null) {
                context.startActivity(TeamProfileDetailsActivity.createIntent(context, contact));
            }
        } else if (isUser) {
            Assignee user = (Assignee) object;
            // A user without a user id opens nothing.
            if (!TextUtils.isEmpty(user.getUserId())) {
                context.startActivity(ProfileDetailsActivity.createIntentHideChatMeetEditButton(context, user, true, true));
            }
        } else if (object instanceof GroupEntity) {
            // group like contact
            ci.openGroup();
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Every path returns true, so the long click is consumed even when no menu is shown;
        // multi-select mode never offers removal.
        if (multiSelect || container == null)
            return true;

        ContactAdapter.ViewHolder holder = (ContactAdapter.ViewHolder) v.getTag();
        if (holder == null)
            return true;

        ContactInfo contactInfo = holder.contact;
        if (contactInfo == ContactAdapter.ADD_ITEM || contactInfo == null) {
            return true;
        }
        boolean canManage = PermissionUtil.canManageMeet(meet);
        Object object = contactInfo.getEntity();
        // The signed-in user's own tile cannot be removed, whether it is recognised by isMyself or
        // by matching the session user's id, unless the entity is a guest Actor or a Contact.
        if ((object instanceof Assignee) && (((Assignee) object).isMyself() || TextUtils.equals(((Assignee) object).getUserId(), SessionManager.getInstance().getCurrentUser().getUserId()))
                && !(object instanceof Actor && ((Actor) object).isGuest()) && !(object instanceof Contact)) {
            return true;
        }
        // In MODE_HIDE_CLOSE an Actor gets the menu only when the meet can be managed and the
        // Actor is not a viewer, while a non-Actor entity always gets it. Other modes always show
        // the menu.
        if (mode == MODE_HIDE_CLOSE) {
            if (canManage && !(object instanceof Actor && ((Actor) object).isViewer())) {
                showRemoveMenu(v, contactInfo);
            } else if (!(object instanceof Actor)) {
                showRemoveMenu(v, contactInfo);
            }
        } else {
            showRemoveMenu(v, contactInfo);
        }

        return true;
    }

    private void showRemoveMenu(View v, ContactInfo contactInfo) {
        PopupMenu popup = new PopupMenu(context, v);
        Menu menu = popup.getMenu();
        // The string resource id also serves as the menu item id, which the click handler compares
        // against.
        menu.add(Menu.NONE, R.string.Remove, Menu.NONE, R.string.Remove);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() { // to implement on click event on items of menu
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();
                if (R.string.Remove == id) {
                    removeContact(contactInfo);
                }
                return false;
            }
        });
        popup.show();

    }

    /**
     * Changes the adapter's selection setting and how onItemClick behaves, but does not rebuild
     * the tiles.
     */
    public void setMultiSelect(boolean isMulti) {
        this.multiSelect = isMulti;
        if (adapter != null) {
            adapter.setSelectionEnabled(isMulti);
        }
    }

    public void setProfileClickEnabled(boolean enable) {
        this.profileClickEnabled = enable;
    }

    public void setCheckboxesVisible(boolean isMulti) {
        if (adapter != null) {
            adapter.setCheckboxesVisible(isMulti);
        }
    }

    public void setLongClickEnabled(boolean enable) {
        this.longClickEnabled = enable;
        // The rebuild attaches or drops the long-click handler on every tile.
        refreshViews();
    }

    public void setLocked(boolean isLocked) {
        if (adapter != null) {
            adapter.setLocked(isLocked);
        }
    }

    /**
     * Replaces all contacts. The adapter and the layout are cleared, a null list counts as empty,
     * and the add tile is appended last only when long clicks are enabled.
     */
    public void setContacts(List<ContactInfo> contacts, boolean enableLongClick) {
        this.longClickEnabled = enableLongClick;
        if (adapter != null) {
            adapter.clear();

            UiUtils.clearLayout(container);
            if (contacts == null) {
                contacts = new ArrayList<>();
            }
            adapter.addContacts(contacts);
            if (enableLongClick) {
                adapter.addContact(ContactAdapter.ADD_ITEM);
            }

            adapter.notifyChanged();
            refreshViews();
        }
    }

    /**
     * Setting the container draws the current adapter contents at once.
     */
    public void setContainer(LinearLayout container) {
        this.container = container;
        refreshViews();
    }
}
