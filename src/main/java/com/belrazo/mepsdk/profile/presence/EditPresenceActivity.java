/*
 * Edits the signed-in user's presence in one of two modes taken from the intent. Mode 1 shows an
 * out-of-office switch and start and end day buttons, preloaded from the current user's
 * out-of-office times and message. Mode 0 preloads the status message. The day pickers write the
 * start and end fields, refresh the button labels and switch out of office on. Save sends either a
 * scheduled presence, with the start clamped to now, or zeros when the switch is off, or a plain
 * status update. Success closes the screen; an error shows the server's message.
 */
package com.belrazo.mepsdk.profile.presence;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.belrazo.binder.core.SdkFactory;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.binder.model.interactor.PresenceInteractor;
import com.belrazo.binder.model.interactor.SessionManager;
import com.belrazo.binder.model.interactor.UserPresenceInteractorImpl;
import com.belrazo.binder.ui.util.DateUtil;
import com.belrazo.binder.ui.util.FragmentLauncher;
import com.belrazo.mepsdk.R;

import java.util.Calendar;

/**
 * Edits the signed-in user's presence: mode 0 the status text, mode 1 out of office (on from a
 * day, now at the earliest, to the end of a day or with no end, or off).
 */
public class EditPresenceActivity extends AppCompatActivity {
    /**
     * A missing extra reads as 0, which is the status-message mode.
     */
    private static final String EXTRA_MODE = "mode";
    /** When the time out of office starts (0: now) and ends (0: no end). */
    private long start, end;
    /**
     * Fields because pickDay and showDates use them after onCreate returns.
     */
    private CompoundButton oooSwitch;
    private Button startButton, endButton;

    /**
     * A null activity returns without starting anything.
     */
    public static void start(Activity activity, int mode) {
        if (activity == null) return;
        activity.startActivity(new Intent(activity, EditPresenceActivity.class).putExtra(EXTRA_MODE, mode));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mep_activity_edit_presence);
        // Any value other than 1 gets the status title and the status save path, but only 0 gets
        // the preloaded text.
        final int mode = getIntent().getIntExtra(EXTRA_MODE, 0);
        Toolbar toolbar = findViewById(R.id.edit_presence_toolbar);
        toolbar.setTitle(mode == 1 ? R.string.mep_Out_of_Office : R.string.mep_Status_Message);
        toolbar.setNavigationOnClickListener(v -> finish());
        final EditText message = findViewById(R.id.edit_presence_message);
        oooSwitch = findViewById(R.id.edit_presence_ooo);
        startButton = findViewById(R.id.edit_presence_start);
        endButton = findViewById(R.id.edit_presence_end);
        for (View view : new View[]{oooSwitch, startButton, endButton}) view.setVisibility(mode == 1 ? View.VISIBLE : View.GONE);
        if (mode == 1) { // opens with the user's time out of office as it is
            Member me = SessionManager.getInstance().getCurrentUser();
            // An end time of 0 means no end and is never over. With an end time already passed,
            // over is true: the switch stays off and both times reset to 0, so the buttons show
            // today and no end date.
            boolean over = me.getOutOfOfficeEndTime() > 0 && me.getOutOfOfficeEndTime() <= System.currentTimeMillis(); // it has ended: off
            // On only when a start is set and the period has not ended.
            oooSwitch.setChecked(me.getOutOfOfficeStartTime() > 0 && !over);
            message.setText(me.getOutOfOfficeMessage().msg);
            start = over ? 0 : me.getOutOfOfficeStartTime();
            end = over ? 0 : me.getOutOfOfficeEndTime();
            showDates();
            startButton.setOnClickListener(v -> pickDay(false));
            endButton.setOnClickListener(v -> pickDay(true));
        }
        final UserPresenceInteractorImpl interactor = new UserPresenceInteractorImpl(SdkFactory.getClient());
        if (mode == 0) { // opens with the user's status text, also while out of office (when the Account tab shows the out-of-office one)
            message.setText(PresenceInteractor.PresenceExtra.parse(SessionManager.getInstance().getCurrentUser().getString("presence_message")).msg);
        }
        final Callback<Void> done = new Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                finish();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                FragmentLauncher.showToast(EditPresenceActivity.this, errorMsg);
            }
        };
        Button save = findViewById(R.id.edit_presence_save);
        save.setOnClickListener(v -> {
            String text = message.getText().toString().trim();
            if (mode == 1) {
                long now = System.currentTimeMillis();
                boolean on = oooSwitch.isChecked();
                // A start of 0 or one in the past becomes now; for example, a start picked as the
                // earlier day's midnight is sent as the current time. When the switch is off, 0
                // and 0 are sent.
                interactor.updateScheduledPresence(on ? Math.max(start, now) : 0, on ? end : 0, -1, text, done);
            } else {
                // Mode 0 sends only the trimmed text.
                interactor.updatePresence(0, null, text, done);
            }
        });
    }

    private void showDates() {
        // A start of 0 means now, so the button shows today's date.
        startButton.setText(getString(R.string.Starts_Date, DateUtil.formatDate(start > 0 ? start : System.currentTimeMillis())));
        endButton.setText(end > 0 ? getString(R.string.Ends_Date, DateUtil.formatDate(end)) : getString(R.string.No_end_date));
    }

    /** Asks for the day that the time out of office starts, or the day that it ends (or that it has no end). */
    private void pickDay(final boolean isEnd) {
        Calendar shown = Calendar.getInstance();
        // A time of 0 leaves the picker on today.
        if ((isEnd ? end : start) > 0) shown.setTimeInMillis(isEnd ? end : start);
        DatePickerDialog picker = new DatePickerDialog(this, (view, year, month, day) -> {
            Calendar picked = Calendar.getInstance();
            // Clearing drops the current time of day, so picked becomes local midnight of the
            // chosen day.
            picked.clear();
            // For the end, midnight of the next day is set and 1 ms is subtracted below, giving
            // 23:59:59.999 of the chosen day. Calendar is lenient by default, so the 31st plus one
            // rolls to the 1st of the next month.
            picked.set(year, month, isEnd ? day + 1 : day);
            if (isEnd) end = picked.getTimeInMillis() - 1; // the day's last moment
            else start = picked.getTimeInMillis();
            // Picking either day turns out of office on.
            oooSwitch.setChecked(true);
            showDates();
        }, shown.get(Calendar.YEAR), shown.get(Calendar.MONTH), shown.get(Calendar.DAY_OF_MONTH));
        // Only the end picker offers this button; it clears the end to no end and leaves the
        // switch as it is.
        if (isEnd) picker.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.No_end_date), (dialog, which) -> {
            end = 0;
            showDates();
        });
        picker.show();
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Every touch or key press on this screen is reported as user activity.
        com.belrazo.binder.common.base.BaseActivity.userActive(this);
    }
}
