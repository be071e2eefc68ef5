/*
 * Edits one scheduled meet through a presenter: onCreate builds the presenter around a UserBinder,
 * onViewCreated binds the views, and the presenter then fills the form through updateBinder,
 * showMembers and setBinderInfo. Row clicks open date pickers, the repeat, repeat-end and reminder
 * screens, the time-zone activity and the invite screen. Their results come back by request code
 * in onActivityResult and change meetInfo, repeatEntity or the people lists. Saving copies the
 * form into meetInfo and sends it, along with the people lists, to the presenter. Updating a
 * recurring meet and deleting a meet both go through a confirm dialog first.
 */
package com.belrazo.mepsdk.flow.meet;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.framework.config.ConfigManager;
import com.belrazo.binder.common.base.BaseMvpFragment;
import com.belrazo.binder.common.base.ActionBarProvider;
import com.belrazo.binder.common.base.InputHelper;
import com.belrazo.binder.core.repeat.RepeatEndFragment;
import com.belrazo.binder.core.repeat.RepeatFragment;
import com.belrazo.binder.common.settings.AppSettings;
import com.belrazo.binder.model.entity.Actor;
import com.belrazo.binder.model.entity.Assignee;
import com.belrazo.binder.model.entity.BinderInfo;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.SessionManager;
import com.belrazo.binder.ui.app.AppData;
import com.belrazo.binder.ui.app.AppContext;
import com.belrazo.binder.ui.branding.widget.BrandingSwitch;
import com.belrazo.binder.ui.common.AlertDialogBuilder;
import com.belrazo.binder.ui.common.ConfirmDialog;
import com.belrazo.binder.ui.common.ContainerIds;
import com.belrazo.binder.ui.util.ClickUtils;
import com.belrazo.binder.ui.util.FragmentLauncher;
import com.belrazo.binder.ui.util.InviteUtil;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.PermissionUtil;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.MeetInfo;
import com.belrazo.binder.ui.vo.RepeatEntity;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.core.BelrazoCore;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.calendar.ContactSelector;
import com.belrazo.mepsdk.calendar.TimeZoneActivity;
import com.belrazo.mepsdk.calendar.TimeZoneHolder;
import com.belrazo.mepsdk.invitation.InviteActivity;
import com.belrazo.mepsdk.util.MeetTimeUtils;
import com.belrazo.mepsdk.util.RepeatUtils;
import com.belrazo.mepsdk.util.TimeFormatUtils;
import com.belrazo.util.Log;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

/**
 * Edit screen for a scheduled meet, or for a new one (no meet argument). The form state lives in meetInfo. People added and
 * removed during this edit are kept in two separate lists that are handed to the presenter on
 * save. meetInfo and timeZoneHolder stay null until updateBinder runs, and the click handlers and
 * pickers read both without checking.
 */
public class MeetFlowEditFragment extends BaseMvpFragment<MeetEditContract> implements View.OnClickListener, ActionBarProvider, ContactSelector.OnContactActionListener, MeetEditView, ConfirmDialog.ViewProvider {

    public static final String TAG = MeetFlowEditFragment.class.getSimpleName();
    /**
     * Draws the people list inside membersLayout and reports add clicks and removals back here;
     * getContacts(true) serves throughout as the current invitee list.
     */
    protected ContactSelector calendarHelper;
    MeetInfo meetInfo;
    /**
     * Zone in which every start, end and repeat-end label is shown; rebuilt from meetInfo's zone
     * id in each updateBinder and replaced by the time-zone screen's result.
     */
    TimeZoneHolder timeZoneHolder = null;
    /**
     * Stays null until loadRepeatEntity or one of the repeat screens supplies a value;
     * collectMeetInfo turns it into the recurrence stored on meetInfo.
     */
    protected RepeatEntity repeatEntity = null;
    protected LinearLayout membersLayout;
    private ActionBarView actionBar;
    private UserBinder meetEntity;
    private EditText titleEdit;
    private EditText agendaEdit;
    private RelativeLayout startTimeLayout;
    private TextView startTimeText;
    private RelativeLayout endTimeLayout;
    private TextView endTimeText;
    private View remindMeLayout;
    private TextView remindMeText;
    private RelativeLayout timeZoneLayout;
    private TextView timeZoneText;
    private RelativeLayout repeatLayout;
    private TextView repeatText;
    private RelativeLayout endRepeatLayout;
    private TextView endRepeatText;
    private TextView autoRecordText;
    private BrandingSwitch autoRecordSwitch;
    private BrandingSwitch hostVideoSwitch;
    private BrandingSwitch participantVideoSwitch;
    private BrandingSwitch hostMuteSwitch;
    private BrandingSwitch addToCalendarSwitch;
    private ConstraintLayout deleteLayout;
    private TextView deleteText;
    /**
     * Replaced each time getView builds a recurring-scope dialog; getRecurringScope reads the
     * selection from the newest one.
     */
    private RecurringOptionsAdapter recurringAdapter;

    /**
     * Picks from the invite screen that did not undo an earlier removal.
     */
    private List<ContactInfo> invitedContacts = new ArrayList<>();
    /**
     * Filled by onContactRemoved; onContactsSelected takes an entry back out when the same user is
     * picked again.
     */
    private List<Actor> invitedMembers = new ArrayList<>();

