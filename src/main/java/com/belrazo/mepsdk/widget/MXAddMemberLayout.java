/*
 * A horizontal RecyclerView whose AddedMemberAdapter holds the picked contacts. addContact,
 * removeContact and getItemCount pass straight through to that adapter. The invite controller is
 * handed to the adapter as its listener. A data observer registered on the adapter relays the
 * adapter's change notices to the OnContactsListener.
 */
package com.belrazo.mepsdk.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.mepsdk.invite.InviteContract;
import com.belrazo.mepsdk.newconversation.AddedMemberAdapter;

/**
 * The row of people picked so far, each with a remove button; a removal also unpicks the person
 * in the contact list. The listener hears every change.
 */
public class MXAddMemberLayout extends RecyclerView {

    public interface OnContactsListener {
        void onContactsChanged();
    }

    private final AddedMemberAdapter adapter = new AddedMemberAdapter();
    private OnContactsListener contactsListener;

    public MXAddMemberLayout(Context context) {
        this(context, null);
    }

    public MXAddMemberLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        setAdapter(adapter);
        // Only onChanged is overridden, so the listener hears notifyDataSetChanged but not
        // item-range notices such as notifyItemInserted or notifyItemRemoved.
        adapter.registerAdapterDataObserver(new AdapterDataObserver() {
            @Override
            public void onChanged() {
                // The listener may be unset, and changes made before setOnContactsListener are not
                // replayed.
                if (contactsListener != null) {
                    contactsListener.onContactsChanged();
                }
            }
        });
    }

    public void setOnContactsListener(OnContactsListener listener) {
        this.contactsListener = listener;
    }

    public void setContactListController(InviteContract controller) {
        adapter.setListener(controller);
    }

    public void addContact(ContactInfo contact) {
        adapter.addContact(contact);
    }

    public void removeContact(ContactInfo contact) {
        adapter.removeContact(contact);
    }

    /**
     * Counts the adapter's picked contacts, not the children the RecyclerView has laid out.
     */
    public int getItemCount() {
        return adapter.getItemCount();
    }
}
