package com.belrazo.binder.ui.flow.todo;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.core.common.util.DensityUtil;
import com.belrazo.binder.model.entity.Actor;
import com.belrazo.binder.model.entity.BinderInfo;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.interactor.BinderObjectInteractor;
import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.binder.model.interactor.TodoInteractorImpl;
import com.belrazo.binder.ui.util.DateUtil;
import com.belrazo.binder.ui.util.DisplayNames;
import com.belrazo.binder.ui.util.TimeSetHelper;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.binder.ui.vo.BinderTodoVO;
import com.belrazo.mepsdk.R;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Edits a to-do's due date, assignee and reminder (argument "arg_todo", a BinderTodoVO); each change
 * is saved as it is made, the reminder by the to-do's screen (the target fragment). The due date
 * picker offers Remove when a date is set.
 */
public class TodoEditFragment extends Fragment implements DatePickerDialog.OnDateSetListener,
        CustomDatePickerDialog.OnCustomButtonListener {
    public static final String FRAGMENT_TAG = "TodoEditFragment";
    /**
     * A copy built from the argument VO; every row is drawn from this object.
     */
    private BinderTodo todo;
    private BinderObjectInteractor interactor;
    private TextView dueDateView;
    private TextView assigneeView;
    private TextView remindView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments holding arg_todo. With no arguments at all, this line throws.
        BinderTodoVO vo = Parcels.unwrap(getArguments().getParcelable("arg_todo"));
        todo = vo.toBinderTodo();
        interactor = new TodoInteractorImpl();
        // The interactor must be initialised with the to-do before any setDueDate or assignTo call
        // made through it.
        interactor.init(todo, null);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);
        // A clickable root takes taps on its empty space, so they do not reach views laid out
        // behind this fragment.
        root.setClickable(true);
        Toolbar bar = new Toolbar(inflater.getContext()); // a bar of its own: the to-do's screen keeps the activity's
        bar.setNavigationIcon(R.drawable.mep_btn_back);
        bar.setTitle(R.string.Edit);
        bar.setNavigationOnClickListener(v -> getActivity().onBackPressed());
        root.addView(bar);
        dueDateView = new TextView(inflater.getContext());
        dueDateView.setId(R.id.todo_due_date);
        dueDateView.setOnClickListener(v -> pickDueDate());
        root.addView(dueDateView);
        assigneeView = new TextView(inflater.getContext());
        assigneeView.setId(R.id.todo_assignee);
        assigneeView.setOnClickListener(v -> pickAssignee());
        root.addView(assigneeView);
        remindView = new TextView(inflater.getContext());
        remindView.setId(R.id.todo_remind_time);
        remindView.setOnClickListener(v -> pickReminder());
        root.addView(remindView);
        // Converts 16 dp to pixels for this screen's density, for example 32 px at a density of 2.
        int inset = DensityUtil.dp2px(inflater.getContext(), 16); // as the to-do's screen insets its rows
        for (TextView row : new TextView[]{dueDateView, assigneeView, remindView}) row.setPadding(inset, inset, inset, inset);
        // The row views exist only now, so they are filled here rather than in onCreate.
        showTodo();
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The save callbacks check isAdded(), in case the fragment is no longer attached when they
        // run.
        interactor.cleanup();
    }

    private void showTodo() {
        long due = todo.getDueDate();
        // A due date of 0 or less means none is set; the reminder row below follows the same rule.
        dueDateView.setText(due > 0 ? DateUtil.formatDate(due) : getString(R.string.No_due_date));
        Actor assignee = todo.getAssignee();
        assigneeView.setText(assignee != null ? DisplayNames.getDisplayName(assignee) : getString(R.string.No_assignee));
        long remind = todo.getReminderTime();
        remindView.setText(remind > 0 ? DateUtil.formatDateTime(remind) : getString(R.string.No_reminder));
    }

    private void pickDueDate() {
        CustomDatePickerDialog dpd = new CustomDatePickerDialog();
        Calendar due = Calendar.getInstance();
        // With a date set, the picker opens on that date and offers Remove; otherwise it opens on
        // today and keeps Cancel.
        if (todo.getDueDate() > 0) {
            due.setTimeInMillis(todo.getDueDate());
            Bundle bundle = new Bundle();
            bundle.putBoolean("showCustomButton", true);
            dpd.setArguments(bundle);
        }
        dpd.setCustomButtonListener(this);
        dpd.initialize(this, due.get(Calendar.YEAR), due.get(Calendar.MONTH), due.get(Calendar.DAY_OF_MONTH));
        // Shown with the activity's platform fragment manager rather than this fragment's support
        // manager.
        dpd.show(getActivity().getFragmentManager(), "due_date");
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        Calendar due = Calendar.getInstance();
        // set() changes only the date fields, so the saved due date keeps the hour, minute and
        // second at which it was picked.
        due.set(year, monthOfYear, dayOfMonth);
        interactor.setDueDate(due.getTimeInMillis(), saved());
    }

    /** Remove: the due date is cleared. */
    @Override
    public void onDialogDismissed(String tag, View view) {
        // 0 is the value showTodo reads as no due date.
        interactor.setDueDate(0, saved());
    }

    /** The reminder's day, then its time: the to-do's screen saves it (setReminderDate). */
    private void pickReminder() {
        final Calendar remind = Calendar.getInstance();
        // With no reminder set, both pickers start at the current date and time.
        if (todo.getReminderTime() > 0) {
            remind.setTimeInMillis(todo.getReminderTime());
        }
        DatePickerDialog dpd = DatePickerDialog.newInstance((view, year, monthOfYear, dayOfMonth) -> {
            // The chosen day is kept in the shared Calendar, so the time picker below starts on it
            // and adds its hour and minute.
            remind.set(year, monthOfYear, dayOfMonth);
            TimePickerDialog tpd = TimePickerDialog.newInstance(TimeSetHelper.wrap((hourOfDay, minute, second) -> {
                // Only the hour and minute are replaced; the seconds and milliseconds keep
                // whatever the Calendar already held.
                remind.set(Calendar.HOUR_OF_DAY, hourOfDay);
                remind.set(Calendar.MINUTE, minute);
                ((TodoDetailsFragment) getTargetFragment()).setReminderDate(remind.getTimeInMillis());
                showTodo();
            }), remind.get(Calendar.HOUR_OF_DAY), remind.get(Calendar.MINUTE), false);
            UiUtils.showTimePicker(this, tpd, "REMIND_TIME_PICKER_DLG");
        }, remind);
        UiUtils.showDatePicker(this, dpd, "REMIND_DATE_PICKER");
    }

    /** The binder's members, and no one, to assign the to-do to. */
    private void pickAssignee() {
        // Members are copied into a list of their own, so the index that onClick receives maps
        // back to the order shown.
        final List<Actor> members = new ArrayList<>(new BinderInfo(todo.getBinderId()).getMembers());
        String[] names = new String[members.size() + 1];
        // Slot 0 is No assignee, so member i sits at i + 1. For example, with two members, tapping
        // item 2 assigns the second member and item 0 passes null.
        names[0] = getString(R.string.No_assignee);
        for (int i = 0; i < members.size(); i++) {
            names[i + 1] = DisplayNames.getDisplayName(members.get(i));
        }
        new AlertDialog.Builder(getContext()).setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                interactor.assignTo(which == 0 ? null : members.get(which - 1), saved());
            }
        }).show();
    }

    /**
     * A fresh callback is made for each save. It touches views only while the fragment is added,
     * since the reply comes later.
     */
    private Callback<Void> saved() {
        return new Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (isAdded()) {
                    showTodo();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                if (isAdded()) {
                    UiUtils.showError(getContext(), errorCode, message);
                }
            }
        };
    }
}
