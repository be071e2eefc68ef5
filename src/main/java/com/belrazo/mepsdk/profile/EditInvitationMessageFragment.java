/*
 * Lets the user edit the automatic invitation message on a screen with a toolbar and a save item.
 * The fragment creates its presenter in onCreate and attaches it once the view is built, and the
 * presenter then pushes the stored message into the text field through showMessage. Each text
 * change, and the creation of the menu, runs updateHintAndState, which toggles the empty-text hint
 * and the save item. Save passes the trimmed text to the presenter and closes the activity; Up
 * closes it without saving.
 */
package com.belrazo.mepsdk.profile;

import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belrazo.binder.common.base.BaseFragment2;
import com.belrazo.binder.common.settings.AppSettings;
import com.belrazo.binder.ui.app.AppContext;
import com.belrazo.mepsdk.R;

public class EditInvitationMessageFragment extends BaseFragment2 implements InvitationMessageView {
    private InvitationMessageContract presenter;
    private EditText editText;
    private MenuItem saveItem;
    private String originalMessage;
    /**
     * Multiplying by black zeroes every channel and the grey is then added, so a disabled save
     * icon is drawn flat grey.
     */
    private ColorFilter tintFilter = new LightingColorFilter(android.graphics.Color.BLACK, ContextCompat
            .getColor(AppContext.getContext(), R.color.mxGrey08));


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new InvitationMessagePresenter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mep_fragment_edit_invitation_message, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final AppCompatActivity activity = (AppCompatActivity) getActivity();
        ((TextView) view.findViewById(R.id.edit_invitation_msg_hint)).setText(R.string.This_message_is_automatically_sent_to_new_clients_when_you_invite_them);
        final Toolbar toolbar = view.findViewById(R.id.edit_invitation_msg_toolbar);
        if (null != activity) {
            activity.setSupportActionBar(toolbar);
            final ActionBar ab = activity.getSupportActionBar();
            if (ab != null) {
                ab.setDisplayHomeAsUpEnabled(true);
            }
        }

        // Needed so onCreateOptionsMenu runs and saveItem gets set; until then setSaveEnabled does
        // nothing.
        setHasOptionsMenu(true);
        editText = view.findViewById(R.id.edit_invitation_msg_content);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every keystroke and also on the setText inside showMessage, when
                // saveItem may still be null.
                updateHintAndState(s.toString(), true);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Attached after the watcher is added, so the first message shown also runs through
        // updateHintAndState.
        presenter.attach(this);
    }

    /**
     * Besides enabling the item, it tints the icon with the app's enabled filter or the grey
     * filter; it is a no-op before the menu exists.
     */
    private void setSaveEnabled(boolean enable) {
        if (null != saveItem) {
            saveItem.setEnabled(enable);
            saveItem.getIcon().setColorFilter(enable ? AppSettings.getInstance().getEnabledColorFilter() : tintFilter);
        }
    }

    private void updateHintAndState(String text, boolean editDone) {
        // Blank or whitespace-only text takes focus and shows the welcome hint; any other text
        // clears the hint.
        if ((text == null ? false : TextUtils.isEmpty(text.trim()))) {
            if (!editText.hasFocus()) editText.requestFocus();
            editText.setHint(R.string.Welcome_Thank_you_for_accepting_my_invitation);
        } else editText.setHint("");
        if (editDone) {
            // After an edit, save follows whether the text differs: with "Hi" stored, typing "Hi!"
            // enables it and going back to "Hi" disables it.
            setSaveEnabled(!TextUtils.equals(originalMessage, text));
        } else {
            // At menu creation save is only ever turned off here, when nothing is stored yet or
            // the text still matches.
            if (TextUtils.isEmpty(originalMessage) || TextUtils.equals(originalMessage, text)) setSaveEnabled(false);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.cleanup();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        presenter.detach();
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_editor_toolbar, menu);
        saveItem = menu.findItem(R.id.editor_toolbar_save);
        // saveItem exists now, so the current text's state is applied to the new menu item.
        updateHintAndState(editText.getText().toString(), false);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (getActivity() != null) {
                getActivity().finish();
            }
            return true;
        } else if (item.getItemId() == R.id.editor_toolbar_save) {
            // The trimmed text is saved and the screen closes without waiting for any result.
            presenter.saveMessage(editText.getText().toString().trim());
            if (getActivity() != null) {
                getActivity().finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void showMessage(String message) {
        // Stored before setText, because setText fires the watcher, which compares against
        // originalMessage.
        originalMessage = message;
        editText.setText(message);
    }
}
