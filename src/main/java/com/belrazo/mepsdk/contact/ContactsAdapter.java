/*
 * RecyclerView adapter that builds a sectioned contact list from contact, suggested and team
 * items. rebuildList merges teams into the contacts when allowed and sorts them by name. It then
 * fills displayItems with a Your Contacts header and its entries, a Suggested header and its
 * entries, or a header with a No Contacts placeholder. It reports the result to AdapterListener
 * and refreshes the view. One position past displayItems holds a load-more footer whose spinner
 * follows loadingMore. Binding styles headers and entries, toggles checkbox selection in select
 * mode 1 and forwards taps to ItemActionListener.
 */
package com.belrazo.mepsdk.contact;

import android.content.Context;
import android.graphics.Color;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import org.apache.commons.lang3.StringUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.common.settings.AppSettings;
import com.belrazo.binder.model.entity.Assignee;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.ui.app.AppContext;
import com.belrazo.binder.ui.util.DisplayNames;
import com.belrazo.binder.ui.widget.ProgressBar;
import com.belrazo.mepsdk.MepFeatures;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.util.ExternalUtil;
import com.belrazo.mepsdk.widget.CoverViewUtil;
import com.belrazo.mepsdk.widget.MXCoverView;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ContactsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String logTag = "com.belrazo.mepsdk.contact.j";
    /**
     * Sentinel holders placed in displayItems to mark header and placeholder rows;
     * getItemViewType, onBindViewHolder and isListEmpty recognise them with equals.
     */
    private static final ContactHolder yourContactsHeader = new ContactHolder();
    private static final ContactHolder suggestedHeader = new ContactHolder();
    private static final ContactHolder noContactsItem = new ContactHolder();
    /**
     * Header text colour used when the list has no real entries, together with 0.6 alpha.
     */
    private static int titleColor = Color.parseColor("#3C3C43");
    private Context context;
    /**
     * contactItems and suggestedItems are the source lists. displayItems is rebuilt from them and
     * teamItems by rebuildList, and adapter positions index into it.
     */
    private List<ContactHolder> contactItems;
    private List<ContactHolder> suggestedItems;
    private List<ContactHolder> displayItems;
    /**
     * setTeamItems stores the caller's list itself rather than a copy.
     */
    private List<ContactHolder> teamItems;
    /**
     * Starts at 1. A value of 4 keeps teams out of the merge, and 2 leaves out the Suggested
     * section.
     */
    private int filterType;
    private boolean searchMode;
    private AdapterListener listener;
    private ItemActionListener itemListener;
    private boolean listEmpty;
    private boolean enabled;
    /**
     * -1 means no selection mode and 1 shows checkboxes. Any other value keeps plain click
     * handling but, like 1, allows the No Contacts placeholder.
     */
    private int selectMode;
    /**
     * Controls the footer spinner and, while true, makes sortWithTeams drop trailing team entries.
     */
    private boolean loadingMore;
    private String searchText;
    /**
     * A value of open_from_social suppresses the No Contacts placeholder.
     */
    private String source;

    public ContactsAdapter(Context context, AdapterListener listener) {
        selectMode = -1;

        contactItems = new ArrayList<>();
        suggestedItems = new ArrayList<>();
        displayItems = new ArrayList<>();
        teamItems = new ArrayList<>();
        filterType = 1;
        searchMode = false;
        listEmpty = true;
        enabled = true;

        searchText = "";

        this.context = context;
        this.listener = listener;
    }

    /**
     * Sorts merged contacts and teams by display name, ignoring case, with name caching switched
     * on only for the comparisons. While loading more, it walks back from the end and removes
     * Contact (team) entries until the first non-team. For example, sorted [Ann, Bob, TeamX,
     * TeamY] becomes [Ann, Bob], while a team sorted before Bob stays.
     */
    private void sortWithTeams(List<ContactHolder> items) {
        Log.d(logTag, "sortWithTeams start");
        for (ContactHolder item : items) {
            item.setNameCached(true);
        }

        // Sort using display name case insensitive
        Collections.sort(items, (o1, o2) ->
                o1.getDisplayName().compareToIgnoreCase(o2.getDisplayName()));
        // While loading more, drop the trailing Contact items
        if (loadingMore) {
            List<ContactHolder> toRemoveList = new ArrayList<>();
            for (int i = items.size() - 1; i >= 0; i--) {
                ContactHolder item = items.get(i);
                if (item.getEntity() instanceof Contact) {
                    toRemoveList.add(item);
                } else {
                    break;
                }
            }
            items.removeAll(toRemoveList);
        }
        // Disable cached name after sort over
        for (ContactHolder item : items) {
            item.setNameCached(false);
        }
        Log.d(logTag, "sortWithTeams end");
    }

    public void setItemListener(ItemActionListener itemListener) {
        this.itemListener = itemListener;
    }

    public void setSearchMode(boolean searchMode) {
        this.searchMode = searchMode;
    }

    /**
     * Copies into the existing list without rebuilding; the change shows only after the next
     * rebuild.
     */
    public void setSuggestedItems(List<ContactHolder> items) {
        suggestedItems.clear();
        suggestedItems.addAll(items);
    }

    /**
     * Replaces the team list and rebuilds at once.
     */
    public void setTeamItems(List<ContactHolder> items) {
        this.teamItems = items;
        rebuildList();
    }

    public void showLoadMore(boolean isLoadMore) {
        Log.d(logTag, "showLoadMore isLoadMore = {}", isLoadMore);
        // Rebuilds only on a real change, since the flag affects both team trimming and the
        // footer.
        if (loadingMore != isLoadMore) {
            loadingMore = isLoadMore;
            rebuildList();
        }
    }

    public void rebuildList() {
        Log.d(logTag, "updateDataChange");
        List<ContactHolder> tmpList = new ArrayList<>();
        // A copy, so merging teams and sorting never alter contactItems itself.
        List<ContactHolder> sortedList = new ArrayList<>(contactItems);
        // Teams merge only when the adapter is enabled, teams exist and filterType is not 4. With
        // non-empty search text, only teams whose name contains searchText, ignoring case, are added.
        if (enabled && !teamItems.isEmpty() && filterType != 4) {
            if (isSearching() && !TextUtils.isEmpty(searchText)) {
                for (ContactHolder holder : teamItems) {
                    if (StringUtils.containsIgnoreCase(holder.getDisplayName(), searchText)) {
                        sortedList.add(holder);
                    }
                }
            } else {
                sortedList.addAll(teamItems);
            }
            // Sorting happens only on this branch; with no teams merged, contacts keep the order
            // they were added in.
            sortWithTeams(sortedList);
        }
        // Your Contact Header
        if (!sortedList.isEmpty()) {
            // Add your contact header
            tmpList.add(yourContactsHeader);
            // Add your contacts
            tmpList.addAll(sortedList);
        }
        // Suggested Header
        if (filterType != 2 && suggestedItems != null && suggestedItems.size() > 0) {
            tmpList.add(suggestedHeader);
            tmpList.addAll(suggestedItems);
        }

        // The placeholder is added only in a select mode, outside search, when not opened from
        // social, and when no other row was added.
        if (selectMode != -1 && !searchMode
                && !TextUtils.equals(source, "open_from_social")
                && tmpList.isEmpty()) {
            // empty contact
            tmpList.add(yourContactsHeader);
            tmpList.add(noContactsItem);
        }

        displayItems = tmpList;

        // Counts only non-sentinel rows, so header plus placeholder still counts as empty and the
        // header is drawn dimmed.
        listEmpty = isListEmpty();
        if (listener != null) {
            listener.onListChanged(displayItems);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The footer sits at index displayItems.size(), so it must be handled before displayItems
        // is indexed.
        if (holder instanceof LoadMoreViewHolder) {
            LoadMoreViewHolder viewHolder = (LoadMoreViewHolder) holder;
            viewHolder.progressBar.setVisibility(loadingMore ? View.VISIBLE : View.GONE);
            return;
        }

        ContactViewHolder contactHolder = (ContactViewHolder) holder;
        ContactHolder item = displayItems.get(position);
        if (item.equals(yourContactsHeader)) {
            contactHolder.titleView.setText(AppContext.getString(R.string.Your_Contacts));
            if (listEmpty) {
                contactHolder.titleView.setTextColor(titleColor);
                contactHolder.titleView.setAlpha(0.6f);
            } else {
                contactHolder.titleView.setTextColor(AppContext.getColor(R.color.mep_contacts_typ_title_color));
                contactHolder.titleView.setAlpha(1.0f);
            }
        } else if (item.equals(suggestedHeader)) {
            contactHolder.titleView.setText(AppContext.getString(R.string.Suggested));
            contactHolder.titleView.setTextColor(AppContext.getColor(R.color.mep_contacts_typ_title_color));
            contactHolder.titleView.setAlpha(1.0f);
        } else if (item.equals(noContactsItem)) {
            contactHolder.titleView.setText(AppContext.getString(R.string.No_Contacts));
            contactHolder.titleView.setAlpha(0.6f);
        } else {
            // Disabled items are drawn at 0.3 alpha and ignore taps.
            if (item.isEnabled()) {
                contactHolder.avatarView.setAlpha(1.0f);
                contactHolder.titleView.setAlpha(1.0f);
                contactHolder.subtitleView.setAlpha(1.0f);
            } else {
                contactHolder.avatarView.setAlpha(0.3f);
                contactHolder.titleView.setAlpha(0.3f);
                contactHolder.subtitleView.setAlpha(0.3f);
            }

            // Only selectMode 1 shows checkboxes and toggles selection on a row tap; every other
            // mode reports a plain click.
            boolean isCheckEnable = (selectMode == 1);
            contactHolder.checkBox.setVisibility(isCheckEnable ? View.VISIBLE : View.GONE);
            if (isCheckEnable) {
                contactHolder.checkBox.setChecked(item.isSelected());
                if (item.isSelected() && item.isEnabled()) {
                    contactHolder.rootView.setBackgroundColor(AppSettings.getInstance().getThemeColor());
                    // Alpha 26 of 255 gives about a 10% tint of the theme colour behind selected
                    // rows.
                    contactHolder.rootView.getBackground().setAlpha(26);
                } else {
                    contactHolder.rootView.setBackgroundColor(Color.WHITE);
                }
                contactHolder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!item.isEnabled()) {
                            return;
                        }

                        // Deselecting is always allowed, but selecting can be vetoed by the
                        // listener.
                        if (!item.isSelected() && (itemListener != null && itemListener.isSelectionRefused(item))) {
                            return;
                        }

                        item.setSelected(!item.isSelected());
                        // Rebinds this row so the checkbox and tint match the new state before the
                        // listener is told.
                        notifyItemChanged(position);
                        if (itemListener != null) {
                            itemListener.onItemChecked(item, item.isSelected());
                        }
                    }
                });
            } else {
                contactHolder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!item.isEnabled()) {
                            return;
                        }
                        if (itemListener != null) {
                            itemListener.onItemClicked(item);
                        }
                    }
                });
            }

            Entity entity = item.getEntity();
            if (entity instanceof Assignee) {
                Assignee friend = (Assignee) entity;
                contactHolder.titleView.setText(DisplayNames.getName(friend));
                contactHolder.externalIndicator.setVisibility(ExternalUtil.isExternal(friend) ? View.VISIBLE : View.GONE);
                boolean inviteEnabled = MepFeatures.isInviteEnabled();
                boolean adminUser = MepFeatures.isAdminUser();
                // The avatar shows a pending state when invites are enabled and the user is not an
                // admin, but never for the user's own entry.
                boolean isPending = inviteEnabled && !adminUser;
                if (friend.isSelf()) {
                    isPending = false;
                }
                CoverViewUtil.bindUser(contactHolder.avatarView, friend, isPending);
                String subtitle = ExternalUtil.getSubtitle(friend);
                contactHolder.subtitleView.setText(subtitle);
            } else if (entity instanceof Contact) {
                Contact team = (Contact) entity;
                contactHolder.titleView.setText(team.getName());
                // The plural form is chosen by member count, which is also the format argument.
                String membersStr = context.getResources().getQuantityString(R.plurals.x_Members, team.getMemberCount(), team.getMemberCount());
                contactHolder.subtitleView.setText(membersStr);
                contactHolder.externalIndicator.setVisibility(View.GONE);
                CoverViewUtil.bindTeam(contactHolder.avatarView, team);
            }
            // The pending status view may be absent from the inflated layout, hence the null
            // check.
            if (contactHolder.pendingStatusView != null) {
                contactHolder.pendingStatusView.setVisibility(View.GONE);
            }
            contactHolder.subtitleView.setVisibility(View.VISIBLE);
            contactHolder.checkBox.setEnabled(item.isEnabled());

            // Called only for contact and team rows, after default binding, so the listener can
            // adjust the row.
            if (listener != null) {
                listener.onItemBound(contactHolder, item);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The footer gets its own holder. Headers and the placeholder reuse ContactViewHolder,
        // whose view lookups absent from those layouts come back null.
        if (viewType == 4) {
            View view = LayoutInflater.from(context).inflate(R.layout.mep_contacts_load_more, parent, false);
            return new LoadMoreViewHolder(view);
        }

        ContactViewHolder contactHolder;
        if (viewType == 1) {
            View view = LayoutInflater.from(context).inflate(R.layout.mep_people_list_title, parent, false);
            contactHolder = new ContactViewHolder(view, listener);
        } else if (viewType == 3) {
            View view = LayoutInflater.from(context).inflate(R.layout.mep_people_list_no_contacts, parent, false);
            contactHolder = new ContactViewHolder(view, listener);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.mep_people_list_item, parent, false);
            contactHolder = new ContactViewHolder(view, listener);
        }
        return contactHolder;
    }

    // View types: 1 header, 2 contact item, 3 no contacts, 4 load more footer
    @Override
    public int getItemViewType(int position) {
        // The last position is always the footer. With 3 display items, getItemCount is 4 and
        // position 3 is the footer.
        if (position == getItemCount() - 1) {
            return 4;
        }

        if (displayItems.get(position).equals(yourContactsHeader)
                || displayItems.get(position).equals(suggestedHeader)) {
            return 1;
        } else if (displayItems.get(position).equals(noContactsItem)) {
            return 3;
        }
        return 2;
    }

    @Override
    public int getItemCount() {
        // With no rows the footer is omitted too, so the list shows nothing.
        return displayItems.size() == 0 ? 0 : displayItems.size() + 1;
    }

    /**
     * True when displayItems is null, empty, or holds only sentinel rows.
     */
    public boolean isListEmpty() {
        if (displayItems != null) {
            if (displayItems.isEmpty()) {
                return true;
            }
            for (ContactHolder item : displayItems) {
                if (item.equals(yourContactsHeader) || item.equals(suggestedHeader) || item.equals(noContactsItem)) {
                    // Do nothing
                } else {
                    return false;
                }
            }
        }
        return true;
    }

    public void addSuggestedItems(List<ContactHolder> items) {
        suggestedItems.addAll(items);
        rebuildList();
    }

    /**
     * Inserts straight into displayItems after the first row, leaving the source lists untouched,
     * so the next rebuild drops it. An empty list gets a header first, so [] becomes
     * [YourContacts, holder].
     */
    public void insertItem(ContactHolder holder) {
        if (displayItems.size() >= 1) {
            displayItems.add(1, holder);
        } else {
            displayItems.add(yourContactsHeader);
            displayItems.add(holder);
        }
        notifyDataSetChanged();
    }

    public boolean isSearching() {
        return searchMode;
    }

    public void addContactItems(List<ContactHolder> items) {
        contactItems.addAll(items);
        rebuildList();
    }

    public void clearItems() {
        if (contactItems != null) {
            contactItems.clear();
        }
        if (suggestedItems != null) {
            suggestedItems.clear();
        }
        rebuildList();
    }

    /**
     * rebuildList recomputes displayItems from the trimmed suggestions and notifies the view.
     */
    public void removeSuggestedItems(List<ContactHolder> items) {
        suggestedItems.removeAll(items);
        notifyDataSetChanged();
        rebuildList();
    }

    public void removeContactItems(List<ContactHolder> items) {
        contactItems.removeAll(items);
        rebuildList();
    }

    public List<ContactHolder> getItems() {
        return displayItems;
    }


    /**
     * This and the following setters only store state; the change takes effect at the next
     * rebuildList or update.
     */
    public void setSelectMode(int mode) {
        selectMode = mode;
    }

    public void setFilterType(int filterType) {
        this.filterType = filterType;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    /**
     * Replaces the contents in place without rebuilding.
     */
    public void setContactItems(List<ContactHolder> items) {
        contactItems.clear();
        contactItems.addAll(items);
    }

    public void update() {
        rebuildList();
    }

    /**
     * Footer row holder; its spinner visibility is set from loadingMore on each bind.
     */
    class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        private ProgressBar progressBar;

        public LoadMoreViewHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.load_more_progress);
        }
    }

    /**
     * Looks up row views once per inflated view; any view missing from that layout stays null.
     */
    public static class ContactViewHolder extends RecyclerView.ViewHolder {
        final AdapterListener listener;
        MXCoverView avatarView;
        TextView titleView;
        TextView subtitleView;
        ImageView pendingStatusView;
        ImageView externalIndicator;
        CheckBox checkBox;
        ConstraintLayout rootView;
        ViewStub extraStub;

        public ContactViewHolder(View itemView, AdapterListener listener) {
            super(itemView);
            this.listener = listener;
            rootView = (ConstraintLayout) itemView.findViewById(R.id.rootview);
            externalIndicator = (ImageView) itemView.findViewById(R.id.external_indicator);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            subtitleView = (TextView) itemView.findViewById(R.id.tv_subtitle);
            avatarView = itemView.findViewById(R.id.user_avatar);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
            pendingStatusView = itemView.findViewById(R.id.iv_status_pending);
            extraStub = (ViewStub) itemView.findViewById(R.id.extra);
        }
    }

    /**
     * isSelectionRefused is consulted only when an unselected, enabled item is tapped in select
     * mode 1.
     */
    public interface ItemActionListener {
        void onItemChecked(ContactHolder holder, boolean checked);

        void onItemClicked(ContactHolder holder);

        boolean isSelectionRefused(ContactHolder holder);
    }

    /**
     * onListChanged receives displayItems after each rebuild; onItemBound runs for contact and
     * team rows but not headers or the placeholder.
     */
    public interface AdapterListener {
        void onItemBound(ContactViewHolder viewHolder, ContactHolder holder);

        void onListChanged(List<ContactHolder> items);
    }
}
