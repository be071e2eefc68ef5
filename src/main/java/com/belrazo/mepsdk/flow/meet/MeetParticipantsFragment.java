/*
 * Lists, by display name, the members of the meet passed in as the Parceler-wrapped "UserBinderVO"
 * argument. The meet's board id is used to build a BinderInfo, and each member Actor becomes one
 * text row. The rows go into a plain single-line ArrayAdapter on the layout's list. The list is
 * built once when the view is created and does not update afterwards.
 */
package com.belrazo.mepsdk.flow.meet;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belrazo.binder.model.entity.Actor;
import com.belrazo.binder.model.entity.BinderInfo;
import com.belrazo.binder.ui.util.DisplayNames;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.mepsdk.R;

import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.List;

/**
 * The people invited to a meet (argument "UserBinderVO"), listed by name.
 */
public class MeetParticipantsFragment extends Fragment {
    public static final String TAG = MeetParticipantsFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mep_fragment_simple_list, container, false);
        // The fragment requires this argument; it has to be set before the fragment is shown.
        UserBinderVO vo = Parcels.unwrap(getArguments().getParcelable("UserBinderVO"));
        List<String> names = new ArrayList<>();
        // Members are looked up by the meet's board id, and rows keep the order in which
        // BinderInfo returns them.
        for (Actor actor : new BinderInfo(vo.toUserBinder().getBoardId()).getMembers()) {
            names.add(DisplayNames.getDisplayName(actor));
        }
        ((ListView) view.findViewById(R.id.list_items)).setAdapter(
                new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, names));
        return view;
    }
}
