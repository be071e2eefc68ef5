/*
 * Shows a toolbar and an address field; Save parses the typed text as a URI, writes the address to
 * a cache file and uploads that file to the binder and folder named in the arguments, finishing
 * the host activity once the upload completes. WebClipLauncher fills those arguments.
 */
package com.belrazo.binder.ui.webclip;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.binder.model.interactor.ServiceRequestInteractor;
import com.belrazo.binder.ui.util.FileUtils;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.mepsdk.R;

import java.util.Collections;

/**
 * Clips a web page into a binder: the address typed in is saved as a file named after its host, which holds the address.
 */
public class WebClipFragment extends Fragment {
    /**
     * Package-private so WebClipLauncher can fill the same keys that this fragment reads.
     */
    static final String ARG_BINDER_ID = "binder_id";
    static final String ARG_FOLDER_ID = "folder_id";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_web_clip, container, false);
        Toolbar toolbar = view.findViewById(R.id.web_clip_toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> getActivity().onBackPressed());
        view.findViewById(R.id.web_clip_save).setOnClickListener(v -> {
            Uri url = Uri.parse(((EditText) view.findViewById(R.id.web_clip_url)).getText().toString().trim());
            // Text without a scheme, such as "example.com", parses as a relative path with a null
            // host, so Save then does nothing and shows no message.
            if (url.getHost() == null) return;
            // A null path means the cache write failed; the generic error dialog shows and nothing
            // is uploaded.
            String path = FileUtils.writeToCache(getContext(), url.toString(), ".webclip");
            if (path == null) {
                UiUtils.showDefaultErrorDialog(getContext(), null);
                return;
            }
            new ServiceRequestInteractor().uploadFiles(getArguments().getString(ARG_BINDER_ID), getArguments().getString(ARG_FOLDER_ID),
                    Collections.singletonList(url.getHost() + ".webclip"), Collections.singletonList(path), new Callback<Void>() {
                        @Override
                        public void onCompleted(Void result) {
                            // The callback can arrive after the fragment has left its activity, so
                            // both outcomes check for it first.
                            if (getActivity() != null) getActivity().finish();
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
