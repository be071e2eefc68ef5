/*
 * Backs a contact picker's list, a plain list of ContactInfo in which the shared ADD_ITEM instance
 * marks the add row. Callers change the list through the add, remove and clear methods, then call
 * notifyChanged. getView draws the placeholder as an add button and each other entry as a name
 * with an optional checkbox. Three flags shape the rows and results: selectionEnabled decides
 * whether getSelectedContacts filters by isChecked, checkboxesVisible whether the boxes show, and
 * locked whether they can be toggled.
 */
package com.belrazo.mepsdk.calendar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.mepsdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a ContactSelector: the picked contacts, and the add placeholder ADD_ITEM whose
 * button asks the listener for more. With selection enabled only the checked rows count as
 * selected; without it every contact does.
 */
public class ContactAdapter extends BaseAdapter {

    /**
     * One shared instance; getView, getSelectedContacts and containsContact recognise the add row
     * by comparing against this exact object.
     */
    public static final ContactInfo ADD_ITEM = new ContactInfo();

    public interface AdapterListener {
        void onAddClick(View view);

        void selectAll(boolean checked);
    }

    public static class ViewHolder {
        public ContactInfo contact;
        public CheckBox checkBox;
        public TextView name;
    }

    private final Context context;
    private final List<ContactInfo> items = new ArrayList<>();
    private AdapterListener listener;
    private boolean selectionEnabled;
    private boolean checkboxesVisible;
    private boolean locked;

    public ContactAdapter(Context context) {
        this.context = context;
    }

    public void setListener(AdapterListener listener) {
        this.listener = listener;
    }

    /**
     * Turns selection and checkbox visibility on or off together; the two setters below change
     * them separately, for example boxes that are visible while every contact still counts as
     * selected.
     */
    public void setMultiSelect(boolean multiSelect) {
        this.selectionEnabled = multiSelect;
        this.checkboxesVisible = multiSelect;
    }

    public void setSelectionEnabled(boolean enabled) {
        this.selectionEnabled = enabled;
    }

    public void setCheckboxesVisible(boolean visible) {
        this.checkboxesVisible = visible;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void addContact(ContactInfo contact) {
        items.add(contact);
    }

    public void addContacts(List<ContactInfo> contacts) {
        // New contacts go before the add placeholder, which stays last.
        int at = items.indexOf(ADD_ITEM);
        // For example, [a, b, ADD] plus [c] gives [a, b, c, ADD]; with no placeholder, indexOf
        // returns -1 and the contacts are appended.
        items.addAll(at < 0 ? items.size() : at, contacts);
    }

    public void removeContact(ContactInfo contact) {
        items.remove(contact);
    }

    public boolean containsContact(ContactInfo contact) {
        for (ContactInfo item : items) {
            // Matches the same instance, or an entry other than the placeholder with an equal
            // non-null unique id; an entry whose id is null matches only itself.
            if (item == contact || (item != ADD_ITEM && item.getUniqueId() != null
                    && item.getUniqueId().equals(contact.getUniqueId()))) {
                return true;
            }
        }
        return false;
    }

    public void clear() {
        items.clear();
    }

    /** Moves the add placeholder, if there is one, to the given index. */
    public void setAddPosition(int position) {
        // The index is checked against the size before the removal, so it counts positions with
        // the placeholder still in the list; for example, [ADD, a, b] with 2 gives [a, b, ADD]. An
        // index out of range, or no placeholder, leaves the list as it is.
        if (position >= 0 && position < items.size() && items.remove(ADD_ITEM)) {
            items.add(position, ADD_ITEM);
        }
    }

    public List<ContactInfo> getContacts(boolean ignoreEmpty) {
        List<ContactInfo> result = new ArrayList<>(items);
        if (ignoreEmpty) {
            // remove takes out only the first occurrence of the placeholder.
            result.remove(ADD_ITEM);
        }
        return result;
    }

    public List<ContactInfo> getSelectedContacts() {
        List<ContactInfo> result = new ArrayList<>();
        for (ContactInfo item : items) {
            // With selection off, every real contact is returned whatever its check state.
            if (item != ADD_ITEM && (!selectionEnabled || item.isChecked())) {
                result.add(item);
            }
        }
        return result;
    }

    public void notifyChanged() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes when items move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.mep_contact_selector_item, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.contact = items.get(position);
        holder.checkBox = (CheckBox) view.findViewById(R.id.contact_check);
        holder.name = (TextView) view.findViewById(R.id.contact_name);
        View add = view.findViewById(R.id.contact_add);
        view.setTag(holder);
        boolean isAdd = holder.contact == ADD_ITEM;
        add.setVisibility(isAdd ? View.VISIBLE : View.GONE);
        // Other rows get a null listener because a recycled view may have been an add row before.
        add.setOnClickListener(isAdd ? new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAddClick(v);
                }
            }
        } : null);
        // The add row gets an empty name and a hidden, unchecked box, so that a reused view
        // carries nothing over from a contact.
        holder.name.setText(isAdd ? "" : holder.contact.getDisplayName());
        holder.checkBox.setVisibility(!isAdd && checkboxesVisible ? View.VISIBLE : View.GONE);
        holder.checkBox.setChecked(!isAdd && holder.contact.isChecked());
        // Locking disables the boxes but leaves them visible and keeps their state.
        holder.checkBox.setEnabled(!locked);
        return view;
    }
}
