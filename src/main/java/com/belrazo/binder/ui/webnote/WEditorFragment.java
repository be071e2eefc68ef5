package com.belrazo.binder.ui.webnote;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.belrazo.binder.model.entity.Folder;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.binder.model.interactor.ServiceRequestInteractor;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.util.FragmentLauncher;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.mepsdk.R;

import java.util.Collections;

/**
 * Writes a web note into a binder (or one of its folders): saved as a file named after its title.
 */
public class WEditorFragment extends Fragment {
    private static final String ARG_BINDER_ID = "binder_id";
    private static final String ARG_FOLDER_ID = "folder_id";

    public static void launch(Activity activity, Fragment fragment, int requestCode, Folder folder, UserBinder binder) {
        Bundle args = new Bundle();
        args.putString(ARG_BINDER_ID, binder.getBoardId());
        if (folder != null) args.putString(ARG_FOLDER_ID, folder.getId());
        FragmentLauncher.launchForResult(activity, fragment, requestCode, MXStackActivity.class,
                WEditorFragment.class.getName(), args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_web_note, container, false);
        view.findViewById(R.id.web_note_save).setOnClickListener(v -> {
            String title = ((EditText) view.findViewById(R.id.web_note_title)).getText().toString().trim();
            if (title.isEmpty()) return;
            new ServiceRequestInteractor().uploadFiles(getArguments().getString(ARG_BINDER_ID),
                    getArguments().getString(ARG_FOLDER_ID), Collections.singletonList(title + ".html"), new Callback<Void>() {
                        @Override
                        public void onCompleted(Void result) {
                            if (getActivity() == null) return;
                            getActivity().setResult(Activity.RESULT_OK);
                            getActivity().finish();
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            if (getContext() != null) UiUtils.showError(getContext(), errorCode, message);
                        }
                    });
        });
        return view;
    }
}
