package com.belrazo.binder.ui.files;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belrazo.binder.model.entity.BinderInfo;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.File2;
import com.belrazo.binder.model.entity.Folder;
import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.binder.model.interactor.SignatureFileLoader;
import com.belrazo.binder.model.interactor.SignerInteractor;
import com.belrazo.binder.ui.common.ContainerIds;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.mepsdk.R;

import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The files tab of a binder (UserBinderVO argument): the binder's folders, each followed by its
 * files, then the files at the top level, in the order they were added or by name (sort options).
 * Tapping a file opens it in the file viewer. While the tab is shown, the list follows the binder's
 * folders and files as they change.
 */
public class FilesFragment extends Fragment {
    private final SignatureFileLoader files = new SignatureFileLoader();
    /** The folders and files listed, beside their names. */
    private final List<Entity> entries = new ArrayList<>();
    private final List<String> names = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private boolean byName;

    /** A folder or file of the binder came, changed or went: the list is read anew. */
    private final SignerInteractor.Callback changes = () -> {
        if (getView() != null) getView().post(this::load);
    };

    public static FilesFragment newInstance() {
        return new FilesFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_files, container, false);
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, names);
        ListView list = view.findViewById(R.id.files_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, row, position, id) -> {
            if (entries.get(position) instanceof File2) {
                ContainerIds.openFile(getActivity(), new BinderInfo(binderId()), entries.get(position));
            }
        });
        load();
        return view;
    }

    @Override
    public void onDestroyView() {
        files.cleanup();
        super.onDestroyView();
    }

    private String binderId() {
        return ((UserBinderVO) Parcels.unwrap(getArguments().getParcelable("UserBinderVO"))).toUserBinder().getBoardId();
    }

    private void load() {
        files.cleanup();
        files.init(new BinderInfo(binderId()), changes, null);
        files.subscribeSubFolders(null, new Callback<List<Folder>>() {
            @Override
            public void onCompleted(List<Folder> folders) {
                entries.clear();
                names.clear();
                for (Folder folder : sorted(folders)) {
                    entries.add(folder);
                    names.add(folder.getName());
                    addFiles(folder);
                }
                addFiles(null);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(int errorCode, String message) {
            }
        });
    }

    /** The files of the folder (null: the top level) join the list after it (at its end). */
    private void addFiles(final Folder folder) {
        files.loadFiles(folder, new Callback<List<File2>>() {
            @Override
            public void onCompleted(List<File2> result) {
                int at = folder == null ? entries.size() : entries.indexOf(folder) + 1;
                entries.addAll(at, sorted(result));
                for (File2 file : result) names.add(at++, folder == null ? file.getName() : folder.getName() + "/" + file.getName());
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(int errorCode, String message) {
            }
        });
    }

    private <T extends Entity> List<T> sorted(List<T> list) {
        if (byName) Collections.sort(list, (a, b) -> String.CASE_INSENSITIVE_ORDER.compare(a.getName(), b.getName()));
        return list;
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
