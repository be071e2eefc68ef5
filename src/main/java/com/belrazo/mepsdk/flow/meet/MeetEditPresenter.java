/*
 * Drives the meet edit screen: it loads the meet's members, teams and RSVP states for the attached
 * view, and turns edits or deletions into schedule, update, invite, member-removal and reminder
 * calls. Recurring meets are handled by a type code: editing one occurrence schedules it as a
 * standalone meet and cuts it from the series, editing this and following schedules a new series
 * and ends the old one, and editing all updates the series. Each counted request raises
 * pendingRequests and is released on finish or error. When the count reaches zero, finishRequest
 * hides progress, posts the saved meet and any series change on EventBus, and closes the view.
 * init must run before attachView, and cleanup unregisters from EventBus.
 */
package com.belrazo.mepsdk.flow.meet;

import android.text.TextUtils;

import com.belrazo.binder.common.event.SubscribeEvent;
import com.belrazo.binder.model.entity.Actor;
import com.belrazo.binder.model.entity.Assignee;
import com.belrazo.binder.model.entity.BinderInfo;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractor2;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.BinderObjectInteractor2;
import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.binder.model.interactor.MeetInteractor;
import com.belrazo.binder.model.interactor.SessionManager;
import com.belrazo.binder.model.interactor.MeetSessionInteractor;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.app.AppContext;
import com.belrazo.binder.ui.app.AppData;
import com.belrazo.binder.ui.util.FragmentLauncher;
import com.belrazo.binder.ui.util.PermissionUtil;
import com.belrazo.binder.ui.util.DateUtil;
import com.belrazo.binder.ui.util.InviteUtil;
import com.belrazo.binder.ui.util.ValidationUtil;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.MeetInfo;
import com.belrazo.binder.ui.vo.RepeatEntity;
import com.belrazo.core.BelrazoCore;
import com.belrazo.core.PresenceManager;
import com.belrazo.mepsdk.calendar.TimeZoneHolder;
import com.belrazo.mepsdk.util.MeetDateUtil;
import com.belrazo.mepsdk.util.TimeFormatUtils;
import com.belrazo.sdk.meet.impl.MeetImpl;
import com.belrazo.util.Log;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import com.google.ical.values.DateTimeValueImpl;
import org.apache.commons.lang3.time.DateUtils;

public class MeetEditPresenter implements MeetEditContract, BinderInteractor.MembersListener {
    private static final String TAG = "i";

    /**
     * Attached screen; null outside attachView and detachView, so the callbacks check it before
     * each use.
     */
    private MeetEditView view;

    /**
     * Created in init and nulled in cleanup; loads the meet's binder, members, teams and RSVP
     * states and removes members. Methods that check it for null do nothing after cleanup.
     */
    private BinderInteractor membersInteractor;

    /**
     * The meet being edited as passed to init; its schedule, rrule, exdate and reminder are the
     * baseline that edits are compared against.
     */
    private UserBinder meetEntity;

    /**
     * Set by a completed schedule, or by updateMeet when useCopy is true; finishRequest posts it
     * in a type 211 event and then clears it.
     */
    private UserBinder savedMeet; //保存已更改的会议实体

    /**
     * Bound to the meet's own board id and handed to the view each time the binder reports an
     * update.
     */
    private BinderInfo meetNotes;

    private final BinderObjectInteractor2 meetInteractor = new MeetInteractor();

    private final BinderInteractor2 binderInteractor = SessionManager.getBinderInteractor();

    /**
     * The meet's original board id; passed to scheduleMeet as originalBinderId, which lowers the
     * attendee count by one, and used by getBinderName.
     */
    private String binderId;

    /**
     * Latest member list fetched by reloadMembers; refreshRsvpMembers and getExternalMembers read
     * it.
     */
    private List<Actor> members = new ArrayList<>();

    /**
     * Number of counted server requests in flight. Each counted request is raised before it starts
     * and released when it finishes or fails. Reaching zero or below is what closes the screen, so
     * a follow-up request has to be counted before the current one is released.
     */
    private AtomicInteger pendingRequests = new AtomicInteger(0);

    private PresenceManager presenceManager = BelrazoCore.getInstance().getPresenceManager();

    /**
     * Set true by the delete methods and false by the update methods; passed to the view on close.
     */
    private boolean deleting = false;

    /**
     * Set when an edit or delete changes the series' original meet; finishRequest then posts a
     * type 206 event for meetEntity after closing.
     */
    private boolean recurringOriginalUpdated = false;

    /**
     * Overwritten in init from the meet-enabled setting. When true, external members are kept out
     * of the shown list, teams are added to it, and this presenter listens for member and team
     * changes.
     */
    private boolean isHost = true;
    /**
     * Team actors shown with the members when isHost; filled by subscribeTeams and adjusted by the
     * team callbacks.
     */
    private List<Actor> teams = new ArrayList<>();

    /**
     * Releases both interactors and unregisters from EventBus. membersInteractor is set to null,
     * so reloadMembers, refreshRsvpMembers and removeMembers skip their work after cleanup.
     */
    @Override
    public void cleanup() {
        meetInteractor.cleanup();
        if (membersInteractor != null) {
            membersInteractor.cleanup();
            membersInteractor = null;
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * Must run before attachView, which uses the membersInteractor created here. Registers for
     * SubscribeEvent, reads the host flag, binds meetNotes to the meet's board and subscribes to
     * the meet session; both outcomes of that subscription are ignored.
     */
    @Override
    public void init(UserBinder meetEntity) {
        EventBus.getDefault().register(this);
        isHost = SessionManager.getBinderInteractor().getSettings().isMeetEnabled();
        this.meetEntity = meetEntity;
        meetNotes = new BinderInfo();
        meetNotes.setBinderId(this.meetEntity.getBoardId());
        this.binderId = meetEntity.getMeetOriginalBoardId();
        membersInteractor = new BinderInteractorImpl();
        final MeetSessionInteractor subscriptionInteractor = MeetSessionInteractor.getInstance();
        subscriptionInteractor.subscribeMeet(meetEntity.getMeetSessionKey(), new Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
            }
        });
    }

