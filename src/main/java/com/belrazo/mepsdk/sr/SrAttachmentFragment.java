/*
 * Lists the files of a service request by name. The request comes from the "UserBinderVO"
 * argument. ServiceRequestInteractor.listFiles returns file ids for its board, and each id is
 * wrapped in a File2 whose name fills a plain ArrayAdapter. On failure a toast shows the error
 * message.
 */
package com.belrazo.mepsdk.sr;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.belrazo.binder.model.entity.File2;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.binder.model.interactor.ServiceRequestInteractor;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.mepsdk.R;

import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.List;

/**
 * The files attached to a service request (argument "UserBinderVO"), listed by name.
 */
public class SrAttachmentFragment extends Fragment {
    public static final String TAG = SrAttachmentFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mep_fragment_simple_list, container, false);
        final ListView list = view.findViewById(R.id.list_items);
        // The "UserBinderVO" argument is a precondition; without it unwrapping or toUserBinder
        // fails while the view is being created.
        UserBinderVO vo = Parcels.unwrap(getArguments().getParcelable("UserBinderVO"));
        final UserBinder binder = vo.toUserBinder();
        // The file list arrives in a callback, so the ListView stays empty until onCompleted sets
        // its adapter.
        new ServiceRequestInteractor().listFiles(binder.getBoardId(), new Callback<List<String>>() {
            @Override
            public void onCompleted(List<String> ids) {
                List<String> names = new ArrayList<>();
                for (String id : ids) {
                    // Each File2 gets the board id as its object id and the returned id as its id
                    // before getName is read from it.
                    File2 file = new File2();
                    file.setObjectId(binder.getBoardId());
                    file.setId(id);
                    names.add(file.getName());
                }
                list.setAdapter(new ArrayAdapter<>(list.getContext(), android.R.layout.simple_list_item_1, names));
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // The toast uses the list's context, not the fragment's, since the callback may
                // come after the fragment is detached.
                Toast.makeText(list.getContext(), errorMsg, Toast.LENGTH_SHORT).show();
            }
        });
        return view;
    }
}
