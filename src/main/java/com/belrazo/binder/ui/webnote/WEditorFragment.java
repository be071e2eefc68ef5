package com.belrazo.binder.ui.webnote;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
    public static final String EXTRA_PAGE = "page";

    public static void startEditor(Activity activity, Fragment fragment, int requestCode, String title,
                                   String content, BinderPageVO page) {
        Bundle args = new Bundle();
        args.putString(EXTRA_TITLE, title);
        args.putString(EXTRA_CONTENT, content);
        args.putParcelable(EXTRA_PAGE, Parcels.wrap(page));
        FragmentLauncher.launchForResult(activity, fragment, requestCode, null, WEditorFragment.class.getName(), args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Bundle args = getArguments();
        getActivity().setTitle(args.getString(EXTRA_TITLE));
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        final EditText editor = new EditText(getContext());
        editor.setId(R.id.web_note_editor);
        editor.setText(args.getString(EXTRA_CONTENT));
        Button done = new Button(getContext());
        done.setId(R.id.web_note_done);
        done.setText(R.string.Done);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent().putExtra(EXTRA_CONTENT, editor.getText().toString())
                        .putExtra(EXTRA_PAGE, (android.os.Parcelable) args.getParcelable(EXTRA_PAGE));
                FragmentLauncher.finishWithResult(getActivity(), Activity.RESULT_OK, data);
            }
        });
        root.addView(done);
        root.addView(editor);
        return root;
    }
}