    /**
     * The right button shows Close when updateActionBar found no edit rights, so its label decides
     * between closing and saving. Each child screen gets its request code here (1001 repeat, 1002
     * repeat end, 301 time zone, 1003 reminder), and onActivityResult handles the result under the
     * same code.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_right_text) {
            if (v instanceof TextView && TextUtils.equals(((TextView) v).getText().toString(), getResources().getString(R.string.Close))) {
                onClose();
            } else {
                saveMeet();
            }
        } else if (R.id.btn_left_text == id) {
            onClose();
        } else if (R.id.layout_start_time == id) {
            showStartTimePicker();
        } else if (R.id.layout_end_time == id) {
            showEndDatePicker();
        } else if (R.id.layout_repeat == id) {
            // The repeat screens receive the current repeat choice, the start instant and the
            // meet's zone, so they can compute and show dates in that zone.
            Bundle bundle = new Bundle();
            bundle.putParcelable("RepeatEntity", Parcels.wrap(repeatEntity));
            bundle.putLong("startTime", meetInfo.getStartDate().getTime());
            bundle.putSerializable("extra_timezone", timeZoneHolder.getTimeZone());
            FragmentLauncher.showFragmentForResult(getBaseActivity(), this, 1001, ContainerIds.getContainerId(8), RepeatFragment.class.getName(), bundle);
        } else if (R.id.layout_end_repeat == id) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("RepeatEntity", Parcels.wrap(repeatEntity));
            bundle.putLong("extra_schedule_meet_start_time", meetInfo.getStartDate().getTime());
            bundle.putSerializable("extra_timezone", timeZoneHolder.getTimeZone());
            FragmentLauncher.showFragmentForResult(getBaseActivity(), this, 1002, ContainerIds.getContainerId(8), RepeatEndFragment.class.getName(), bundle);
        } else if (R.id.tv_delete == id) {
            onDeleteClicked();
        } else if (R.id.layout_time_zone == id && !ClickUtils.isFastClick()) {
            Intent intent = new Intent(getBaseActivity(), TimeZoneActivity.class);
            intent.putExtra("startTime", meetInfo.getStartDate().getTime());
            startActivityForResult(intent, 301);
        } else if (R.id.layout_remind_me == id) {
            Bundle bundle = new Bundle();
            bundle.putLong("remind_me_offset", meetInfo.getRemindMeOffset());
            FragmentLauncher.showFragmentForResult(getBaseActivity(), this, 1003, ContainerIds.getContainerId(8), ReminderOffsetFragment.class.getName(), bundle);
        }
    }

    /**
     * Dispatches on the tag each confirm dialog was shown with; the recurring delete uses the
     * option picked in that dialog's list, read through getRecurringScope.
     */
    @Override
    public void onClickPositive(ConfirmDialog dialog) {
        super.onClickPositive(dialog);
        String tag = dialog.getTag();
        if ("update_recurring_meet_confirm_dlg".equals(tag)) {
            updateRecurringMeet();
        } else if ("delete_confirm_dlg".equals(tag)) {
            if (presenter != null) {
                presenter.deleteNormalMeet();
            }
        } else if ("delete_recurring_meet_confirm_dlg".equals(tag)) {
            if (presenter != null) {
                presenter.deleteRecurringMeet(getRecurringScope());
            }
        }
    }

