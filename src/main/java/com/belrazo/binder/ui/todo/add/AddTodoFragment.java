/*
 * Collects the fields of a new to-do in a binder (title, description, priority, due date,
 * reminder, assignee, and edit and complete control levels) and passes them all to the presenter's
 * createTodo when Add is tapped. onCreate unwraps the binder from the arguments and builds the
 * presenter and mention adapter before any view exists. onViewCreated binds every view and
 * attaches the presenter last. Each picker writes its result into a field and then calls a
 * matching update method that redraws one row. Assignee and control choices return through
 * onActivityResult. The reminder passes through RemindDateSetListener and RemindTimeSetListener,
 * which write remindDate directly.
 */
package com.belrazo.binder.ui.todo.add;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belrazo.binder.common.adapter.MentionMemberAdapter;
import com.belrazo.binder.common.settings.AppSettings;
import com.belrazo.binder.common.base.BaseMvpFragment;
import com.belrazo.binder.model.entity.Actor;
import com.belrazo.binder.model.entity.Assignee;
import com.belrazo.binder.model.entity.SignerInfo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.SessionManager;
import com.belrazo.binder.ui.app.AppContext;
import com.belrazo.binder.ui.branding.widget.BrandingStateImageView;
import com.belrazo.binder.ui.common.ContainerIds;
import com.belrazo.binder.ui.flow.todo.CustomDatePickerDialog;
import com.belrazo.binder.ui.todo.SelectTodoControlsFragment;
import com.belrazo.binder.ui.todo.assignee.list.AssigneeListFragment;
import com.belrazo.binder.ui.util.DisplayNames;
import com.belrazo.binder.ui.util.FragmentLauncher;
import com.belrazo.binder.ui.util.SignerAvatarUtils;
import com.belrazo.binder.ui.util.DateUtil;
import com.belrazo.binder.ui.util.TodoUtils;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.binder.ui.vo.BinderMemberVO;
import com.belrazo.binder.ui.vo.TeamMemberVO;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.widget.AutoMentionedTextView;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.mepsdk.R;
import com.belrazo.util.Log;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Serves as the AddTodoView the presenter calls back, as the date dialogs' custom-button listener,
 * and as the click handler shared by the six option rows.
 */