    /**
     * Creates a meet from meetInfo, then invites inviteUser to it. It returns without a request
     * when the attendee count is over the limit or the duration is invalid. When skipNotification
     * is set or this is not a recurring edit, everyone gets one plain invite. Otherwise the
     * invitees are split by their existing state and invited in a chain.
     */
    private void scheduleMeet(final MeetInfo meetInfo, final List<ContactInfo> inviteUser,
                              final String originalBinderId, boolean isEditRecurring,
                              final boolean skipNotification) {
        if (meetInteractor == null || meetInfo == null) {
            return;
        }
        Log.d(TAG, "schedule invitees = {}, originalBinderId = {}, isEditRecurringMeet = {}",
                inviteUser, originalBinderId, isEditRecurring);

        // checking limitation
        // 1. meeting attendee limitation
        int attendeeCount = InviteUtil.countMembers(inviteUser);
        // when editing a scheduled meet, leave out the meet owner
        if (!TextUtils.isEmpty(originalBinderId)) {
            attendeeCount = attendeeCount - 1;
        }
        if (InviteUtil.exceedsMemberLimit(true, attendeeCount)) {
            return;
        }
        // 2. meeting duration limitation
        long duration = meetInfo.getEndTime().getTime() - meetInfo.getStartTime().getTime();
        // Duration is end minus start in milliseconds; a 10:00 to 10:30 meet gives 1,800,000. A
        // rejected value returns before pendingRequests is raised.
        if (ValidationUtil.isInvalidDuration(duration)) {
            return;
        }
        // Counted before the call, so the count stays positive until onCompleted calls
        // finishRequest; onError releases it itself.
        pendingRequests.incrementAndGet();

        // params stays null when video is enabled and no option is on; each flag creates the map
        // if needed. Example: video disabled with host video on gives API_disable_video and
        // API_host_video_on, both set to "1".
        Map<String, String> params = null;
        boolean isHLSEnabled = BelrazoCore.getInstance().getMeetConfig().isVideoEnabled();
        if (!isHLSEnabled) {
            Log.d(TAG, "schedule: video disabled");
            params = new HashMap<>();
            params.put("API_disable_video", "1");
        }
        if (meetInfo.isHostVideoOn()) {
            if (params == null) {
                params = new HashMap<>();
            }
            params.put("API_host_video_on", "1");
        }
        if (meetInfo.isParticipantVideoOn()) {
            if (params == null) {
                params = new HashMap<>();
            }
            params.put("API_participant_video_on", "1");
        }
        if (meetInfo.isMuteParticipants()) {
            if (params == null) {
                params = new HashMap<>();
            }
            params.put("API_mute_participants_upon_entry", "1");
        }
        meetInteractor.scheduleMeet(meetInfo.getTopic(), meetInfo.getStartTime().getTime(),
                meetInfo.getEndTime().getTime(), meetInfo.getTimezone(), null, meetInfo.getAgenda(),
                meetInfo.isCallEnabled(), meetInfo.getRrule(), meetInfo.getReminderInterval(), params, new Callback<UserBinder>() {
                    @Override
                    public void onCompleted(final UserBinder meet) {
                        // Kept so finishRequest can post the new meet once every follow-up invite
                        // is done.
                        savedMeet = meet;
                        Log.i(TAG, "schedule onCompleted()");
                        if (inviteUser != null) {
                            if (skipNotification || !isEditRecurring) {
                                inviteMembers(meet, inviteUser);
                            } else {
                                List<ContactInfo> oldAcceptInvitees = new ArrayList<>();
                                List<ContactInfo> oldPendingInvitees = new ArrayList<>();
                                List<ContactInfo> newInvitees = new ArrayList<>();
                                // Null entries and the current user are skipped. Team actors,
                                // pending actors and any non-Actor target go to newInvitees. Other
                                // actors go to oldAcceptInvitees when their accept status is 0,
                                // and to oldPendingInvitees otherwise.
                                for (ContactInfo item : inviteUser) {
                                    if (item == null || item.isMyself()) {
                                        continue;
                                    }
                                    Object target = item.getTarget();
                                    if (target instanceof Actor) {
                                        Actor member = (Actor) target;
                                        if (member.isTeam() || member.isPending()) {
                                            newInvitees.add(item);
                                            continue;
                                        }
                                        if (member.getAcceptStatus() == 0) {
                                            oldAcceptInvitees.add(item);
                                        } else {
                                            oldPendingInvitees.add(item);
                                        }
                                    } else {
                                        newInvitees.add(item);
                                    }
                                }
                                // Last step of the chain: a plain invite for new invitees. With
                                // none, the count is raised and released at once, so the zero
                                // check still runs and can close the screen.
                                Runnable removeDone = () -> {
                                    if (!newInvitees.isEmpty()) {
                                        Log.d(TAG, "inviteMembers newInvitees: " + newInvitees);
                                        inviteMembersWithOptions(meet, newInvitees, false, false, null, null);
                                    } else {
                                        pendingRequests.incrementAndGet();
                                        finishRequest();
                                    }
                                };
                                // Second step: old pending invitees are invited with notifications
                                // skipped and the original board id, then removeDone runs; with
                                // none, removeDone runs at once.
                                Runnable resetDone = () -> {
                                    if (!oldPendingInvitees.isEmpty()) {
                                        Log.d(TAG, "inviteMembers oldPendingInvitees: " + oldPendingInvitees);
                                        inviteMembersWithOptions(meet, oldPendingInvitees, false, true,
                                                meetEntity.getBoardId(), removeDone);
                                    } else {
                                        removeDone.run();
                                    }
                                };
                                // First step: old accepted invitees are invited directly with
                                // notifications skipped, then resetDone runs. Each step is counted
                                // when it starts, so the count stays positive while the chain
                                // runs.
                                if (!oldAcceptInvitees.isEmpty()) {
                                    Log.d(TAG, "inviteMembers oldAcceptInvitees: " + oldAcceptInvitees);
                                    inviteMembersWithOptions(meet, oldAcceptInvitees, true, true,
                                            meetEntity.getBoardId(),  resetDone);
                                } else {
                                    resetDone.run();
                                }
                            }
                        }
                        // Releases the schedule request itself. Any invite started above has
                        // already raised the count, so this cannot reach zero while an invite is
                        // in flight.
                        finishRequest();
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.e(TAG, "schedule onError(), errorCode={}, message={}", errorCode, errorMessage);
                        // A failed schedule releases its count and hides progress only when
                        // nothing else is pending; the screen stays open.
                        if (pendingRequests.decrementAndGet() <= 0) {
                            if (view != null) {
                                view.hideProgress();
                            }
                        }
                        // Error codes that ValidationUtil.isSilentError accepts are not shown to
                        // the user.
                        if (!ValidationUtil.isSilentError(errorCode)) {
                            FragmentLauncher.showMessage(AppContext.getCurrentActivity(), errorMessage);
                        }
                    }
                });
    }

    /**
     * True only when the session's binder interactor reports the user as owner.
     */
    @Override
    public boolean canUseMeet() {
        return SessionManager.getBinderInteractor().isOwner();
    }

    /**
     * Requires both the meet setting and video availability in the meet config.
     */
    @Override
    public boolean canEnableVideo() {
        return binderInteractor.getSettings().isMeetEnabled() && BelrazoCore.getInstance().getMeetConfig().isVideoAvailable();
    }

