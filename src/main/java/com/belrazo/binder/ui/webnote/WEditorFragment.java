/*
 * Serves two uses that the arguments tell apart: startEditor edits an existing page and hands the
 * text and page back as a result, while launch opens a new note whose Done writes the text to a
 * cache .html file and uploads it to a binder. The Done handler picks the path by whether the
 * binder id key is present. The layout is built in code, with its own toolbar made the support
 * action bar.
 */
package com.belrazo.binder.ui.webnote;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.belrazo.binder.ui.util.FragmentLauncher;
import com.belrazo.binder.ui.vo.BinderPageVO;
import com.belrazo.mepsdk.R;

import org.parceler.Parcels;

/**
 * Edits the content of a web note page. Done returns the edited content, with the page, to the
 * fragment that started the editor.
 */
public class WEditorFragment extends Fragment {
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_CONTENT = "content";
    /**
     * EXTRA_CONTENT and EXTRA_PAGE are also the keys of the result intent, so the receiving
     * fragment reads them under these names.
     */
    public static final String EXTRA_PAGE = "page";

    public static void startEditor(Activity activity, Fragment fragment, int requestCode, String title,
                                   String content, BinderPageVO page) {
        Bundle args = new Bundle();
        args.putString(EXTRA_TITLE, title);
        args.putString(EXTRA_CONTENT, content);
        // BinderPageVO is a Parceler class rather than a Parcelable, so it is wrapped here; the
        // page handed back on Done is this same wrapped value, which the receiver unwraps with
        // Parcels.unwrap.
        args.putParcelable(EXTRA_PAGE, Parcels.wrap(page));
        FragmentLauncher.launchForResult(activity, fragment, requestCode, null, WEditorFragment.class.getName(), args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Bundle args = getArguments();
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        Toolbar toolbar = new Toolbar(getContext()); // the host has no bar of its own: the note's title and back
        toolbar.setNavigationIcon(R.drawable.ic_back);
        root.addView(toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> getActivity().onBackPressed()); // after the bar takes it, which would replace it
        getActivity().setTitle(args.getString(EXTRA_TITLE));
        final EditText editor = new EditText(getContext());
        editor.setId(R.id.web_note_editor);
        editor.setText(args.getString(EXTRA_CONTENT));
        Button done = new Button(getContext());
        done.setId(R.id.web_note_done);
        done.setText(R.string.Done);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // launch always puts this key, even when the binder id is null, while startEditor
                // never does, so the presence of the key rather than its value marks a new note.
                if (args.containsKey(ARG_BINDER_ID)) {
                    saveToBinder(args, editor.getText().toString());
                    return;
                }
                Intent data = new Intent().putExtra(EXTRA_CONTENT, editor.getText().toString())
                        .putExtra(EXTRA_PAGE, (android.os.Parcelable) args.getParcelable(EXTRA_PAGE));
                FragmentLauncher.finishWithResult(getActivity(), Activity.RESULT_OK, data);
            }
        });
        root.addView(done);
        root.addView(editor);
        return root;
    }

    /**
     * Same string values as WebClipFragment's keys, but a separate private pair used only between
     * launch and saveToBinder.
     */
    private static final String ARG_BINDER_ID = "binder_id";
    private static final String ARG_FOLDER_ID = "folder_id";

    /** A new web note of the binder (in its folder, when given): Done saves it there as a file named after its title, which holds the typed text. */
    public static void launch(Activity activity, Fragment fragment, int requestCode,
                              com.belrazo.binder.model.entity.Folder folder, com.belrazo.binder.model.entity.UserBinder binder) {
        Bundle args = new Bundle();
        // The title also names the uploaded file, with ".html" appended in saveToBinder.
        args.putString(EXTRA_TITLE, activity.getString(R.string.Web_note) + "_" + com.belrazo.binder.ui.util.TimeFormatUtil.formatTimestamp(activity));
        args.putString(ARG_BINDER_ID, binder.getBinderId());
        if (folder != null) args.putString(ARG_FOLDER_ID, folder.getId());
        FragmentLauncher.launchForResult(activity, fragment, requestCode, null, WEditorFragment.class.getName(), args);
    }

    private void saveToBinder(Bundle args, String content) {
        // Blank or whitespace-only text saves nothing and leaves the editor open, with no message.
        if (content.trim().isEmpty()) return;
        String path = com.belrazo.binder.ui.util.FileUtils.writeToCache(getContext(), content, ".html");
        if (path == null) {
            com.belrazo.binder.ui.util.UiUtils.showDefaultErrorDialog(getContext(), null);
            return;
        }
        new com.belrazo.binder.model.interactor.ServiceRequestInteractor().uploadFiles(args.getString(ARG_BINDER_ID),
                args.getString(ARG_FOLDER_ID), java.util.Collections.singletonList(args.getString(EXTRA_TITLE) + ".html"),
                java.util.Collections.singletonList(path),
                new com.belrazo.binder.model.interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        // Succeeds with an empty intent, so on this path the caller gets RESULT_OK
                        // but no content or page.
                        FragmentLauncher.finishWithResult(getActivity(), Activity.RESULT_OK, new Intent());
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        // Checked because the upload can finish after the fragment has left its
                        // activity.
                        if (getContext() != null) com.belrazo.binder.ui.util.UiUtils.showError(getContext(), errorCode, message);
                    }
                });
    }
}
