/*
 * Builds the Home tab as a plain ListView whose rows are the action codes the current user and org
 * allow, added in a fixed order. When a row is tapped, the click handler switches on that row's
 * item id against the same codes and runs the matching action. Invites and new conversations go
 * through MepClientHelper. The two meet actions open their screens as fragments in container 8.
 */
package com.belrazo.mepsdk.internal.landing;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.belrazo.binder.ui.common.ContainerIds;
import com.belrazo.binder.ui.util.FragmentLauncher;
import com.belrazo.core.BelrazoCore;
import com.belrazo.core.CoreSession;
import com.belrazo.mepsdk.MepClientHelper;
import com.belrazo.mepsdk.calendar.CallNowFragment;
import com.belrazo.mepsdk.flow.meet.MeetFlowEditFragment;

/**
 * The Home tab: the actions that the user may take (TabsProvider.MenuItemAdapter's codes): invite
 * an internal user (4) or a client (3), a new conversation (5), start a meet (1), schedule a meet
 * (0).
 */
public class HomeFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TabsProvider.MenuItemAdapter adapter = new TabsProvider.MenuItemAdapter(getContext());
        // The meet rows depend on the org's settings, read here once each time the view is
        // created; the other rows depend on MepClientHelper's checks.
        CoreSession orgConfig = BelrazoCore.getInstance().getOrgConfig();
        if (MepClientHelper.canInviteInternal()) adapter.add(4);
        if (MepClientHelper.canInviteClient()) adapter.add(3);
        if (MepClientHelper.hasActiveSession()) adapter.add(5);
        if (orgConfig.canStartMeet()) adapter.add(1);
        if (orgConfig.canScheduleMeet()) adapter.add(0);
        ListView list = new ListView(getContext());
        list.setAdapter(adapter);
        // An id that matches none of the cases does nothing.
        list.setOnItemClickListener((parent, view, position, id) -> {
            switch ((int) id) {
                case 4:
                    MepClientHelper.inviteInternal(getActivity(), true);
                    break;
                case 3:
                    MepClientHelper.inviteClient(getActivity(), true);
                    break;
                case 5:
                    MepClientHelper.createNewConversation(getActivity(), view);
                    break;
                case 1:
                    // Both meet screens open in container 8 with no arguments, the same container
                    // MainActivity uses for MentionsFragment.
                    FragmentLauncher.showFragment(getActivity(), ContainerIds.getContainerId(8),
                            CallNowFragment.class.getName(), null, null);
                    break;
                case 0:
                    FragmentLauncher.showFragment(getActivity(), ContainerIds.getContainerId(8),
                            MeetFlowEditFragment.class.getName(), null, null);
                    break;
            }
        });
        return list;
    }
}
