/*
 * Shows an editor holding the message text from the arguments. An editor action hands the text
 * back to the target fragment through onActivityResult, with the target request code and
 * RESULT_OK, and then pops the back stack. Whoever adds this fragment must set the target fragment
 * and request code, or the edited text is dropped.
 */
package com.belrazo.binder.ui.flow.textmessage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Edits the text of a flow message ("flow_text_message"); the edited text goes back to the target
 * fragment as "flow_text_message" when the user is done.
 */
public class TextMessageEditFragment extends Fragment {
    public static final String TAG = TextMessageEditFragment.class.getSimpleName();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final EditText editor = new EditText(inflater.getContext());
        // Without arguments the editor starts empty.
        editor.setText(getArguments() != null ? getArguments().getString("flow_text_message") : null);
        editor.setImeOptions(EditorInfo.IME_ACTION_DONE);
        editor.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action ends editing, not only Done. With no target fragment the text
                // is dropped, but the screen still closes.
                if (getTargetFragment() != null) {
                    Intent data = new Intent().putExtra("flow_text_message", v.getText().toString());
                    getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
                }
                if (getFragmentManager() != null) {
                    getFragmentManager().popBackStack();
                }
                // Returning true marks the action as handled, so the keyboard's default handling
                // does not run.
                return true;
            }
        });
        return editor;
    }
}
