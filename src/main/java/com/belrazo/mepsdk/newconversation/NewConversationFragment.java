/*
 * Hosts the screen for starting a new conversation: a top bar of actions above an embedded contact
 * picker. The picker is a child InviteContactsFragment that reports back through
 * InviteContract.Listener. Picks and top-bar clicks go on to the NewConversationActionListener set
 * by the host, while search text and search visibility flow the other way into the picker. Each
 * forwarded call is skipped while its target is null.
 */
package com.belrazo.mepsdk.newconversation;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.belrazo.binder.common.base.BaseFragment;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.invite.InviteContactsFragment;
import com.belrazo.mepsdk.invite.InviteContract;
import com.belrazo.util.Log;

public class NewConversationFragment extends BaseFragment implements InviteContract.Listener, View.OnClickListener, NewConversationView {
    public static final String TAG = NewConversationFragment.class.getName();

    private TextView inviteClientView;
    private TextView createProjectView;
    private TextView socialConnectView;
    private View layoutTopView;

    private InviteContract contactListFragment;
    private NewConversationView.NewConversationActionListener actionListener;
    /**
     * Child fragment in R.id.layout_fragment. It is cast both to InviteContract and to
     * InviteContactsFragment, so it must be both.
     */
    private Fragment childFragment;

    public NewConversationFragment() {
    }

    /**
     * The null check lets the host call this before onViewCreated has found the top layout, in
     * which case the call has no effect.
     */
    @Override
    public void setTopVisible(boolean visible) {
        if (layoutTopView != null) {
            layoutTopView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void setupContent(Bundle args) {
        setContentView(R.layout.fragment_new_conversation);
        childFragment = getChildFragmentManager().findFragmentById(R.id.layout_fragment);
        if (childFragment == null) {
            childFragment = InviteContactsFragment.newInstance(0, 1);
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.add(R.id.layout_fragment, childFragment);
            ft.commit();
        }
        contactListFragment = (InviteContract)childFragment;
        contactListFragment.setListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        layoutTopView = view.findViewById(R.id.layout_top);
        inviteClientView = (TextView)view.findViewById(R.id.tv_invite_client);
        createProjectView = (TextView)view.findViewById(R.id.tv_create_project);
        socialConnectView = (TextView)view.findViewById(R.id.tv_social_connect);

        socialConnectView.setOnClickListener(this);
        inviteClientView.setOnClickListener(this);
        createProjectView.setOnClickListener(this);
        // The invite-client entry is wired to onClick but starts hidden.
        inviteClientView.setVisibility(View.GONE);
    }

    public void setActionListener(NewConversationView.NewConversationActionListener listener) {
        this.actionListener = listener;
    }

    @Override
    public void filterContacts(String filter) {
        if (childFragment != null) {
            ((InviteContactsFragment)childFragment).onSearchTextChanged(filter);
        }
    }

    @Override
    public void setProgressVisible(boolean visible) {
        if (childFragment != null) {
            ((InviteContactsFragment) childFragment).setSearchVisible(visible);
        }
    }

    @Override
    public void onContactSelected(ContactInfo contact) {
        if (actionListener != null) {
            actionListener.collapseActionView();
        }
        if (contact == null) {
            Log.w(TAG, "onContactItemClick: invalid contact!");
            return;
        }

        if (actionListener != null) {
            actionListener.onContactPicked(contact);
        }
    }

    @Override
    public void onSelectAllChanged(boolean isSelectAll) {
        if (createProjectView != null) {
            createProjectView.setEnabled(!isSelectAll);
            createProjectView.setAlpha(isSelectAll ? 0.3f : 1f);
        }

        if (socialConnectView != null) {
            socialConnectView.setVisibility(isSelectAll ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.tv_invite_client) {
            if (actionListener != null) {
                actionListener.onInviteClientClick(v);
            }
        } else if (id == R.id.tv_create_project) {
            if (actionListener != null) {
                actionListener.onCreateProjectClick(v);
            }
        } else if (id == R.id.tv_social_connect) {
            if (actionListener != null) {
                actionListener.onSocialClick(v);
            }
        }
    }

}