    /**
     * Requires both the meet setting and the video option's visibility in the meet config.
     */
    @Override
    public boolean canShowVideoOption() {
        return binderInteractor.getSettings().isMeetEnabled() && BelrazoCore.getInstance().getMeetConfig().isVideoOptionVisible();
    }

    /**
     * Plain invite: notified, not direct, no original board and no completion, so success is
     * released through finishRequest.
     */
    public void inviteMembers(UserBinder meetBinder, List<ContactInfo> inviteUser) {
        inviteMembersWithOptions(meetBinder, inviteUser,false, false, null, null);
    }

    /**
     * Sorts inviteUser into team ids, user ids, emails and phone numbers, and sends them in one
     * inviteToMeetWithOptions call. With a completion, the count is released and the completion
     * runs on success and on error, so a chain goes on past a failed step. Without one, success
     * goes through finishRequest, and an error only hides progress when nothing else is pending.
     */
    public void inviteMembersWithOptions(UserBinder meetBinder, List<ContactInfo> inviteUser, boolean directly, boolean skipNotification,
                                         final String originalBinderId, final Runnable completion) {

        Log.d(TAG, "inviteMembers addInvitees = {}, directly = {}, skipNotification = {}", inviteUser, directly,
                skipNotification);
        // A null list or meet returns before the count is raised.
        if (inviteUser == null || meetBinder == null) {
            return;
        }

        List<String> emails = new ArrayList<>();
        List<String> userIds = new ArrayList<>();
        List<String> teamIds = new ArrayList<>();
        List<String> phoneNumbers = new ArrayList<>();
        for (ContactInfo info : inviteUser) {
            if (info != null && !info.isMyself()) {
                // Contact targets give their team id, team actors give their contact's team id,
                // and pending actors are left out. Other entries use the first non-empty of user
                // id, email and phone number. An entry with an empty user id and an email counts
                // as an email, and one with none of the three is dropped.
                if (info.getTarget() instanceof Contact) {
                    teamIds.add(((Contact) info.getTarget()).getTeamId());
                    continue;
                } else if (info.getTarget() instanceof Actor && ((Actor) info.getTarget()).isTeam()) {
                    teamIds.add(((Actor) info.getTarget()).getContact().getTeamId());
                    continue;
                } else if (info.getTarget() instanceof Actor && ((Actor) info.getTarget()).isPending()) {
                    continue;
                }

                String email = info.getEmail();
                String userId = info.getUserId();
                String phoneNumber = info.getPhoneNumber();
                if (!TextUtils.isEmpty(userId)) {
                    userIds.add(userId);
                } else if (!TextUtils.isEmpty(email)) {
                    emails.add(email);
                } else if (!TextUtils.isEmpty(phoneNumber)) {
                    phoneNumbers.add(phoneNumber);
                }
            }
        }

        final InviteesVO invitees = new InviteesVO();
        invitees.setEmails(emails);
        invitees.setUserIds(userIds);
        invitees.setTeamIds(teamIds);
        invitees.setPhoneNumbers(phoneNumbers);

        // Counted before the call and released in either callback.
        pendingRequests.incrementAndGet();
        meetInteractor.inviteToMeetWithOptions(meetBinder, null, invitees, directly, skipNotification,
                originalBinderId, new Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.d(TAG, "inviteToMeet success");
                if (completion != null) {
                    pendingRequests.decrementAndGet();
                    completion.run();
                } else {
                    finishRequest();
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "inviteToMeet errorCode{} message{}", errorCode, errorMessage);
                if (completion != null) {
                    pendingRequests.decrementAndGet();
                    completion.run();
                } else {
                    if (pendingRequests.decrementAndGet() <= 0) {
                        if (view != null) {
                            view.hideProgress();
                            // Error code 120 also makes the view show its limit-exceeded message,
                            // but only when this was the last pending request.
                            if (errorCode == 120) {
                                view.showLimitExceeded();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Applies an edit to a recurring meet. Non-owners only change attendees. For owners, type 10
     * (logged as TYPE_THIS_MEET) schedules this occurrence as a standalone meet and removes it
     * from the series. Type 20 (TYPE_THIS_AND_FOLLOWING_MEET) schedules a new series from here and
     * ends the old one at the previous occurrence. Type 30 (TYPE_ALL_MEET) updates the whole
     * series.
     */
    @Override
    public void updateRecurringMeetInfo(MeetInfo meetInfo, List<ContactInfo> inviteUser,
                                        List<ContactInfo> removeContacts, List<Actor> removeMembers, int type) {
        // Reset so that a later close passes false to setDeleting.
        deleting = false;
        if (meetEntity == null || meetInteractor == null || meetInfo == null) {
            return;
        }

        // A non-owner skips the duration check and progress; only member removals and invites are
        // sent.
        if (!meetEntity.isOwner()) {
            Log.d(TAG, "updateRecurringMeetInfo attendeeUpdateMembers addInvitees = {} removeMembers = {}",
                    removeContacts, removeMembers);
            updateAttendees(meetInfo, inviteUser, removeContacts, removeMembers);
            return;
        }

        // validate duration
        long duration = meetInfo.getEndTime().getTime() - meetInfo.getStartTime().getTime();
        if (ValidationUtil.isInvalidDuration(duration)) {
            return;
        }

        if (view != null) {
            view.showProgress();
        }

        if (type == 10) {
            // Only start, end and timezone count for a single occurrence. The result is passed as
            // skipNotification, so a time change gives everyone one plain invite, and an unchanged
            // time uses the split invite chain.
            boolean shouldResetRsvp = isMeetInfoTimeChanged(meetInfo, true);
            // The standalone meet does not repeat and starts with no excluded dates.
            meetInfo.setRrule(null);
            meetInfo.setExdate("");
            // binderId goes in as originalBinderId, which leaves one attendee out of the limit
            // check.
            scheduleMeet(meetInfo, inviteUser, binderId, true, shouldResetRsvp);
            boolean isOnlyOne = MeetDateUtil.isOnlyOneMeet(meetEntity);
            boolean isOriginalMeet = MeetDateUtil.isOriginalMeet(meetEntity);
            boolean isLastMeet = MeetDateUtil.isLastMeet(meetEntity);
            Log.i(TAG, "updateRecurringMeetInfo TYPE_THIS_MEET isOnlyOne = {} isOriginalMeet = {} "
                            + "isLastMeet = {}", isOnlyOne, isOriginalMeet, isLastMeet);
            // Then the series drops this occurrence. An only occurrence has its date excluded. The
            // first occurrence moves the series start to the next one. The last ends the series at
            // the previous one. Any other has its date excluded. recurringOriginalUpdated is set
            // when this occurrence is the original one.
            if (isOnlyOne) {
                if (isOriginalMeet) {
                    recurringOriginalUpdated = true;
                }
                tagOriginalMeetDate(true);
            } else if (isOriginalMeet) {
                recurringOriginalUpdated = true;
                moveOriginalStartToNextMeet(true);
            } else if (isLastMeet) {
                endRecurrenceAtPreviousMeet(true);
            } else {
                tagOriginalMeetDate(true);
            }
        } else if (type == 20) {
            // The rrule is compared too here, and meetEntity's rrule is applied to meetInfo
            // through MeetDateUtil.applyRecurrence before the new series is scheduled from it.
            boolean shouldResetRsvp = isMeetInfoTimeChanged(meetInfo, false);
            MeetDateUtil.applyRecurrence(meetEntity.getRrule(), meetInfo);
            scheduleMeet(meetInfo, inviteUser, binderId, true, shouldResetRsvp);
            Log.i(TAG, "updateRecurringMeetInfo TYPE_THIS_AND_FOLLOWING_MEET");
            // The old series then ends at the occurrence before this one, with notifications
            // skipped.
            endRecurrenceAtPreviousMeet(true);
        } else if (type == 30) {
            Log.i(TAG, "updateRecurringMeetInfo TYPE_ALL_MEET");
            // 1. delete the removed members
            if (removeMembers != null && !removeMembers.isEmpty()) {
                // Removals start first, each counted on its own.
                removeMembers(meetInfo, inviteUser, removeContacts, removeMembers);
            }
            // The stored rrule is round-tripped through the repeat provider so it is compared in
            // the provider's own format; without AppData it stays empty.
            String meetRrule = "";
            AppData appSession = AppContext.getInstance().getAppData();
            if (appSession != null) {
                RepeatEntity originalRepeatEntity = appSession.getProvider().getRepeatEntity(meetEntity.getRrule());
                meetRrule = appSession.getProvider().toRrule(originalRepeatEntity);
            }
            // Set exdate to empty if time, timezone or rule changed
            if (meetEntity.getScheduledStartTime() != meetInfo.getStartTime().getTime()
                    || !TextUtils.equals(meetEntity.getMeetTimezone(), meetInfo.getTimezone())
                    || !TextUtils.equals(meetRrule, meetInfo.getRrule())) {
                meetInfo.setExdate("");
            }
            // A time, timezone or rrule change resets accept states and sends notifications.
            // Otherwise notifications are skipped and the entity's stored rrule replaces the
            // edited one.
            boolean resetBinderAcceptState = isMeetInfoTimeChanged(meetInfo, false);
            boolean shouldSkipNotification = !resetBinderAcceptState; // notify invitees only when they are re-invited
            if (!resetBinderAcceptState) {
                meetInfo.setRrule(meetEntity.getRrule());
            }
            Log.d(TAG, "updateRecurringMeetInfo resetBinderAcceptState = {} shipNotification = {}",
                    resetBinderAcceptState, shouldSkipNotification);
            // When DateUtil.isSameDay reports another day, the shift is carried over to the
            // series' first occurrence. Example: moving this occurrence from Tuesday 10:00 to
            // Wednesday 10:00 gives a startDiff of 86,400,000 ms. That is added to the start from
            // createRecurrentCopy, and the end shifts by its own difference.
            if (!DateUtil.isSameDay(meetInfo.getStartTime().getTime(), meetEntity.getScheduledStartTime())) {
                long startDiff = meetInfo.getStartTime().getTime() - meetEntity.getScheduledStartTime();
                long endDiff = meetInfo.getEndTime().getTime() - meetEntity.getScheduledEndTime();
                long newScheduledStartTime = meetEntity.createRecurrentCopy().getScheduledStartTime() + startDiff;
                long newScheduledEndTime = meetEntity.createRecurrentCopy().getScheduledEndTime() + endDiff;
                meetInfo.setStartTime(new Date(newScheduledStartTime));
                meetInfo.setEndTime(new Date(newScheduledEndTime));
            }
            MeetDateUtil.applyRecurrence(meetEntity.getRrule(), meetInfo);
            recurringOriginalUpdated = true;
            // useCopy true sets savedMeet, so finishRequest posts the updated series;
            // removeContacts is the list invited after the update succeeds.
            updateMeet(meetInfo, removeContacts, true, resetBinderAcceptState, shouldSkipNotification);
            // A changed reminder interval is sent as a second counted request, which
            // updateBinderTime releases on success or error.
            if (meetInfo.getReminderInterval() != meetEntity.getMeetReminderInterval()) {
                pendingRequests.incrementAndGet();
                updateBinderTime(meetInfo.getReminderInterval());
            }
        }
    }

    /**
     * Applies an edit to a one-off meet, or to a meet not yet created. Non-owners of an existing
     * meet only change attendees. A new meet, or an ended one-off meet given an rrule, is
     * scheduled instead of updated. Otherwise the meet is updated in place, removeContacts is
     * invited after success, and a changed reminder is sent separately.
     */
    @Override
    public void updateNormalMeetInfo(MeetInfo meetInfo, List<ContactInfo> inviteUser,
                                     List<ContactInfo> removeContacts, List<Actor> removeMembers) {
        deleting = false;
        if (meetEntity == null || meetInteractor == null || meetInfo == null) {
            return;
        }

        // A null id marks a meet not yet created, which goes on to be scheduled even for a
        // non-owner.
        if (!meetEntity.isOwner() && meetEntity.getId() != null) {
            Log.d(TAG, "updateNormalMeetInfo attendeeUpdateMembers addInvitees = {} removeMembers = {}",
                    removeContacts, removeMembers);
            updateAttendees(meetInfo, inviteUser, removeContacts, removeMembers);
            return;
        }

        // validate duration
        long duration = meetInfo.getEndTime().getTime() - meetInfo.getStartTime().getTime();
        if (ValidationUtil.isInvalidDuration(duration)) {
            return;
        }

        if (view != null) {
            view.showProgress();
        }

        // The edited rrule is applied to meetInfo before either branch uses it.
        MeetDateUtil.applyRecurrence(meetInfo.getRrule(), meetInfo);
        if (meetEntity.getId() == null || (meetEntity.isMeetEnded() && !meetEntity.isRecurringMeet() && !TextUtils.isEmpty(meetInfo.getRrule()))) {
            // Special merge case: edit a ended meet to recurring meet, schedule a new meet
            Log.d(TAG, "updateNormalMeetInfo edit a ended meet to recurring meet, Schedule a new meet");
            // A new meet, or an ended one-off meet turned recurring, is not updated. A meet is
            // scheduled instead, with skipNotification true so every invitee goes through one plain invite.
            scheduleMeet(meetInfo, inviteUser, binderId, false, true);
            return;
        }

        long startDate = meetInfo.getStartTime().getTime();
        long endDate = meetInfo.getEndTime().getTime();

        // Removals start before the update and are counted one by one.
        if (removeMembers != null && !removeMembers.isEmpty()) {
            removeMembers(meetInfo, inviteUser, removeContacts, removeMembers);
        }

        // Counted for the update call below; onCompleted releases it through finishRequest.
        pendingRequests.incrementAndGet();

        boolean resetBinderAcceptState = isMeetInfoTimeChanged(meetInfo, false);
        boolean skipNotification = !resetBinderAcceptState;// notify invitees only when they are re-invited

        Log.d(TAG, "updateNormalMeetInfo resetBinderAcceptState = {} shipNotification = {}",
                resetBinderAcceptState, skipNotification);
        // With no time, timezone or rrule change, the stored rrule is sent instead of the edited
        // one and notifications are skipped.
        meetInteractor.updateMeet(meetEntity, meetEntity.getMeetOriginalBoardId(),
                meetInfo.getTopic(), startDate, endDate, meetInfo.getTimezone(), meetInfo.getAgenda(),
                meetInfo.isCallEnabled(), resetBinderAcceptState ? meetInfo.getRrule() :
                        meetEntity.getRrule(), meetInfo.getOriginalRrule(), resetBinderAcceptState,
                skipNotification, meetInfo.isHostVideoOn(), meetInfo.isParticipantVideoOn(),
                meetInfo.getReminderInterval(), meetInfo.isMuteParticipants(),  new Callback<UserBinder>() {
            @Override
            public void onCompleted(UserBinder userBinder) {
                // The invites are started and counted before finishRequest, so the screen closes
                // only after they end.
                if (removeContacts != null && !removeContacts.isEmpty()) {
                    inviteMembers(meetEntity, removeContacts);
                }
                finishRequest();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "updateMeetInfo errorCode{} message{}", errorCode, errorMessage);
                if (view != null) {
                    view.hideProgress();
                }
            }
        });

        // compare with original reminder interval
        if (meetInfo.getReminderInterval() != meetEntity.getMeetReminderInterval()) {
            // Raised here; updateBinderTime's callbacks release it.
            pendingRequests.incrementAndGet();
            updateBinderTime(meetInfo.getReminderInterval());
        }
    }

    /**
     * Sends a reminder with the given interval for meetEntity. It does not raise pendingRequests
     * itself: both callers raise it first. Both callbacks release it through finishRequest, so a
     * failed reminder still lets the screen close.
     */
    public void updateBinderTime(long interval) {
        if (meetInteractor != null) {
            if (view != null) {
                view.showProgress();
            }
            meetInteractor.createMeetReminder(meetEntity, interval, new Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    finishRequest();
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    finishRequest();
                }
            });
        }
    }

    @Override
    public void deleteNormalMeet() {
        deleting = true;
        if (meetInteractor == null || meetEntity == null) {
            return;
        }

        Log.i(TAG, "deleteNormalMeet");

        if (view != null) {
            view.showProgress();
        }

        // Not counted in pendingRequests. Completion hides progress, passes the delete flag and
        // closes the view.
        meetInteractor.deleteMeet(meetEntity, new Callback<UserBinder>() {
            @Override
            public void onCompleted(final UserBinder meet) {
                if (view != null) {
                    view.hideProgress();
                    view.setDeleting(deleting);
                    view.onClose();
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // A failed delete only hides progress; the screen stays open.
                if (view != null) {
                    view.hideProgress();
                }
            }
        });
    }

    /**
     * Deletes part of a recurring meet by editing the series. Type 10 removes this occurrence the
     * same way the single-occurrence edit does, type 20 ends the series at the previous
     * occurrence, and type 30 deletes the whole meet. Series edits skip notifications and finish
     * through finishRequest, which passes deleting as true to the view.
     */
    @Override
    public void deleteRecurringMeet(int type) {
        deleting = true;
        Log.i(TAG, "deleteRecurringMeet type = {}", type);
        if (type == 10) {
            boolean isOnlyOne = MeetDateUtil.isOnlyOneMeet(meetEntity);
            boolean isOriginalMeet = MeetDateUtil.isOriginalMeet(meetEntity);
            boolean isLastMeet = MeetDateUtil.isLastMeet(meetEntity);
            Log.i(TAG, "isOnlyOne = {} isOriginalMeet = {} isLastMeet = {}",
                    isOnlyOne, isOriginalMeet, isLastMeet);
            if (isOnlyOne) {
                // Tag this date in original recurring meet
                if (isOriginalMeet) {
                    recurringOriginalUpdated = true;
                }
                tagOriginalMeetDate(true);
            } else if (isOriginalMeet) {
                // Update original recurring meet to next repeat date
                recurringOriginalUpdated = true;
                moveOriginalStartToNextMeet(true);
            } else if (isLastMeet) {
                // Tag previous meet date as repeat end date
                endRecurrenceAtPreviousMeet(true);
            } else {
                // Tag this date in original recurring meet
                tagOriginalMeetDate(true);
            }
        } else if (type == 20) {
            // Tag previous meet date as repeat end date
            endRecurrenceAtPreviousMeet(true);
        } else if (type == 30) {
            deleteNormalMeet();
        }
    }

    /**
     * Releases one counted request; the call that brings the count to zero or below completes the
     * edit. The view must be attached, or nothing is posted and savedMeet is kept. The delete flag
     * is set and the saved meet posted (type 211) before onClose, and the series change (type 206)
     * is posted after it.
     */
    private void finishRequest() {
        if (pendingRequests.decrementAndGet() <= 0) {
            if (view != null) {
                view.hideProgress();
                view.setDeleting(deleting);
                if (savedMeet != null) {
                    EventBus.getDefault().post(new SubscribeEvent(savedMeet, 211));
                    savedMeet = null;
                }
                view.onClose();
                if (recurringOriginalUpdated) {
                    EventBus.getDefault().post(new SubscribeEvent(meetEntity, 206));
                }
            }
        }
    }

    /**
     * A meet without an id is always editable; otherwise PermissionUtil.canEdit decides.
     */
    @Override
    public boolean isMeetEditable() {
        return meetEntity.getId() == null || PermissionUtil.canEdit(meetEntity);
    }

    /**
     * Changes only the attendee lists: removals first, then invites for removeContacts. When
     * neither starts a request, the count is still zero and the screen closes at once; otherwise
     * finishRequest closes it.
     */
    private void updateAttendees(MeetInfo meetInfo, List<ContactInfo> inviteUser,
                                 List<ContactInfo> removeContacts, List<Actor> removeMembers) {
        Log.d(TAG, "attendeeUpdateMembers addInvitees = {}, removeMembers = {}",
                removeContacts, removeMembers);
        if (removeMembers != null && !removeMembers.isEmpty()) {
            removeMembers(meetInfo, inviteUser, removeContacts, removeMembers);
        }
        if (removeContacts != null && !removeContacts.isEmpty()) {
            inviteMembers(meetEntity, removeContacts);
        }
        if (pendingRequests.get() <= 0) {
            if (view != null) {
                view.hideProgress();
                view.onClose();
            }
        }
    }

    /**
     * Reports whether any of eleven fields differ from the stored meet: topic, start, end, agenda,
     * call setting, host video, participant video, mute on entry, rrule, timezone and reminder
     * interval. The stored call setting comes from membersInteractor.isAutoRecordEnabled, and the
     * video and mute flags from a MeetImpl over the entity.
     */
    @Override
    public boolean hasMeetInfoChanged(MeetInfo meetInfo) {
        Date originalStartTime = new Date(meetEntity.getScheduledStartTime());
        Date originalEndTime = new Date(meetEntity.getScheduledEndTime());
        String originalAgenda = meetEntity.getAgenda();

        boolean originalVoiceCall = membersInteractor.isAutoRecordEnabled();
        MeetImpl impl = new MeetImpl(meetEntity);
        boolean originalHostVideo = impl.hasHostVideoOn();
        boolean originalParticipantVideo = impl.hasParticipantVideoOn();
        boolean originalMuteParticipant = impl.hasMuteParticipantOn();

        // The stored rrule is normalized through the repeat provider before comparing. Without
        // AppData it stays empty, so any edited rrule other than the empty string counts as a
        // change.
        String meetRrule = "";
        AppData appSession = AppContext.getInstance().getAppData();
        if (appSession != null) {
            RepeatEntity originalRepeatEntity = appSession.getProvider().getRepeatEntity(meetEntity.getRrule());
            meetRrule = appSession.getProvider().toRrule(originalRepeatEntity);
        }

        // DateUtils.isSameInstant compares millisecond values, so different Date objects for the
        // same moment count as equal.
        boolean changed = !TextUtils.equals(meetInfo.getTopic(), meetEntity.getName())
                || !DateUtils.isSameInstant(meetInfo.getStartTime(), originalStartTime)
                || !DateUtils.isSameInstant(meetInfo.getEndTime(), originalEndTime)
                || !TextUtils.equals(originalAgenda, meetInfo.getAgenda())
                || originalVoiceCall != meetInfo.isCallEnabled()
                || originalHostVideo != meetInfo.isHostVideoOn()
                || originalParticipantVideo != meetInfo.isParticipantVideoOn()
                || originalMuteParticipant != meetInfo.isMuteParticipants()
                || !TextUtils.equals(meetInfo.getRrule(), meetRrule)
                || !TextUtils.equals(meetInfo.getTimezone(), meetEntity.getMeetTimezone())
                || meetInfo.getReminderInterval() != meetEntity.getMeetReminderInterval();

        return changed;
    }

    /**
     * Queries presence for the Assignee targets in inviteUser, then asks the view to refresh the
     * whole list. A null or empty list makes no query, and errors are only logged.
     */
    @Override
    public void queryPresenceStatus(final List<ContactInfo> inviteUser) {
        if (inviteUser != null && inviteUser.size() > 0) {
            List<Assignee> assignees = new ArrayList<>();
            for (ContactInfo info : inviteUser) {
                Object object = info.getTarget();
                if (object instanceof Assignee) {
                    assignees.add((Assignee) object);
                }
            }

            presenceManager.queryPresence(assignees, new Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    Log.d(TAG, "queryPresenceStatus onCompleted.");
                    if (view != null) {
                        view.updatePresence(inviteUser);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.i(TAG, "queryPresenceStatus error, errorCode={}, message={}", errorCode, errorMessage);
                }
            });
        }
    }

    /**
     * Attaches the view, hooks the binder listener and loads the meet's binder. Update and member
     * callbacks refetch members; the error callbacks only refresh the binder view; a deleted
     * binder closes the screen. Member and team changes reach this presenter only when isHost.
     */
    @Override
    public void attachView(MeetEditView view) {
        this.view = view;
        membersInteractor.setListener(new BinderInteractor.SignatureUpdateListener() {
            @Override
            public void onBinderUpdated(boolean isFavicon) {
                if (MeetEditPresenter.this.view != null) {
                    MeetEditPresenter.this.view.updateBinder(meetEntity, membersInteractor.isAutoRecordEnabled());
                    MeetEditPresenter.this.view.setBinderInfo(meetNotes);
                }
                // Members are refetched on every binder update, which also refreshes RSVP states.
                reloadMembers();
            }

            @Override
            public void onLoadError(int errCode, String errMsg) {
                if (MeetEditPresenter.this.view != null) {
                    MeetEditPresenter.this.view.updateBinder(meetEntity, membersInteractor.isAutoRecordEnabled());
                }
            }

            @Override
            public void onUpdateError(int errCode, String errMsg) {
                if (MeetEditPresenter.this.view != null) {
                    MeetEditPresenter.this.view.updateBinder(meetEntity, membersInteractor.isAutoRecordEnabled());
                }
            }

            @Override
            public void onSyncError(int errCode, String errMsg) {
                if (MeetEditPresenter.this.view != null) {
                    MeetEditPresenter.this.view.updateBinder(meetEntity, membersInteractor.isAutoRecordEnabled());
                }
            }

            @Override
            public void onMembersChanged(List<Actor> memberList) {
                reloadMembers();
            }

            @Override
            public void onRsvpUpdated() {
                Log.d(TAG, "onBinderRSVPUpdated");
                reloadMembers();
            }

            @Override
            public void onBinderDeleted() {
                Log.d(TAG, "onBinderDeleted");
                if (MeetEditPresenter.this.view != null) {
                    MeetEditPresenter.this.view.onClose();
                }
            }

            @Override
            public void onMemberListUpdated(List<Actor> memberList) {
                reloadMembers();
            }

            @Override
            public void onMembersReloaded(List<Actor> memberList) {
                reloadMembers();
            }
        });

        // The listener is set before loading, so the results of this load go through it.
        membersInteractor.loadBinder(meetEntity, null);
        if (isHost) {
            membersInteractor.setMembersListener(this);
        }
    }

    @Override
    public void detachView() {
        this.view = null;
    }

    /**
     * Returns the name of a BinderInfo built for binderId, or an empty string when there is no
     * original board id.
     */
    @Override
    public String getBinderName() {
        if (!TextUtils.isEmpty(binderId)) {
            BinderInfo binderInfo = new BinderInfo();
            binderInfo.setBinderId(binderId);
            return binderInfo.getName();
        } else {
            return "";
        }
    }

    /**
     * External members are listed only for a host; for anyone else the result is empty.
     */
    @Override
    public List<ContactInfo> getExternalMembers() {
        List<ContactInfo> contacts = new ArrayList<>();
        for (Actor member : members) {
            if (isHost && member.isExternal()) {
                contacts.add(ContactInfo.fromActor(member));
            }
        }
        return contacts;
    }

    /**
     * The local team list is adjusted, then RSVP states are reloaded for members and teams
     * together.
     */
    @Override
    public void onTeamsAdded(List<Actor> members) {
        teams.addAll(members);
        refreshRsvpMembers();
    }

    @Override
    public void onTeamsRemoved(List<Actor> members) {
        teams.removeAll(members);
        refreshRsvpMembers();
    }

    /**
     * Reloads RSVP states from the current members list, which is not refetched here.
     */
    @Override
    public void onMembersChanged(List<Actor> members) {
        refreshRsvpMembers();
    }

    /**
     * Received through the EventBus registration made in init. A type 194 event closes the screen,
     * and other types are ignored.
     */
    @Subscribe
    public void onSubscribeEvent(SubscribeEvent event) {
        if (event.getType() == 194) {
            if (view != null) {
                view.onClose();
            }
        }
    }

    /**
     * Starts one counted removal per actor. A failure releases its count and hides progress if
     * nothing else is pending, but does not close the screen; the other removals still run.
     */
    private void removeMembers(MeetInfo meetInfo, List<ContactInfo> inviteUser,
                               List<ContactInfo> removeContacts, List<Actor> removeMembers) {
        Log.d(TAG, "removeMember removeMembers = {}", removeMembers);
        for (Actor member : removeMembers) {
            if (membersInteractor != null) {
                pendingRequests.incrementAndGet();
                membersInteractor.removeMember(member, new Callback<Void>() {
                    @Override
                    public void onCompleted(Void aVoid) {
                        Log.d(TAG, "removeMember success");
                        finishRequest();
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.e(TAG, "removeMember errorCode{} message{}", errorCode, errorMessage);
                        if (pendingRequests.decrementAndGet() <= 0) {
                            if (view != null) {
                                view.hideProgress();
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Sends a full update of meetEntity from meetInfo, then invites inviteUser after success. With
     * useCopy, savedMeet becomes the series copy for a recurring meet, or the meet itself, so
     * finishRequest posts it. The update is counted once, and the invites are counted before
     * finishRequest runs.
     */
    private void updateMeet(MeetInfo meetInfo, final List<ContactInfo> inviteUser,
                            boolean useCopy, boolean resetBinderAcceptState,
                            boolean skipNotification) {
        Log.d(TAG, "updateMeet addInvitees = {}, resetBinderAcceptState = {}, "
                        + "skipNotification = {}", inviteUser, resetBinderAcceptState,
                skipNotification);
        if (useCopy) {
            if (meetEntity.isRecurringMeet()) {
                savedMeet = meetEntity.createRecurrentCopy();
            } else {
                savedMeet = meetEntity;
            }
        }
        if (view != null) {
            view.showProgress();
        }
        pendingRequests.incrementAndGet();
        meetInteractor.updateMeet(meetEntity, meetEntity.getMeetOriginalBoardId(),
                meetInfo.getTopic(), meetInfo.getStartTime().getTime(),
                meetInfo.getEndTime().getTime(), meetInfo.getTimezone(), meetInfo.getAgenda(),
                meetInfo.isCallEnabled(), meetInfo.getRrule(), meetInfo.getOriginalRrule(),
                resetBinderAcceptState, skipNotification, meetInfo.isHostVideoOn(),
                meetInfo.isParticipantVideoOn(), meetInfo.getReminderInterval(), meetInfo.isMuteParticipants(),
                new Callback<UserBinder>() {
                    @Override
                    public void onCompleted(UserBinder userBinder) {
                        if (inviteUser != null && !inviteUser.isEmpty()) {
                            inviteMembers(meetEntity, inviteUser);
                        }
                        finishRequest();
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.e(TAG, "updateMeetInfo errorCode{} message{}", errorCode, errorMessage);
                        if (view != null) {
                            view.hideProgress();
                        }
                    }
                });
    }

    /**
     * Ends the series at the occurrence before this one. The repeat rule gets that date as its end
     * date with end type 5, and is sent with the series' other values unchanged. With no previous
     * occurrence, MeetDateUtil.getFallbackDate supplies the date.
     */
    private void endRecurrenceAtPreviousMeet(boolean skipNotification) {
        Log.i(TAG, "setPreviousMeetDateAsRepeatEndDateForOriginalRecurringMeet skipNotification = {}", skipNotification);

        Date newEndDate = MeetDateUtil.getPreviousMeetDate(meetEntity);
        if (newEndDate == null) {
            newEndDate = MeetDateUtil.getFallbackDate(meetEntity);
        }
        AppData appSession = AppContext.getInstance().getAppData();
        RepeatEntity originalRepeatEntity = appSession.getProvider().getRepeatEntity(meetEntity.getRrule());
        originalRepeatEntity.setEndDate(newEndDate);
        originalRepeatEntity.setEndType(5);
        String meetRrule = appSession.getProvider().toRrule(originalRepeatEntity);
        MeetInfo meetInfo = buildMeetInfo();
        meetInfo.setRrule(meetRrule);
        updateMeet(meetInfo, null, false, false, skipNotification);
    }

    /**
     * Builds a MeetInfo holding the series' current values from createRecurrentCopy, so a series
     * edit changes only what the caller overwrites. The call setting comes from
     * membersInteractor.isAutoRecordEnabled.
     */
    private MeetInfo buildMeetInfo() {
        UserBinder meet = meetEntity.createRecurrentCopy();
        MeetInfo meetInfo = new MeetInfo();
        meetInfo.setTopic(meet.getMeetTopic());
        meetInfo.setAgenda(meet.getAgenda());
        meetInfo.setStartTime(new Date(meet.getScheduledStartTime()));
        meetInfo.setEndTime(new Date(meet.getScheduledEndTime()));
        meetInfo.setRrule(meet.getRrule());
        meetInfo.setTimezone(meet.getMeetTimezone());
        meetInfo.setExdate(meet.getExdate());
        meetInfo.setExistingMeet(true);
        meetInfo.setParticipantVideoOn(meet.isParticipantVideoOn());
        meetInfo.setHostVideoOn(meet.isHostVideoOn());
        meetInfo.setCallEnabled(membersInteractor.isAutoRecordEnabled());
        meetInfo.setReminderInterval(meet.getMeetReminderInterval());
        meetInfo.setMuteParticipants(meet.isMuteParticipantsUponEntry());
        return meetInfo;
    }

    /**
     * Adds this occurrence's start to the series' exclusion list and sends the series otherwise
     * unchanged.
     */
    private void tagOriginalMeetDate(boolean skipNotification) {
        Log.i(TAG, "tagThisDateInOriginalRecurringMeet skipNotification = {}", skipNotification);

        TimeZoneHolder zone = TimeFormatUtils.getTimeZoneHolder(meetEntity.getMeetTimezone());
        // The start is split into fields in the meet's own time zone. Calendar.MONTH counts from
        // 0, hence the plus one: MONTH 2, DATE 5 at 14:30:00 becomes month 3, day 5, 14, 30, 0.
        GregorianCalendar calendar = new GregorianCalendar(zone.getTimeZone());
        calendar.setTimeInMillis(meetEntity.getScheduledStartTime());
        // Use the meet's start date and time as the excluded date
        DateTimeValueImpl tag = new DateTimeValueImpl(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
        // An empty list becomes just this tag; otherwise the tag is appended after a comma.
        String exDates = meetEntity.getExdate();
        if (TextUtils.isEmpty(exDates)) {
            exDates = tag.toString();
        } else {
            exDates += "," + tag.toString();
        }
        MeetInfo meetInfo = buildMeetInfo();
        meetInfo.setExdate(exDates);
        updateMeet(meetInfo, null, false, false, skipNotification);
    }

    /**
     * Moves the series start to the next occurrence, keeping the meet's length; with no next
     * occurrence, the last occurrence date is used. Example: a 60-minute meet whose next
     * occurrence starts at 09:00 is set to 09:00 to 10:00.
     */
    private void moveOriginalStartToNextMeet(boolean skipNotification) {
        Log.i(TAG, "updateOriginalRecurringMeetStartDateToNextMeetDate skipNotification = {}", skipNotification);

        Date nextMeetDate = MeetDateUtil.getNextMeetDate(meetEntity);
        if (nextMeetDate == null) {
            nextMeetDate = MeetDateUtil.getLastMeetDate(meetEntity);
        }
        long duration = meetEntity.getScheduledEndTime() - meetEntity.getScheduledStartTime();
        Date endDate = new Date(nextMeetDate.getTime() + duration);
        MeetInfo meetInfo = buildMeetInfo();
        meetInfo.setStartTime(nextMeetDate);
        meetInfo.setEndTime(endDate);
        updateMeet(meetInfo, null, false, false, skipNotification);
    }

    /**
     * Replaces the team list with the server's and refreshes RSVP states. On error the list stays
     * empty and the refresh runs anyway.
     */
    private void subscribeTeams() {
        teams.clear();
        membersInteractor.subscribeTeams(new Callback<List<Actor>>() {
            @Override
            public void onCompleted(List<Actor> result) {
                Log.d(TAG, "subscribeTeams teams = {}", result);
                teams = result;
                refreshRsvpMembers();
            }

            @Override
            public void onError(int errCode, String errMsg) {
                refreshRsvpMembers();
            }
        });
    }

    /**
     * Builds the shown list from members, skipping external members for a host, and adds teams for
     * a host. RSVP states are requested only for the members' user ids. Any listed actor whose
     * user id is in the result gets that status. The view gets the list on success and on error,
     * so it appears even without statuses.
     */
    private void refreshRsvpMembers() {
        List<String> userIds = new ArrayList<>();
        final List<Actor> typeList = new ArrayList<>();
        for (Actor member : members) {
            if (isHost && member.isExternal()) {
                //external user
                continue;
            }
            typeList.add(member);
            userIds.add(member.getUserId());
        }
        if (isHost) {
            typeList.addAll(teams);
        }

        if (membersInteractor != null) {
            membersInteractor.loadRsvpStatus(meetEntity, userIds, true, new Callback<Map<String, Integer>>() {
                @Override
                public void onCompleted(Map<String, Integer> result) {
                    Log.d(TAG, "retrieveMembersRSVPStatus: {}", result);
                    for (Actor member : typeList) {
                        if (!TextUtils.isEmpty(member.getUserId())) {
                            Integer temp = result.get(member.getUserId());
                            if (temp != null) {
                                member.setRsvpStatus(temp);
                            }
                        }
                    }
                    if (view != null) {
                        view.showMembers(typeList);
                    }
                }

                @Override
                public void onError(int errCode, String errMsg) {
                    Log.e(TAG, "retrieveMembersRSVPStatus: errorCode = {} message = {}", errCode, errMsg);
                    if (view != null) {
                        view.showMembers(typeList);
                    }
                }
            });
        }
    }

    /**
     * Refetches members, then refreshes RSVP states. A host with no teams yet subscribes to teams
     * first, which refreshes when it answers. Errors are only logged.
     */
    private void reloadMembers() {
        Log.d(TAG, "reloadMembers()");
        if (membersInteractor != null) {
            membersInteractor.fetchMembers(true, new Callback<List<Actor>>() {
                @Override
                public void onCompleted(List<Actor> result) {
                    Log.d(TAG, "reloadMembers onCompleted");
                    members = result;
                    if (isHost && teams.isEmpty()) {
                        subscribeTeams();
                    } else {
                        refreshRsvpMembers();
                    }
                }

                @Override
                public void onError(int errCode, String errMsg) {
                    Log.d(TAG, "reloadMembers error, errorCode={}, messge={}", errCode, errMsg);
                }
            });
        }
    }

    /**
     * True when start, end or timezone differ from the stored meet. With fromThisOne false, a
     * different rrule also counts, compared in the provider's format. Example: with start, end and
     * timezone unchanged and only the rrule edited, this gives false for a single occurrence and
     * true for a series edit.
     */
    private boolean isMeetInfoTimeChanged(MeetInfo meetInfo, boolean fromThisOne) {
        Date originalStartTime = new Date(meetEntity.getScheduledStartTime());
        Date originalEndTime = new Date(meetEntity.getScheduledEndTime());

        String meetRrule = "";
        AppData appSession = AppContext.getInstance().getAppData();
        if (appSession != null) {
            RepeatEntity originalRepeatEntity = appSession.getProvider().getRepeatEntity(meetEntity.getRrule());
            meetRrule = appSession.getProvider().toRrule(originalRepeatEntity);
        }

        boolean isChanged = !DateUtils.isSameInstant(meetInfo.getStartTime(), originalStartTime)
                || !DateUtils.isSameInstant(meetInfo.getEndTime(), originalEndTime)
                || !TextUtils.equals(meetInfo.getTimezone(), meetEntity.getMeetTimezone());
        if (!fromThisOne && !TextUtils.equals(meetInfo.getRrule(), meetRrule)) {
            isChanged = true;
        }
        Log.d(TAG, "isMeetInfoTimeChanged isChanged = {}", isChanged);

        return isChanged;
    }

    @Override
    public UserBinder getBinder() {
        return meetEntity;
    }

    /** Whether the meet's recording is not turned off, so the record option can be shown. */
    @Override
    public boolean isRecordEnabled() {
        return !PermissionUtil.isRecordingDisabled(meetEntity);
    }

    /** Whether the user's meets are recorded from the start, which locks the record switch on. */
    @Override
    public boolean isAutoRecordMeetEnabled() {
        return BelrazoCore.getInstance().getSettings().isAutoRecordingEnabled();
    }
}
