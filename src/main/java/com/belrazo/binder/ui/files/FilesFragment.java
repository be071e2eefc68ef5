package com.belrazo.binder.ui.files;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belrazo.binder.core.SdkFactory;
import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.binder.model.interactor.ServiceRequestInteractor;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.isdk.SdkClient;
import com.belrazo.mepsdk.R;

import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The files tab of a binder (UserBinderVO argument): the names of the binder's files, in the
 * order they were added or by name (sort options).
 */
public class FilesFragment extends Fragment {
    private final ServiceRequestInteractor files = new ServiceRequestInteractor();
    private final List<String> names = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private boolean byName;

    public static FilesFragment newInstance() {
        return new FilesFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_files, container, false);
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, names);
        ((ListView) view.findViewById(R.id.files_list)).setAdapter(adapter);
        load();
        return view;
    }

    private void load() {
        final String binderId = ((UserBinderVO) Parcels.unwrap(getArguments().getParcelable("UserBinderVO")))
                .toUserBinder().getBoardId();
        files.listFiles(binderId, new Callback<List<String>>() {
            @Override
            public void onCompleted(List<String> ids) {
                SdkClient client = SdkFactory.getClient();
                names.clear();
                for (String id : ids) names.add(client.getValue(binderId, id, "name"));
                if (byName) Collections.sort(names, String.CASE_INSENSITIVE_ORDER);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(int errorCode, String message) {
            }
        });
    }

    /** Asks how to order the files: as added, or by name. */
    public void showSortOptions() {
        new AlertDialog.Builder(getContext())
                .setItems(new CharSequence[]{getString(R.string.Date), getString(R.string.Name)}, (dialog, which) -> {
                    byName = which == 1;
                    load();
                })
                .show();
    }

    /** The binder screen is shown again: the list is read anew. */
    public void propagateVisibility(boolean visible) {
        if (visible && adapter != null) load();
    }

    /** The tab takes no Back press of its own. */
    public boolean onBackKey() {
        return false;
    }
}