public class AddTodoFragment extends BaseMvpFragment<AddTodoPresenter> implements AddTodoView,
        CustomDatePickerDialog.OnCustomButtonListener, View.OnClickListener {
    public static final String TAG = AddTodoFragment.class.getSimpleName();
    protected BrandingStateImageView todoIcon;
    protected AutoMentionedTextView titleText;
    protected BrandingStateImageView desIcon;
    protected EditText desEdit;
    protected View priorityLayout;
    protected BrandingStateImageView priorityIcon;
    protected TextView priorityText;
    protected View dueDateLayout;
    protected BrandingStateImageView dueDateIcon;
    protected TextView dueDateText;
    protected View assignLayout;
    protected BrandingStateImageView assigneeIcon;
    protected MXAvatarImageView assignAvatar;
    protected TextView assignNameText;
    protected View remindLayout;
    protected BrandingStateImageView remindIcon;
    protected TextView remindText;

    private MentionMemberAdapter adapter;
    private UserBinder userBinder;

    /**
     * Flipped by each tap on the priority row and sent to createTodo as the important flag.
     */
    private boolean important = false;
    /**
     * Null means nobody is assigned. It is set only from the assignee picker result, and it also
     * decides whether the complete-control screen may offer the internal-only choice.
     */
    private Assignee assignee = null;
    /**
     * Epoch milliseconds of the chosen day. 0 means none, and updateDueDate treats any value of 0
     * or below as no date.
     */
    private long dueDate = 0;
    /**
     * Package-private because RemindTimeSetListener writes it directly. 0 means no reminder.
     */
    long remindDate = 0;

    /**
     * Edit control level: 0 shows "anyone can edit" and 10 shows "internal only".
     * updateEditableText leaves the text unchanged for any other value.
     */
    private int editableType = 0;
    /**
     * Complete control level: 0 means anyone, 10 internal only and 20 assignee only. It is also
     * handed to the assignee picker.
     */
    private int completableType = 0;

    private TextView addMenuText;
    private TextView editControlText;
    private TextView completeControlText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Requires arguments holding a wrapped UserBinderVO under the key "UserBinderVO". The
        // binder it yields is shared by the adapter and the presenter.
        UserBinderVO vo = Parcels.unwrap(bundle.getParcelable("UserBinderVO"));
        userBinder = vo.toUserBinder();
        // The adapter starts empty and is filled later by showTeams and showMembers. It supplies
        // the @-mention suggestions for the title and the member list used to extract mentioned
        // ids.
        adapter = new MentionMemberAdapter(getHostActivity(), new ArrayList<>());
        adapter.setUserBinder(userBinder);
        // The presenter exists from here on, but it is attached to this view only at the end of
        // onViewCreated, after every view it may touch is bound.
        presenter = new AddTodoPresenterImpl();
        presenter.initialize(userBinder);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_branding_text, menu);
        // addMenuText exists only once the menu is inflated, which can happen after onViewCreated.
        // For that reason updateAddEnabled null-checks it, and it is called again below to set the
        // starting state.
        addMenuText = menu.findItem(R.id.menu_item_text).getActionView().findViewById(R.id.tv_menu_branding_text);
        addMenuText.setText(R.string.Add);
        addMenuText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = titleText.getText().toString();
                String des = desEdit.getText().toString();
                // An empty title is ignored without feedback. Mentioned user ids are worked out
                // from the title text against the adapter's current members at the moment of the
                // tap.
                if (!TextUtils.isEmpty(title)) {
                    presenter.createTodo(title, des, important, dueDate, assignee, remindDate, TodoUtils.getMentionedUserIds(title, adapter.getMembers()), editableType, completableType);
                }
            }
        });
        updateAddEnabled();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_todo, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final AppCompatActivity activity = (AppCompatActivity) getHostActivity();
        if (activity != null) {
            Toolbar toolbar = view.findViewById(R.id.toolbar_add_todo);
            // The toolbar becomes the activity's action bar so that this fragment's Add item
            // appears in it. setHasOptionsMenu is requested only when the action bar exists.
            activity.setSupportActionBar(toolbar);

            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                setHasOptionsMenu(true);
            }

            // The up arrow in the toolbar behaves the same as the system Back action.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getHostActivity() != null) {
                        getHostActivity().onBackPressed();
                    }
                }
            });
        }
        todoIcon = view.findViewById(R.id.iv_todo_icon);
        titleText = view.findViewById(R.id.tv_todo_title);
        String title = getString(R.string.Add_Subject);
        ForegroundColorSpan mCustomSpan = new ForegroundColorSpan(AppContext.getColor(R.color.mxRed));

        // The hint is the subject prompt followed by a red asterisk. For a prompt of length n, the
        // span covers only [n, n+1), the one appended character.
        SpannableStringBuilder spanStr = new SpannableStringBuilder(title + "*");
        spanStr.setSpan(mCustomSpan, title.length(), title.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        titleText.setHint(spanStr);
        titleText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace-only titles count as empty here, both for the icon and, through
                // updateAddEnabled, for the Add button.
                if (s.toString().trim().length() > 0) {
                    todoIcon.setEnabled(true);
                } else {
                    todoIcon.setEnabled(false);
                }
                updateAddEnabled();
            }
        });

        titleText.setAdapter(adapter);
        titleText.setOnAutoMentionedListener(new AutoMentionedTextView.OnAutoMentionedListener() {
            @Override
            public void onFilter(CharSequence filter) {
                if (adapter != null) {
                    adapter.filter(filter.toString());
                }

            }

            @Override
            public void onReset() {
                if (adapter != null) {
                    TodoUtils.resetFilter(adapter);
                }
            }
        });

        desIcon = view.findViewById(R.id.iv_des_icon);
        desEdit = view.findViewById(R.id.ed_todo_des);
        desEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Unlike the title, the description is not trimmed and has no effect on whether
                // Add is enabled.
                if (s.toString().length() > 0) {
                    desIcon.setEnabled(true);
                } else {
                    desIcon.setEnabled(false);
                }
            }
        });
        priorityLayout = view.findViewById(R.id.layout_priority);
        priorityLayout.setOnClickListener(this);
        priorityIcon = view.findViewById(R.id.iv_priority_icon);
        priorityText = view.findViewById(R.id.tv_priority);

        dueDateLayout = view.findViewById(R.id.layout_due_date);
        dueDateLayout.setOnClickListener(this);
        dueDateIcon = view.findViewById(R.id.iv_due_date_icon);
        dueDateText = view.findViewById(R.id.tv_due_date);

        assignLayout = view.findViewById(R.id.layout_assign);
        assignLayout.setOnClickListener(this);
        assigneeIcon = view.findViewById(R.id.iv_assignee_icon);
        assignAvatar = view.findViewById(R.id.iv_assign_avatar);
        assignNameText = view.findViewById(R.id.tv_assign_name);

        remindLayout = view.findViewById(R.id.layout_remind_me);
        remindLayout.setOnClickListener(this);
        remindIcon = view.findViewById(R.id.iv_remind_icon);
        remindText = view.findViewById(R.id.tv_remind);

        // Both control rows share this fragment's onClick. The branch taken depends on the clicked
        // view's id.
        View editControlLayout = view.findViewById(R.id.layout_todo_edit_control);
        editControlLayout.setOnClickListener(this);
        editControlText = view.findViewById(R.id.tv_todo_edit_control);
        View completeControlLayout = view.findViewById(R.id.layout_todo_complete_control);
        completeControlLayout.setOnClickListener(this);
        completeControlText = view.findViewById(R.id.tv_todo_complete_control);

        // Every row icon starts disabled. Each one becomes enabled only when its update method
        // finds a value for that row.
        todoIcon.setEnabled(false);
        desIcon.setEnabled(false);
        priorityIcon.setEnabled(false);
        dueDateIcon.setEnabled(false);
        assigneeIcon.setEnabled(false);
        remindIcon.setEnabled(false);

        // Users with to-do controls disabled never see the two control rows, so editableType and
        // completableType stay 0 for them.
        if (SessionManager.getInstance().getCurrentUser().isTodoControlsDisabled()) {
            editControlLayout.setVisibility(View.GONE);
            completeControlLayout.setVisibility(View.GONE);
        }

        // Draws the starting control texts from the default level 0.
        updateEditableText();
        updateCompletableText();
        presenter.attachView(this);
    }

    /**
     * Falls back to an empty string when there is no binder. The result is sent as "binder_id" to
     * the assignee picker.
     */
    protected String getBinderId() {
        if (userBinder != null) {
            return userBinder.getBoardId();
        } else {
            return "";
        }
    }

    /**
     * Presenter callback. It recomputes the Add state because presenter.isValid may have changed.
     */
    @Override
    public void onInputChanged() {
        updateAddEnabled();
    }

    /**
     * Team actors show the team drawable and the team name. Any other assignee shows its avatar
     * URL with initials and an "assigned to" label. A null assignee resets the row.
     */
    protected void updateAssignee() {
        if (assignee != null) {
            assigneeIcon.setEnabled(true);
            // The icon is marked enabled but hidden with INVISIBLE, which keeps its space while
            // the avatar shows in its place.
            assigneeIcon.setVisibility(View.INVISIBLE);
            assignAvatar.setVisibility(View.VISIBLE);
            if (assignee instanceof Actor && ((Actor) assignee).isTeam()) {
                assignAvatar.setAvatarPictureResource(R.drawable.mx_team_avatar);
                assignNameText.setText(((Actor) assignee).getTeamName());
            } else {
                String id = SignerAvatarUtils.getAvatarUrl(assignee);
                String avatar = assignee.getInitials();
                assignAvatar.setAvatar(id, avatar);
                assignNameText.setText(AppContext.getString(R.string.Assigned_to_, DisplayNames.getName(assignee)));
            }
        } else {
            assigneeIcon.setEnabled(false);
            assigneeIcon.setVisibility(View.VISIBLE);
            assignNameText.setText("");
            assignAvatar.setAvatarPictureResource(0);
            assignAvatar.setVisibility(View.GONE);
        }
    }

    protected void updateDueDate() {
        if (dueDate > 0) {
            dueDateIcon.setEnabled(true);
            dueDateText.setText(getString(R.string.due_x, DateUtil.formatDate(dueDate)));
            // A due date of today or earlier is drawn in the danger color. A later date uses the
            // normal text color.
            if (DateUtils.isToday(dueDate) || DateUtil.isPastDate(dueDate)) {
                dueDateText.setTextColor(getResources().getColor(R.color.mxColorDanger));

            } else {
                dueDateText.setTextColor(getResources().getColor(R.color.flow_text_color_1));
            }
        } else {
            dueDateIcon.setEnabled(false);
            dueDateText.setText("");
        }
    }

    public void updateRemindDate() {
        // Tests for a nonzero value, whereas updateDueDate requires a positive one.
        if (remindDate != 0) {
            remindIcon.setEnabled(true);
            remindText.setText(getString(R.string.remind_me_on, DateUtil.formatDateTime(remindDate)));
        } else {
            remindIcon.setEnabled(false);
            remindText.setText("");
        }
    }

    private void updatePriority() {
        if (important) {
            priorityIcon.setEnabled(true);
            priorityText.setText(getResources().getString(R.string.Important));
        } else {
            priorityIcon.setEnabled(false);
            priorityText.setText("");
        }
    }

    private void updateAddEnabled() {
        // Add is enabled only when the presenter reports valid and the trimmed title is non-empty.
        // Despite its name, isEmpty holds true when the title has text. If the presenter or the
        // title view is missing, the result is false.
        boolean isValid = presenter != null ? presenter.isValid() : false;
        boolean isEmpty = titleText != null ? titleText.getText().toString().trim().length() > 0 : false;

        if (addMenuText != null) {
            addMenuText.setEnabled(isEmpty && isValid);
        }
    }

    private void updateCompletableText() {
        // Values other than 0, 10 and 20 leave the previous text in place.
        if (completableType == 0) {
            completeControlText.setText(R.string.Anyone_can_complete);
        } else if (completableType == 10) {
            completeControlText.setText(R.string.Only_internal_can_complete);
        } else if (completableType == 20) {
            completeControlText.setText(R.string.Only_assignee_can_complete);
        }
    }

    private void updateEditableText() {
        if (editableType == 0) {
            editControlText.setText(R.string.Anyone_can_edit);
        } else if (editableType == 10) {
            editControlText.setText(R.string.Only_internal_can_edit);
        }
    }

    private void openAssignPicker() {
        Bundle argument = new Bundle();
        argument.putString("binder_id", getBinderId());
        argument.putInt("todo_completable_type", completableType);
        // Request code 100 sends the picker's result to the assignee branch of onActivityResult.
        // The current completableType is passed along with the binder id.
        FragmentLauncher.launchForResult(getHostActivity(), this, 100,
                ContainerIds.getActivityClass(8), AssigneeListFragment.class.getName(), argument);
    }

    private void pickDueDate() {
        Log.d(TAG, "onDueDateClicked");
        CustomDatePickerDialog dpd = new CustomDatePickerDialog();
        Calendar dueCalendar = Calendar.getInstance();
        // The custom button is shown only when a due date already exists. Its callback,
        // onDialogDismissed, then clears the date for this dialog's tag.
        if (dueDate > 0) {
            dueCalendar.setTimeInMillis(dueDate);
            Bundle bundle = new Bundle();
            bundle.putBoolean("showCustomButton", true);
            dpd.setArguments(bundle);
        }
        dpd.setCustomButtonListener(this);
        dpd.initialize(new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                    // set(year, month, day) keeps the calendar's existing hour and minute, from
                    // now or from the previous due date. Only the day changes, so a date picked at
                    // 14:30 is stored as that day at 14:30.
                    dueCalendar.set(year, monthOfYear, dayOfMonth);
                    dueDate = dueCalendar.getTimeInMillis();
                    updateDueDate();
                }
            }, dueCalendar.get(Calendar.YEAR), dueCalendar.get(Calendar.MONTH),
            dueCalendar.get(Calendar.DAY_OF_MONTH));
        Calendar tempCanlendar = Calendar.getInstance();
        tempCanlendar.setTime(new Date());
        // The minimum date is the current moment, so days before today cannot be chosen.
        dpd.setMinDate(tempCanlendar);
        dpd.setAccentColor(AppSettings.getInstance().getAccentColor());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            dpd.setThemeDark(UiUtils.isDarkMode(getContext()));
        }
        UiUtils.showDatePicker(this, dpd, "FLOW_DUE_DATE_DLG");
    }

    private void pickRemindDate() {
        CustomDatePickerDialog dpd = new CustomDatePickerDialog();
        Calendar myCalendar = Calendar.getInstance();
        if (remindDate > 0) {
            myCalendar.setTimeInMillis(remindDate);
            Bundle bundle = new Bundle();
            bundle.putBoolean("showCustomButton", true);
            dpd.setArguments(bundle);
        }
        dpd.setCustomButtonListener(this);
        // Picking a date here opens a time picker next. RemindDateSetListener and this method
        // share myCalendar, so the chosen day and time build up in one object.
        dpd.initialize(new RemindDateSetListener(this, myCalendar), myCalendar.get(Calendar.YEAR),
                myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH));
        Calendar tempCanlendar = Calendar.getInstance();
        tempCanlendar.setTime(new Date());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            dpd.setThemeDark(UiUtils.isDarkMode(getContext()));
        }
        dpd.setMinDate(tempCanlendar);
        dpd.setAccentColor(AppSettings.getInstance().getAccentColor());
        UiUtils.showDatePicker(this, dpd, "REMIND_DATE_PICKER");
    }

    private void onDueDateClick() {
        pickDueDate();
    }

    @Override
    public void onClose() {
        // Presenter callback that closes the host activity through FragmentLauncher.
        FragmentLauncher.close(getHostActivity());
    }

    @Override
    public void showTeams(List<Actor> teams) {
        // The presenter pushes teams into the adapter as mention candidates.
        TodoUtils.addTeams(adapter, teams);
    }

    @Override
    public void showMembers(List<SignerInfo> members) {
        // The presenter pushes binder members into the adapter as mention candidates.
        TodoUtils.addMembers(adapter, members);
    }

    @Override
    public void refresh() {
        onInputChanged();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.layout_priority) {
            // Each tap toggles priority between important and not, and the row redraws straight
            // away.
            important = !important;
            updatePriority();
        } else if (viewId == R.id.layout_assign) {
            openAssignPicker();
        } else if (viewId == R.id.layout_remind_me) {
            pickRemindDate();
        } else if (viewId == R.id.layout_due_date) {
            onDueDateClick();
        } else if (viewId == R.id.layout_todo_edit_control) {
            // Both control rows launch the same fragment under request code 1. The extra that is
            // put tells that screen which control to edit.
            Bundle argument = new Bundle();
            argument.putInt("todo_editable_type", editableType);
            FragmentLauncher.launchForResult(getHostActivity(), this, 1,
                    ContainerIds.getActivityClass(8),
                    SelectTodoControlsFragment.class.getName(), argument);
        } else if (viewId == R.id.layout_todo_complete_control) {
            Bundle argument = new Bundle();
            argument.putInt("todo_completable_type", completableType);
            // The internal-only completion choice is allowed only when nobody is assigned or the
            // assignee is an internal user.
            argument.putBoolean("can_select_internal", assignee == null || assignee.isInternalUser());
            FragmentLauncher.launchForResult(getHostActivity(), this, 1,
                    ContainerIds.getActivityClass(8),
                    SelectTodoControlsFragment.class.getName(), argument);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case 1:
            if (resultCode == Activity.RESULT_OK) {
                int editableType = data.getIntExtra("todo_editable_type", -1);
                int completableType = data.getIntExtra("todo_completable_type", -1);
                // A result carrying an editable type and no completable type updates the edit
                // control. Every other result is read as a completable type.
                if (editableType != -1 && completableType == -1) {
                    this.editableType = editableType;
                    updateEditableText();
                } else {
                    this.completableType = completableType;
                    updateCompletableText();
                }
            }
            break;

        case 100:
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // A vo of any other type, or a result with no data, clears the assignee.
                    // Either way the row is redrawn.
                    Object vo = Parcels.unwrap(data.getParcelableExtra("vo"));
                    if (vo instanceof BinderMemberVO) {
                        assignee = ((BinderMemberVO) vo).toBinderMember();
                    } else if (vo instanceof TeamMemberVO) {
                        assignee = ((TeamMemberVO) vo).toTeamMember();
                    } else {
                        assignee = null;
                    }
                } else {
                    assignee = null;
                }
                updateAssignee();
            }
            break;
        }
    }

    @Override
    public void onDialogDismissed(String tag, View view) {
        // The tags match those passed to showDatePicker. A match resets that date to 0 and redraws
        // its row.
        if ("FLOW_DUE_DATE_DLG".equals(tag)) {
            dueDate = 0L;
            updateDueDate();
        } else if ("REMIND_DATE_PICKER".equals(tag)) {
            remindDate = 0L;
            updateRemindDate();
        }
    }

    /** The tag the screen is launched under. */
    public static final String FRAGMENT_TAG = TAG;
}