    @Override
    public void onClose() {
        FragmentLauncher.close(getBaseActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the id and object id are copied here; the rest of the meet arrives later through
        // updateBinder. Without a meet argument meetEntity has no id: a new meet, scheduled on save.
        meetEntity = new UserBinder();
        if (super.getArguments() != null && getArguments().containsKey("UserBinderVO")) {
            UserBinderVO binderInfo = (UserBinderVO) Parcels.unwrap(super.getArguments().getParcelable("UserBinderVO"));
            meetEntity.setId(binderInfo.getItemId());
            meetEntity.setObjectId(binderInfo.getObjectId());
        }

        presenter = new MeetEditPresenter();
        presenter.init(meetEntity);
        calendarHelper = new ContactSelector(getBaseActivity(), meetEntity, 2, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_meet_flow_edit, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Views are bound before presenter.attachView because the presenter callbacks (updateBinder,
     * showMembers, setBinderInfo) write into them.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleEdit = view.findViewById(R.id.et_meet_title);
        agendaEdit = view.findViewById(R.id.et_meet_agenda);
        startTimeLayout = view.findViewById(R.id.layout_start_time);
        startTimeLayout.setOnClickListener(this);
        startTimeText = view.findViewById(R.id.tv_start_time);
        endTimeLayout = view.findViewById(R.id.layout_end_time);
        endTimeLayout.setOnClickListener(this);
        endTimeText = view.findViewById(R.id.tv_end_time);
        repeatLayout = view.findViewById(R.id.layout_repeat);
        repeatLayout.setOnClickListener(this);
        repeatText = view.findViewById(R.id.tv_repeat);
        endRepeatLayout = view.findViewById(R.id.layout_end_repeat);
        endRepeatLayout.setOnClickListener(this);
        endRepeatText = view.findViewById(R.id.tv_end_repeat);
        deleteLayout = view.findViewById(R.id.layout_delete);
        deleteText = view.findViewById(R.id.tv_delete);
        deleteText.setOnClickListener(this);
        addToCalendarSwitch = view.findViewById(R.id.switch_add_to_calendar);
        autoRecordText = view.findViewById(R.id.tv_auto_record);
        autoRecordSwitch = view.findViewById(R.id.switch_auto_record);
        View recordLayout = view.findViewById(R.id.layout_record);
        // The recording row appears only when the presenter reports recording as enabled.
        recordLayout.setVisibility(presenter.isRecordEnabled() ? View.VISIBLE : View.GONE);

        Log.d(TAG, "MeetFlowEditFragment isAutoRecordMeetEnable = {}", presenter.isAutoRecordMeetEnabled());
        // When auto-recording is forced on, the switch is checked and locked so it cannot be
        // turned off; updateEditable keeps it disabled as well.
        if (presenter.isAutoRecordMeetEnabled()) {
            autoRecordText.setText(getString(R.string.Automatically_Record_Meeting));
            autoRecordText.setEnabled(false);
            autoRecordSwitch.setEnabled(false);
            autoRecordSwitch.setChecked(true);
        } else {
            autoRecordSwitch.setChecked(false);
            autoRecordSwitch.setEnabled(true);
            autoRecordText.setEnabled(true);
            autoRecordText.setText(getString(R.string.Record_Meet));
        }

        hostMuteSwitch = view.findViewById(R.id.switch_host_mute_participant_on);

        hostVideoSwitch = view.findViewById(R.id.switch_host_video_on);
        // The video rows, their spacer and the divider follow the org's video-on setting;
        // collectMeetInfo checks the same setting, so hidden switches never turn video on.
        view.findViewById(R.id.layout_host_video_on).setVisibility(BelrazoCore.getInstance().getOrgConfig().isVideoOnEnabled() ? View.VISIBLE : View.GONE);
        participantVideoSwitch = view.findViewById(R.id.switch_participant_video_on);
        view.findViewById(R.id.layout_participant_video_on).setVisibility(BelrazoCore.getInstance().getOrgConfig().isVideoOnEnabled() ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.view_space_2).setVisibility(BelrazoCore.getInstance().getOrgConfig().isVideoOnEnabled() ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.divider_line).setVisibility(BelrazoCore.getInstance().getOrgConfig().isVideoOnEnabled() ? View.VISIBLE : View.GONE);

        membersLayout = view.findViewById(R.id.layout_members);
        calendarHelper.setContainer(membersLayout);
        // Starts as an empty, editable list until showMembers supplies the members.
        calendarHelper.setContacts(null, true);

        timeZoneLayout = view.findViewById(R.id.layout_time_zone);
        timeZoneLayout.setOnClickListener(this);
        timeZoneText = view.findViewById(R.id.tv_timezone);

        remindMeLayout = view.findViewById(R.id.layout_remind_me);
        remindMeLayout.setOnClickListener(this);
        remindMeText = view.findViewById(R.id.tv_remind_me_time);

        // The reminder row is hidden for users whose reminders are turned off.
        if (SessionManager.getInstance().getCurrentUser().isReminderDisabled()) {
            if (remindMeLayout != null) {
                remindMeLayout.setVisibility(View.GONE);
            }
        }

        if (presenter != null) {
            presenter.attachView(this);
        }
    }

    /**
     * The invite screen receives everyone already in the list plus the presenter's external
     * members so it can show them as chosen; its result returns under request code 100 to
     * onContactsSelected.
     */
    @Override
    public void onAddClick(View view) {
        List<ContactInfo> contacts = new ArrayList<>();
        contacts.addAll(calendarHelper.getContacts(true));
        contacts.addAll(presenter.getExternalMembers());
        startActivityForResult(InviteActivity.buildIntent(getBaseActivity(), contacts, true, false, 22, 0), 100);
    }

    /**
     * Merges contacts returned by the invite screen. A picked Assignee whose user id matches a
     * member removed earlier gets that Actor back as its entity and leaves the removal queue, so
     * picking that user again undoes the removal instead of creating a new invite. Every other
     * pick is queued in invitedContacts. Example: remove member A, then pick A again, and A leaves
     * invitedMembers without being added to invitedContacts. Null or empty input changes nothing.
     */
    public void onContactsSelected(List<ContactInfo> contactInfos) {
        if (contactInfos != null && !contactInfos.isEmpty()) {
            List<ContactInfo> needAddContacts = new ArrayList<>();
            List<Actor> matchedMembers = new ArrayList<>();
            for (ContactInfo contactInfo : contactInfos) {
                Object entity = contactInfo.getEntity();

                boolean bExisting = false;
                for (Actor member : invitedMembers) {
                    if (entity instanceof Assignee && TextUtils.equals(member.getUserId(), ((Assignee) entity).getUserId())) {
                        contactInfo.setEntity(member);
                        matchedMembers.add(member);
                        bExisting = true;
                        break;
                    }
                }

                if (!bExisting) {
                    needAddContacts.add(contactInfo);
                }
            }

            // Removed after the loop so invitedMembers is not changed while it is being iterated.
            invitedMembers.removeAll(matchedMembers);

            invitedContacts.addAll(needAddContacts);
            // Every pick, matched or not, goes to the selector; presence is queried only when
            // addContactsChecked returns true.
            if (calendarHelper != null && calendarHelper.addContactsChecked(contactInfos, meetEntity.isOwner())) {
                presenter.queryPresenceStatus(calendarHelper.getContacts(true));
            }
        }
    }

    /**
     * Rebuilds the people list from the presenter's members. Members removed during this edit are
     * left out. For each member, only the first pending invite with the same user id (team id for
     * a team) is dropped, so nobody is listed twice. Pending invites that remain are listed after
     * the members.
     */
    @Override
    public void showMembers(List<Actor> members) {
        if (calendarHelper == null || members == null || meetEntity == null) {
            return;
        }

        // Drop invited contacts that are already members
        List<ContactInfo> contactInfos = new ArrayList<>();
        for (Actor actor : members) {
            if (!invitedMembers.contains(actor)) {
                ContactInfo contactInfo = new ContactInfo(actor);
                contactInfos.add(contactInfo);
            }

            Iterator<ContactInfo> iterator = invitedContacts.iterator();
            while (iterator.hasNext()) {
                ContactInfo contactInfo = iterator.next();
                if ((!actor.isTeam() && contactInfo.getUniqueId().equals(actor.getUserId()))
                        || (actor.isTeam() && contactInfo.getUniqueId().equals(actor.getTeamId()))) {
                    iterator.remove();
                    break;
                }
            }
        }

        if (invitedContacts != null) {
            if (!invitedContacts.isEmpty()) {
                contactInfos.addAll(invitedContacts);
            }
        }

        // Editing the list needs presenter edit rights (assumed when there is no presenter) and
        // invite permission on the meet.
        boolean editable = (presenter == null || presenter.isMeetEditable()) && PermissionUtil.canInvite(meetEntity);
        if (membersLayout != null) {
            // With no members and no rights the whole section is hidden; otherwise the list is set
            // and presence is looked up for everyone now in it.
            if (!members.isEmpty() || editable) {
                membersLayout.setVisibility(View.VISIBLE);
                calendarHelper.setContacts(contactInfos, editable);
                List<ContactInfo> userInfos = calendarHelper.getContacts(true);
                presenter.queryPresenceStatus(userInfos);
            } else {
                membersLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds an Actor with the removed entity's id and object id. If a pending invite is an
     * Assignee with the same id and object id, the removal only cancels that invite. Otherwise the
     * Actor is queued in invitedMembers for the presenter to remove. Contacts whose entity is not
     * an Entity are ignored.
     */
    @Override
    public void onContactRemoved(ContactInfo contactInfo) {
        if (contactInfo == null)
            return;
        Object object = contactInfo.getEntity();
        if (object instanceof Entity) {
            Actor member = new Actor();
            Entity entity = (Entity) object;
            member.setObjectId(entity.getObjectId());
            member.setId(entity.getId());

            boolean bInvitedByEmail = false;
            for (ContactInfo item : invitedContacts) {
                Object entity1 = item.getEntity();
                if (entity1 instanceof Assignee) {
                    Assignee assignee = (Assignee) entity1;
                    if ((assignee.getId().equals(member.getId()) && assignee.getObjectId().equals(member.getObjectId()))) {
                        bInvitedByEmail = true;
                        // The break right after remove ends the loop before the for-each iterator
                        // is used again on the changed list.
                        invitedContacts.remove(item);
                        break;
                    }
                }

            }
            if (!bInvitedByEmail) {
                invitedMembers.add(member);
            }
        }
    }

    private void onDeleteClicked() {
        // A meet that has started but not ended is not deleted; the user only gets a toast.
        if (meetEntity.isMeetStarted() && !meetEntity.isMeetEnded()) {
            showMeetInProgress();
        } else {
            showDeleteConfirm();
        }
    }

    public void showDeleteConfirm() {
        // A recurring meet that has not ended asks which occurrences to delete; every other meet
        // gets a plain yes/no.
        if (meetEntity != null && meetEntity.isRecurringMeet() && !meetEntity.isMeetEnded()) {
            showDeleteRecurringConfirm();
        } else {
            confirmDelete();
        }
    }

    /**
     * A positive click reaches onClickPositive with the tag delete_confirm_dlg, which calls
     * presenter.deleteNormalMeet.
     */
    private void confirmDelete() {
        ConfirmDialog.ConfirmDialogBuilder builder = new ConfirmDialog.ConfirmDialogBuilder(getBaseActivity());
        builder.setMessage(AppContext.getString(R.string.Are_you_sure_you_want_to_delete_this_Meeting));
        builder.setPositiveButton(R.string.Delete, this, AppContext.getColor(R.color.mxRed));
        builder.setNegativeButton(R.string.Cancel, this);
        ConfirmDialog confirmDlg = builder.build();
        super.showDialog(confirmDlg, "delete_confirm_dlg");
    }

    /**
     * setViewProvider makes the dialog ask getView for its body, the list of occurrence options;
     * setCancelable(false) leaves only the two buttons to close it.
     */
    private void showDeleteRecurringConfirm() {
        ConfirmDialog.ConfirmDialogBuilder builder = new ConfirmDialog.ConfirmDialogBuilder(getBaseActivity());
        builder.setTitle(AppContext.getString(R.string.Delete_recurring_meeting));
        builder.setViewProvider(this);
        builder.setPositiveButton(R.string.Confirm, this);
        builder.setNegativeButton(R.string.Cancel, this);
        ConfirmDialog confirmDlg = builder.build();
        confirmDlg.setCancelable(false);
        super.showDialog(confirmDlg, "delete_recurring_meet_confirm_dlg");
    }

    /**
     * Built the same way as the recurring delete dialog; a positive click runs updateRecurringMeet
     * with the chosen scope.
     */
    private void showUpdateRecurringConfirm() {
        ConfirmDialog.ConfirmDialogBuilder builder = new ConfirmDialog.ConfirmDialogBuilder(getBaseActivity());
        builder.setTitle(AppContext.getString(R.string.Update_recurring_meeting));
        builder.setViewProvider(this);
        builder.setPositiveButton(AppContext.getString(R.string.Confirm), this);
        builder.setNegativeButton(AppContext.getString(R.string.Cancel), this);
        ConfirmDialog confirmDlg = builder.build();
        confirmDlg.setCancelable(false);
        super.showDialog(confirmDlg, "update_recurring_meet_confirm_dlg");
    }

    /**
     * Called both when the action bar is created and from updateBinder, because either can happen
     * first. It does nothing until the bar exists. Without edit rights only Close is shown, which
     * onClick maps to onClose.
     */
    private void updateActionBar() {
        if (actionBar == null) {
            return;
        }
        // A new meet (no id) needs only the presenter's edit rights; an existing meet also needs
        // canEdit.
        boolean allowEdit = (presenter == null || presenter.isMeetEditable()) && (meetEntity.getId() == null || PermissionUtil.canEdit(meetEntity));
        if (allowEdit) {
            actionBar.showBackButton();
            actionBar.setRightButtonText(R.string.Save);
        } else {
            actionBar.setRightButtonText(R.string.Close);
        }
        actionBar.setTitle(getString(R.string.Edit_meet));
    }

    /**
     * Sends the selector's current contacts plus both pending lists; nothing is sent if the
     * presenter, meetInfo or the selector is missing.
     */
    private void updateMeet() {
        if (presenter != null && meetInfo != null && calendarHelper != null) {
            presenter.updateNormalMeetInfo(meetInfo, calendarHelper.getContacts(true), invitedContacts, invitedMembers);
        }
    }

    private void updateRecurringMeet() {
        if (presenter != null && meetInfo != null && calendarHelper != null) {
            presenter.updateRecurringMeetInfo(meetInfo, calendarHelper.getContacts(true), invitedContacts, invitedMembers, getRecurringScope());
        }
    }

    /**
     * The past-start check runs first. Then collectMeetInfo copies the form into meetInfo, and
     * only after that is meetInfo compared with the presenter's copy, so changes in the text
     * fields and switches count. A recurring meet is not saved here but after the positive click
     * in the scope dialog.
     */
    private void saveMeet() {
        FragmentLauncher.hideKeyboard(getBaseActivity());
        if (presenter == null || meetInfo == null) {
            if (meetInfo == null) {
                Log.w(TAG, "save: invalid meet info");
            }
            return;
        }

        if (presenter.isMeetEditable()) {
            Date currentDate = meetInfo.getStartDate();
            // Now with seconds and milliseconds cut, so a start in the current minute still
            // passes. Example: at 10:15:40 a start of 10:15 is accepted and 10:14 is refused. The
            // check applies only to hosts.
            Calendar c = Calendar.getInstance();
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);

            if (PermissionUtil.isHost(meetEntity) && currentDate.before(c.getTime())) {
                Log.w(TAG, "Schedule meet start date is before now.");
                AlertDialogBuilder builder = new AlertDialogBuilder(getBaseActivity());
                builder.setTitle(AppContext.getString(R.string.Invalid_Time))
                        .setMessage(AppContext.getString(R.string.Meeting_start_time_cannot_be_in_the_past))
                        .setNegativeButton(AppContext.getString(R.string.Dismiss), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setCancelable(false);
                builder.show();
                return;
            }

            collectMeetInfo();

            // Don't save or update when there are no changes.
            if (!presenter.hasMeetInfoChanged(meetInfo)
                    && invitedContacts.isEmpty()
                    && invitedMembers.isEmpty()) {
                onClose();
            } else {
                if (meetEntity.isRecurringMeet()) {
                    showUpdateRecurringConfirm();
                } else {
                    updateMeet();
                }
            }
        } else {
            // Without edit rights nothing is saved; an alert names the binder instead.
            MXAlertDialog.showAlert(getBaseActivity(), getString(R.string.You_do_not_have_required_privileges_to_change_copy_or_share_the_binder, presenter.getBinderName()), null);
        }
    }

    /**
     * maxDate holds the current end in the meet's zone. It seeds the dialog and is the calendar
     * that EndDatePickerListener fills with the chosen day and time. The minimum date is the
     * start's day in the same zone, so no end day before the start day can be picked.
     */
    public void showEndDatePicker() {
        Calendar maxDate = Calendar.getInstance(timeZoneHolder.getTimeZone());
        maxDate.setTime(meetInfo.getEndDate());

        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new EndDatePickerListener(this, maxDate), maxDate);
        Calendar currentDate = Calendar.getInstance(timeZoneHolder.getTimeZone());
        currentDate.setTimeInMillis(meetInfo.getStartDate().getTime());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            datePickerDialog.setThemeDark(UiUtils.isDarkMode(getContext()));
        }
        datePickerDialog.setMinDate(currentDate);
        datePickerDialog.setAccentColor(AppSettings.getInstance().getAccentColor());
        UiUtils.showDatePicker(this, datePickerDialog, "Datepickerdialog");
    }

    /**
     * maxDate holds the current moment in the meet's zone and serves as the minimum date, so past
     * days are not offered. calendar starts at the current start rounded up and is shared with
     * StartDatePickerListener and StartTimePickerListener.
     */
    public void showStartTimePicker() {
        Calendar maxDate = Calendar.getInstance(timeZoneHolder.getTimeZone());

        Calendar calendar = Calendar.getInstance(timeZoneHolder.getTimeZone());
        calendar.setTime(MeetTimeUtils.roundUpTime(meetInfo.getStartDate()));
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new StartDatePickerListener(this, calendar), calendar);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            datePickerDialog.setThemeDark(UiUtils.isDarkMode(getContext()));
        }
        datePickerDialog.setMinDate(maxDate);
        datePickerDialog.setAccentColor(AppSettings.getInstance().getAccentColor());
        UiUtils.showDatePicker(this, datePickerDialog, "Datepickerdialog");
    }

    /**
     * Supplies the body of both recurring dialogs and returns null for any other tag, so those
     * dialogs keep their default content. "This and following meetings" is left out for the first
     * occurrence, which leaves two options. Clicking an option marks the dialog confirmed.
     */
    @Override
    public View getView(ConfirmDialog confirmDialog) {
        String tag = confirmDialog.getTag();
        if (!"update_recurring_meet_confirm_dlg".equals(tag) && !"delete_recurring_meet_confirm_dlg".equals(tag)) {
            return null;
        }
        LayoutInflater inflater = getBaseActivity().getLayoutInflater();
        View root = inflater.inflate(R.layout.dialog_with_recycler_view, null);

        ArrayList<String> items = new ArrayList<String>();
        items.add(getString(R.string.This_meeting));

        if (!RepeatUtils.isFirstOccurrence(meetEntity)) {
            items.add(getString(R.string.This_and_following_meetings));
        }
        items.add(getString(R.string.All_meetings));

        RecyclerView recyclerView = root.findViewById(R.id.recycler_view);
        LinearLayoutManager lm = new LinearLayoutManager(getBaseActivity());
        recyclerView.setLayoutManager(lm);

        // A new adapter is made per dialog and overwrites the field, so getRecurringScope reads
        // this dialog's choice.
        recurringAdapter = new RecurringOptionsAdapter();
        recurringAdapter.setOptions(items);

        recurringAdapter.setOnOptionClickListener(new RecurringOptionsAdapter.OnOptionClickListener() {
            @Override
            public void onOptionClick() {
                confirmDialog.setConfirmed(true);
            }
        });

        recyclerView.setAdapter(recurringAdapter);
        return root;
    }

    /**
     * Maps the selected option's text to a scope code by comparing it with the same localized
     * strings getView used: This meeting gives 10, This and following gives 20, All meetings gives
     * 30. With no adapter or no matching selection it returns 10.
     */
    private int getRecurringScope() {
        int ret = 10;
        if (recurringAdapter != null) {
            String option = recurringAdapter.getSelectedOption();
            if (TextUtils.equals(option, getString(R.string.This_meeting))) {
                ret = 10;
            } else if (TextUtils.equals(option, getString(R.string.This_and_following_meetings))) {
                ret = 20;
            } else if (TextUtils.equals(option, getString(R.string.All_meetings))) {
                ret = 30;
            }
        }
        return ret;
    }

    /**
     * Formats the instant into the meet's zone, with the device default passed alongside. It needs
     * timeZoneHolder, which updateBinder sets before its first call. Nothing happens while the
     * view is unbound.
     */
    final void setStartTimeText(long dateTimes) {
        Log.i(TAG, "setMeetStartTimes");
        if (startTimeText != null) {
            startTimeText.setText(TimeFormatUtils.formatDateTime(getBaseActivity(), dateTimes, TimeZone.getDefault(), timeZoneHolder.getTimeZone()));
        }
    }

    final void setEndTimeText(long dateTimes) {
        Log.i(TAG, "setMeetEndTimes");
        if (endTimeText != null) {
            endTimeText.setText(TimeFormatUtils.formatDateTime(getBaseActivity(), dateTimes, TimeZone.getDefault(), timeZoneHolder.getTimeZone()));
        }
    }

    private void setTopic(String name) {
        Log.i(TAG, "setMeetName");
        if (titleEdit != null) {
            titleEdit.setText(name);
        }
    }

    private void setAgenda(String agenda) {
        Log.i(TAG, "setMeetAgenda");
        if (agendaEdit != null) {
            agendaEdit.setText(agenda);
        }
    }

    public void setAutoRecordChecked(boolean checked) {
        if (autoRecordSwitch != null) {
            autoRecordSwitch.setChecked(checked);
        }
    }

    /**
     * A null meetInfo leaves the label as it is.
     */
    protected void setRemindMeText(MeetInfo meetInfo) {
        if (meetInfo == null) {
            return;
        }
        long offset = meetInfo.getRemindMeOffset();
        remindMeText.setText(MeetTimeUtils.formatRemindMeOffset(getResources(), offset));
    }

    /**
     * Null text keeps the previous label.
     */
    private void setTimeZoneText(String text) {
        if (text != null) {
            timeZoneText.setText(text);
        }
    }

    /**
     * Copies the form into meetInfo just before saving; a null meetInfo is logged and skipped.
     */
    private void collectMeetInfo() {
        if (meetInfo == null) {
            Log.w(TAG, "doneButtonPressed(), <mMeetInfo> cannot be null!");
            return;
        }

        String topic = titleEdit.getText().toString();
        // An empty title is replaced by the _Meet string formatted with the current user's first
        // name.
        if (TextUtils.isEmpty(topic)) {
            topic = AppContext.getFormattedString(R.string._Meet, SessionManager.getInstance().getCurrentUser().getFirstName());
        }
        meetInfo.setTopic(topic);

        meetInfo.setAgenda(agendaEdit.getText().toString());

        AppData appComponent = AppContext.getInstance().getAppData();
        // Without AppData the recurrence is not rewritten and keeps its earlier value.
        if (appComponent != null) {
            meetInfo.setRecurrence(appComponent.getProvider().toRrule(repeatEntity));
        }

        meetInfo.setAddToCalendar(addToCalendarSwitch != null && addToCalendarSwitch.isChecked());

        meetInfo.setAutoRecord(autoRecordSwitch != null && autoRecordSwitch.isChecked());

        // Each video flag is true only when the org enables video-on and the matching switch is
        // on.
        boolean bEnableVideo = false;
        if (BelrazoCore.getInstance().getOrgConfig().isVideoOnEnabled() && hostVideoSwitch != null && hostVideoSwitch.isChecked()) {
            bEnableVideo = true;
        }
        meetInfo.setHostVideoOn(bEnableVideo);

        bEnableVideo = false;
        if (BelrazoCore.getInstance().getOrgConfig().isVideoOnEnabled() && participantVideoSwitch != null && participantVideoSwitch.isChecked()) {
            bEnableVideo = true;
        }
        meetInfo.setParticipantVideoOn(bEnableVideo);

        meetInfo.setMuteParticipantsOn(hostMuteSwitch.isChecked());
    }

    /**
     * Fields are editable only with presenter rights (assumed when there is no presenter) and only
     * when the user is the host or the meet is new. Delete is decided separately: users allowed to
     * delete see the button, enabled by presenter rights alone, and everyone else loses the whole
     * delete row.
     */
    private void updateEditable(UserBinder binder) {
        boolean hasPrivilege = (presenter == null || presenter.isMeetEditable());

        boolean isHost = binder.isHost() || binder.getId() == null;
        boolean allowEdit = hasPrivilege && isHost;

        if (titleEdit != null) {
            titleEdit.setEnabled(allowEdit);
        }

        if (agendaEdit != null) {
            agendaEdit.setEnabled(allowEdit);
        }

        if (startTimeLayout != null) {
            startTimeLayout.setEnabled(allowEdit);
        }

        if (endTimeLayout != null) {
            endTimeLayout.setEnabled(allowEdit);
        }

        if (repeatLayout != null) {
            repeatLayout.setEnabled(allowEdit);
        }

        if (remindMeLayout != null) {
            remindMeLayout.setEnabled(allowEdit);
        }


        if (endRepeatLayout != null) {
            endRepeatLayout.setEnabled(allowEdit);
        }

        if (addToCalendarSwitch != null) {
            addToCalendarSwitch.setEnabled(allowEdit);
        }

        if (autoRecordSwitch != null) {
            // Stays locked whenever auto-recording is forced, even for a host.
            autoRecordSwitch.setEnabled(allowEdit && !presenter.isAutoRecordMeetEnabled());
        }

        if (hostVideoSwitch != null) {
            hostVideoSwitch.setEnabled(allowEdit);
        }

        if (participantVideoSwitch != null) {
            participantVideoSwitch.setEnabled(allowEdit);
        }

        if (hostMuteSwitch != null) {
            hostMuteSwitch.setEnabled(allowEdit);
        }
        if (PermissionUtil.canDelete(binder)) {
            if (deleteText != null) {
                deleteText.setEnabled(hasPrivilege);
            }
        } else {
            // Hide the delete layout in this case.
            if (deleteLayout != null) {
                deleteLayout.setVisibility(View.GONE);
            }
        }

        if (timeZoneLayout != null) {
            timeZoneLayout.setEnabled(allowEdit);
        }

    }

    public void showMeetInProgress() {
        FragmentLauncher.showToast(getBaseActivity(), getString(R.string.Meet_In_Progress));
    }

    /**
     * Shows a custom toast for a finished delete (true) or a finished update (false); the message
     * view is made narrower than the screen by 48dp, as converted by dp2px.
     */
    @Override
    public void setDeleting(boolean delete) {
        LayoutInflater inflater = LayoutInflater.from(getBaseActivity());
        View toastView = inflater.inflate(R.layout.item_customize_toast, null);
        TextView tvMessage = toastView.findViewById(R.id.tv_message);
        tvMessage.getLayoutParams().width = UiUtils.getScreenSize(getBaseActivity())[0] - FragmentLauncher.dp2px(getBaseActivity(), 48.0F);

        if (delete) {
            tvMessage.setText(getString(R.string.Meeting_successfully_deleted));
        } else {
            tvMessage.setText(getString(R.string.Meeting_successfully_updated));
        }
        FragmentLauncher.showCustomToast(getBaseActivity(), toastView);
    }

    @Override
    public void updatePresence(List<ContactInfo> contacts) {
        // The selector is refreshed only for a non-empty list.
        if (contacts != null && contacts.size() > 0 && calendarHelper != null) {
            calendarHelper.refresh();
        }
    }

    /**
     * The message ends with the current count over the maximum, for example "(100/100)" when 100
     * people are listed and the limit is 100.
     */
    @Override
    public void showLimitExceeded() {
        long maxInvitees = InviteUtil.getMaxMembers();
        long currentInvitees = calendarHelper.getContacts(true).size();
        MXAlertDialog.show(AppContext.getCurrentActivity(), AppContext.getString(R.string.Unable_to_invite),
                String.format("%s (%d/%d)", AppContext.getString(R.string.Already_invited_maximum_number_of_people_for_a_meeting), currentInvitees, maxInvitees),
                R.string.Dismiss, null);
    }

    @Override
    public InputHelper getActionBarConfig(final boolean expandable) {
        // The bar may be configured before or after updateBinder runs; storing it and calling
        // updateActionBar covers the case where the bar comes second.
        return new InputHelper() {
            @Override
            public void configure(ActionBarView abv) {
                actionBar = abv;
                updateActionBar();
            }
        };
    }

    /**
     * Runs each time the presenter pushes the meet. meetInfo is built from the binder only on the
     * first call, so later pushes refresh the labels from the user's edited values instead of
     * overwriting them.
     */
    @Override
    public void updateBinder(UserBinder binder, boolean bAutoRecord) {
        if (binder == null) {
            return;
        }
        updateActionBar();
        if (meetInfo == null) {
            meetInfo = new MeetInfo();
            // A new meet starts at now rounded up and lasts one hour; an existing meet takes its
            // stored start and end. Example: if roundUpTime gives 10:30, the meet runs from 10:30
            // to 11:30.
            long startDate = binder.getId() == null ? MeetTimeUtils.roundUpTime(new Date()).getTime() : PermissionUtil.getStartTime(binder);
            long endTime = binder.getId() == null ? startDate + android.text.format.DateUtils.HOUR_IN_MILLIS : PermissionUtil.getEndTime(binder);
            meetInfo.setTopic(binder.getName());
            meetInfo.setStartDate(new Date(startDate));
            meetInfo.setEndDate(new Date(endTime));
            meetInfo.setAgenda(binder.getAgenda());
            meetInfo.setRecurrence(binder.getRrule());
            // The meet's own zone is used only when there is no host or the user is the host;
            // otherwise, and when the stored zone resolves to nothing, the device default applies.
            if (binder.getHost() == null || binder.getHost().isMyself()) {
                String timeZoneId = TimeFormatUtils.resolveTimeZoneId(binder.getMeetTimezone());
                if (TextUtils.isEmpty(timeZoneId)) {
                    timeZoneId = TimeFormatUtils.getDefaultTimeZoneId();
                }
                meetInfo.setTimeZoneId(timeZoneId);
            } else {
                meetInfo.setTimeZoneId(TimeFormatUtils.getDefaultTimeZoneId());
            }
            meetInfo.setRemindMeOffset(binder.getReminderInterval());
        }
        // Rebuilt on every call from meetInfo's zone id, so the labels below are always formatted
        // in that zone.
        timeZoneHolder = TimeFormatUtils.getTimeZoneHolder(meetInfo.getTimeZoneId());

        setTopic(meetInfo.getTopic());
        setAgenda(meetInfo.getAgenda());
        setStartTimeText(meetInfo.getStartDate().getTime());
        setEndTimeText(meetInfo.getEndDate().getTime());
        // Repeat data loads only when recurring meets are enabled and no repeat choice is held
        // yet.
        if (ConfigManager.getInstance().getBoolean(R.bool.enable_recurring_meet) && repeatEntity == null) {
            loadRepeatEntity(binder);
        }
        setAutoRecordChecked(bAutoRecord);
        setRemindMeText(meetInfo);
        setTimeZoneText(meetInfo.getTimeZoneName());

        updateEditable(binder);
    }

    @Override
    public void setBinderInfo(BinderInfo binderInfo) {
        // Null info leaves the switches unchanged.
        if (binderInfo != null) {
            if (hostVideoSwitch != null) {
                hostVideoSwitch.setChecked(binderInfo.isHostVideoOn());
            }

            if (participantVideoSwitch != null) {
                participantVideoSwitch.setChecked(binderInfo.isParticipantVideoOn());
            }
            if (hostMuteSwitch != null) {
                hostMuteSwitch.setChecked(binderInfo.isMuteParticipantsOn());
            }
        }
    }

    /**
     * Only RESULT_OK results are handled, so a cancelled child screen changes nothing. The request
     * codes match those sent from onClick and onAddClick.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // 1001 and 1002 both replace the whole repeat entity. 1001 refreshes the repeat label,
            // which also refreshes the end label when a frequency is set; 1002 refreshes only the
            // end label.
            if (requestCode == 1001) {
                repeatEntity = (RepeatEntity) Parcels.unwrap(data.getExtras().getParcelable("RepeatEntity"));
                updateRepeatText();
            } else if (requestCode == 1002) {
                repeatEntity = (RepeatEntity) Parcels.unwrap(data.getExtras().getParcelable("RepeatEntity"));
                updateEndRepeatText();
            } else if (requestCode == 100) {
                ArrayList<ContactInfo> contacts = data.getParcelableArrayListExtra("contacts");
                onContactsSelected(contacts);
            } else if (requestCode == 301) {
                // The old zone is kept to tell whether the start falls on a different calendar
                // date in the new zone. The start instant does not change, only the zone it is
                // shown in. Example: 23:30 in the old zone, seen in a zone two hours ahead, is
                // 01:30 the next day, so the repeat rule is realigned.
                TimeZoneHolder oldTimeZoneHolder = timeZoneHolder;
                Bundle bundle = data.getExtras();
                timeZoneHolder = (TimeZoneHolder) bundle.getSerializable("data");
                meetInfo.setTimeZoneId(timeZoneHolder.getTimeZoneId());
                setTimeZoneText(meetInfo.getTimeZoneName());
                setStartTimeText(meetInfo.getStartDate().getTime());
                setEndTimeText(meetInfo.getEndDate().getTime());

                // Refresh the repeat UI label
                boolean equalDate = TimeFormatUtils.isSameDate(getBaseActivity(), meetInfo.getStartDate().getTime(), TimeZone.getDefault(), oldTimeZoneHolder.getTimeZone(), timeZoneHolder.getTimeZone());
                if (!equalDate) {
                    refreshRepeatAfterTimeChange();
                }
            } else if (requestCode == 1003) {
                Bundle bundle = data.getExtras();
                long offset = bundle.getLong("remind_me_offset");
                meetInfo.setRemindMeOffset(offset);
                setRemindMeText(meetInfo);
            }
        }
    }

    private void updateEndRepeatText() {
        // End type 4 shows Never; any other type shows the repeat end date in the meet's zone.
        if (repeatEntity != null && endRepeatText != null) {
            if (repeatEntity.getEndType() == 4) {
                endRepeatText.setText(getString(R.string.Never));
            } else {
                endRepeatText.setText(TimeFormatUtils.formatDate(getBaseActivity(), repeatEntity.getEndDate().getTime(), TimeZone.getDefault(), timeZoneHolder.getTimeZone()));
            }
        }
    }

    private void updateRepeatText() {
        if (repeatText == null) {
            return;
        }
        if (repeatEntity != null) {
            String text;
            // Frequency 0 shows Never and hides the end-repeat row; any other frequency shows the
            // row and refreshes its label. A null repeatEntity leaves both labels unchanged.
            if (repeatEntity.getFreqType() == 0) {
                text = getString(R.string.Never);
                if (endRepeatLayout != null) {
                    endRepeatLayout.setVisibility(View.GONE);
                }
            } else {
                text = PermissionUtil.getRepeatText(repeatEntity);
                if (endRepeatLayout != null) {
                    endRepeatLayout.setVisibility(View.VISIBLE);
                }
                updateEndRepeatText();
            }
            repeatText.setText(text);
        }
    }

    /**
     * Called when the start lands on a new day, either from StartTimePickerListener or from a zone
     * change. It realigns repeatEntity to the new start in the meet's zone and then relabels; with
     * no repeat label bound it does nothing.
     */
    final void refreshRepeatAfterTimeChange() {
        if (repeatText == null) {
            return;
        }

        if (repeatEntity != null && timeZoneHolder != null && meetInfo != null) {
            RepeatUtils.adjustRepeatForStartTime(timeZoneHolder.getTimeZone(), meetInfo.getStartDate().getTime(), repeatEntity);
        }
        updateRepeatText();
    }

    /**
     * updateBinder calls this only while repeatEntity is null, so later calls keep the user's repeat choice.
     */
    protected void loadRepeatEntity(UserBinder binder) {
        if (binder == null) {
            return;
        }
        // Without AppData repeatEntity stays null, so the next updateBinder tries again.
        AppData appComponent = AppContext.getInstance().getAppData();
        if (appComponent != null) {
            repeatEntity = appComponent.getProvider().getRepeatEntity(binder.getRrule());
            updateRepeatText();
        }
    }
}
