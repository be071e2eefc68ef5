/*
 * Hosts the contact-picking fragment as a child and passes this step's calls through to it, so the
 * picks, the filter and the search bar all live in that child. Each call looks the child up in the
 * child fragment manager and does nothing, or returns null, until the child exists.
 */
package com.belrazo.mepsdk.newconversation;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.invite.InviteContactsFragment;
import com.belrazo.mepsdk.invite.InviteContract;

import java.util.List;

/**
 * Picks the participants of a new group conversation: the contact list in multiple choice.
 */
public class ProjectParticipantsFragment extends Fragment implements ParticipantsView, InviteContract.Listener {
    public static final String TAG = ProjectParticipantsFragment.class.getName();

    private ParticipantsActionListener actionListener;

    public static Fragment newInstance() {
        ProjectParticipantsFragment fragment = new ProjectParticipantsFragment();
        // An empty Bundle, so getArguments() is not null for a fragment made here.
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wl_activity_create_chat, container, false);
        // The layout's own toolbar is hidden.
        view.findViewById(R.id.toolbar).setVisibility(View.GONE);
        // After recreation the child fragment manager restores the child, so adding it again would
        // stack a second one.
        if (getChildFragmentManager().findFragmentById(R.id.layout_fragment) == null) {
            // commitNow makes the child findable at once, which the cast and the setListener call
            // below need.
            getChildFragmentManager().beginTransaction()
                    .add(R.id.layout_fragment, InviteContactsFragment.newInstance(1, 1))
                    .commitNow();
        }
        ((InviteContract) contacts()).setListener(this);
        return view;
    }

    private InviteContactsFragment contacts() {
        return (InviteContactsFragment) getChildFragmentManager().findFragmentById(R.id.layout_fragment);
    }

    @Override
    public void setActionListener(ParticipantsActionListener listener) {
        this.actionListener = listener;
    }

    /** The picked contacts; null before the list is shown. */
    @Override
    public List<ContactInfo> getSelectedContacts() {
        return contacts() == null ? null : contacts().getSelectedContacts();
    }

    @Override
    public void filterContacts(String filter) {
        if (contacts() != null) {
            contacts().onSearchTextChanged(filter);
        }
    }

    @Override
    public void setProgressVisible(boolean visible) {
        if (contacts() != null) {
            // The child's search bar is shown or hidden with the progress flag.
            contacts().setSearchVisible(visible);
        }
    }

    /** Picking a contact ends the search that found it. */
    @Override
    public void onContactSelected(ContactInfo item) {
        if (actionListener != null) {
            actionListener.collapseActionView();
        }
    }

    @Override
    public void onSelectAllChanged(boolean isEmpty) {
    }
}
