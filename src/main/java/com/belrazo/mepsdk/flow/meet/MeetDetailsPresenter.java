/*
 * Drives the meet details screen for one meet held in the meet field. Once both the meet and the
 * view are present, showMeet draws members, recording and the restart flag. Each action delegates
 * to MeetInteractor or to an SDK request, then reports back through shared callbacks.
 * refreshOnDone redraws the header, and deletedOnDone shows a toast and closes the screen. The
 * presenter also listens on the EventBus for a copy-to target chosen elsewhere, registering when
 * the view attaches and unregistering in cleanup.
 */
package com.belrazo.mepsdk.flow.meet;

import com.belrazo.binder.common.base.BasePresenter;
import com.belrazo.binder.common.event.SubscribeEvent;
import com.belrazo.binder.core.SdkFactory;
import com.belrazo.binder.model.entity.BinderInfo;
import com.belrazo.binder.model.entity.DialIn;
import com.belrazo.binder.model.entity.FieldEntity;
import com.belrazo.binder.model.entity.File2;
import com.belrazo.binder.model.entity.MeetRecord;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.binder.model.interactor.MeetInteractor;
import com.belrazo.binder.model.interactor.SignatureFileLoader;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.google.ical.values.DateTimeValueImpl;
import com.google.ical.values.DateValueImpl;
import com.google.ical.values.RRule;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

/**
 * The presenter of the meet details screen: the meet's members and recording, the user's answer
 * (for a recurring meet with its scope: 10 this meeting, 20 this and following, 30 all), the
 * reminder, the share link and deletion.
 */
public class MeetDetailsPresenter extends BasePresenter<MeetDetailsView, UserBinder> {
    /**
     * Scope codes shared with the view. Any value other than 10 or 20 is handled like all in
     * answerRecurring.
     */
    static final int SCOPE_THIS = 10;
    static final int SCOPE_FOLLOWING = 20;
    static final int SCOPE_ALL = 30;

    private final MeetInteractor meetInteractor = new MeetInteractor();
    private UserBinder meet;

    @Override
    public void initialize(UserBinder data) {
        setMeet(data);
    }

    public void setMeet(UserBinder meet) {
        this.meet = meet;
        // The meet and the view can arrive in either order: whichever comes second triggers
        // showMeet.
        if (view != null) showMeet();
    }

    @Override
    public void attachView(MeetDetailsView view) {
        super.attachView(view);
        // Attaching again must not re-register, since EventBus throws when the same subscriber
        // registers twice.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        if (meet != null) showMeet();
    }

    private void showMeet() {
        view.setMembers(new BinderInfo(meet.getBoardId()).getMembers());
        MeetRecord record = meet.getMeetRecord();
        if (record != null) {
            FieldEntity recording = new FieldEntity();
            recording.setObjectId(record.getBinderId());
            recording.setId(record.getId());
            view.setRecordings(Collections.singletonList(recording), true);
        }
        // A restart is offered only when the meet has ended, the user is its host, and the
        // scheduled end time is still in the future.
        view.setRestartRequired(meet.isMeetEnded() && meet.getHost() != null && meet.getHost().isMyself()
                && System.currentTimeMillis() < meet.getScheduledEndTime());
    }

    /**
     * A generic factory, so one success and error shape serves calls with any result type.
     */
    private <T> Callback<T> refreshOnDone() {
        return new Callback<T>() {
            @Override
            public void onCompleted(T result) {
                if (view != null) view.refreshFirstItem();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (view != null) view.onShowError(errorMsg);
            }
        };
    }

    public void acceptMeet(UserBinder binder) {
        meetInteractor.acceptMeet(binder, refreshOnDone());
    }

    public void declineMeet(UserBinder binder) {
        meetInteractor.declineMeet(binder, refreshOnDone());
    }

    public void acceptRecurringMeet(UserBinder binder, int scope) {
        answerRecurring(binder, 20, scope);
    }

    public void declineRecurringMeet(UserBinder binder, int scope) {
        answerRecurring(binder, 30, scope);
    }

    /**
     * The rsvpStatus 20 means accept and anything else means decline. For this meeting only, the
     * occurrence calls are used. For this and following, the status goes to
     * updateRsvpStatusFollowing. Otherwise the whole meet is answered.
     */
    private void answerRecurring(UserBinder binder, int rsvpStatus, int scope) {
        if (scope == SCOPE_THIS) {
            if (rsvpStatus == 20) meetInteractor.acceptMeetOccurrence(binder, refreshOnDone());
            else meetInteractor.declineMeetOccurrence(binder, refreshOnDone());
        } else if (scope == SCOPE_FOLLOWING) {
            meetInteractor.updateRsvpStatusFollowing(binder, rsvpStatus, refreshOnDone());
        } else if (rsvpStatus == 20) {
            meetInteractor.acceptMeet(binder, refreshOnDone());
        } else {
            meetInteractor.declineMeet(binder, refreshOnDone());
        }
    }

    private Callback<UserBinder> deletedOnDone() {
        return new Callback<UserBinder>() {
            @Override
            public void onCompleted(UserBinder result) {
                if (view != null) {
                    view.showDeletedToast();
                    view.onFlowRemoved(); // the details of a deleted meet close
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (view != null) view.onShowError(errorMsg);
            }
        };
    }

    public void deleteMeet() {
        meetInteractor.deleteMeet(meet, deletedOnDone());
    }

    /** A series whose last meeting has passed goes whole. */
    public void deleteExpiredRecurringMeet() {
        deleteMeet();
    }

    /**
     * This meeting: its date joins the series' excluded dates (EXDATE). This and following: the
     * series ends (UNTIL) the day before this meeting. All: the meet is deleted.
     */
    public void deleteRecurringMeet(int scope) {
        if (scope == SCOPE_ALL) {
            deleteMeet();
            return;
        }
        // Fields are read in the meet's own zone, so the dates match the series' local time.
        String zone = meet.getMeetTimezone();
        // An empty or missing zone falls back to the device zone.
        Calendar start = Calendar.getInstance(zone == null || zone.isEmpty() ? TimeZone.getDefault() : TimeZone.getTimeZone(zone));
        start.setTimeInMillis(meet.getScheduledStartTime());
        String rrule = meet.getRrule();
        String exdate = meet.getExdate();
        if (scope == SCOPE_THIS) {
            // Calendar months are zero-based, hence +1. The excluded date keeps the meeting's
            // hour, minute and second in the meet's zone.
            String date = new DateTimeValueImpl(start.get(Calendar.YEAR), start.get(Calendar.MONTH) + 1,
                    start.get(Calendar.DAY_OF_MONTH), start.get(Calendar.HOUR_OF_DAY), start.get(Calendar.MINUTE),
                    start.get(Calendar.SECOND)).toString();
            // A new date is appended after a comma, or becomes the whole list when none existed.
            exdate = exdate == null || exdate.isEmpty() ? date : exdate + "," + date;
        } else {
            try {
                // Stripping any leading "RRULE:" and adding one back means the parser sees exactly
                // one prefix whether or not the stored rule had it.
                RRule rule = new RRule("RRULE:" + rrule.replaceFirst("^RRULE:", ""));
                // Subtracting a day lets Calendar roll over. Day 15 becomes day 14, and day 1
                // becomes the previous month's last day.
                start.add(Calendar.DAY_OF_MONTH, -1);
                rule.setUntil(new DateValueImpl(start.get(Calendar.YEAR), start.get(Calendar.MONTH) + 1, start.get(Calendar.DAY_OF_MONTH)));
                // A count of 0 drops COUNT, so UNTIL alone ends the series, since iCalendar does
                // not allow both.
                rule.setCount(0);
                // The prefix is removed again so the rule is stored in its original bare form.
                rrule = rule.toIcal().replaceFirst("^RRULE:", "");
            } catch (ParseException e) {
                if (view != null) view.onShowError(e.getMessage());
                return;
            }
        }
        // The series edit reports through deletedOnDone, so the user sees the same deleted toast
        // and the screen closes, as for a full delete.
        meetInteractor.updateMeet(meet, null, null, 0, 0, null, meet.getAgenda(), meet.getInnerBoard().hasAutoRecording(),
                rrule, exdate, false, false, meet.isHostVideoOn(), meet.isParticipantVideoOn(), null,
                meet.isMuteParticipantsUponEntry(), deletedOnDone());
    }

    public void updateReminderOffset(long offset) {
        meetInteractor.createMeetReminder(meet, offset, refreshOnDone());
    }

    /** The invite text needs the meet's link and the org's dial-in numbers. */
    public void fetchShareLink(String sessionKey) {
        // Without a meet URL there is nothing to share, so no request is sent.
        if (meet.getMeetUrl() == null || meet.getMeetUrl().isEmpty()) {
            if (view != null) view.onPublicLinkNotReady();
            return;
        }
        JsonRequest req = new JsonRequest("READ_ORG_TELEPHONY_DOMAIN");
        req.setRequestId(UUID.randomUUID().toString());
        SdkFactory.getClient().sendRequest(req, (response, id) -> {
            List<DialIn> dialIns = new ArrayList<>();
            // A failed request or an empty "telephone_conf" still shares the invite, just with no
            // dial-in numbers.
            JsonResponseData data = response.isSuccess() ? response.getData() : null;
            String conf = data == null ? null : data.getString("telephone_conf");
            try {
                JSONArray numbers = conf == null || conf.isEmpty() ? new JSONArray() : new JSONObject(conf).optJSONArray("numbers");
                for (int i = 0; numbers != null && i < numbers.length(); i++) {
                    DialIn dialIn = new DialIn();
                    dialIn.setDefault(numbers.getJSONObject(i).optBoolean("is_default"));
                    dialIn.setLocation(numbers.getJSONObject(i).optString("location"));
                    // A missing "number" throws, and the catch then clears every parsed entry. By
                    // contrast, "is_default" and "location" fall back to false and an empty
                    // string.
                    dialIn.setNumber(numbers.getJSONObject(i).getString("number"));
                    dialIns.add(dialIn);
                }
            } catch (org.json.JSONException e) {
                dialIns.clear();
            }
            if (view != null) view.shareMeetInvite(dialIns);
        });
    }

    /** The recording goes to the conversation that the meet was scheduled from. */
    public void forwardRecording(String recordId) {
        // The target is the conversation the meet was created from; without one, the copy fails at
        // once with code 400.
        String target = meet.getMeetOriginalBoardId();
        if (target == null || target.isEmpty()) {
            if (view != null) view.onForwardFailed(400, "the meet has no conversation");
            return;
        }
        copyRecording(recordId, target);
    }

    /** The conversation picked for the Copy to (action 107) of this meet's recording (the record_id in the arguments). */
    @Subscribe
    public void onSubscribeEvent(SubscribeEvent event) {
        // Events of other types, events without arguments, or those arriving before a meet with a
        // recording is set, are ignored.
        if (event.getType() != 107 || event.getArguments() == null || meet == null || meet.getMeetRecord() == null) return;
        String recordId = event.getArguments().getString("record_id");
        // Only a pick for this meet's own recording is acted on. The event's data is expected to
        // be the chosen UserBinder.
        if (meet.getMeetRecord().getId().equals(recordId)) copyRecording(recordId, ((UserBinder) event.getData()).getBoardId());
    }

    private void copyRecording(String recordId, String target) {
        if (view != null) view.showCopying();
        File2 recording = new File2();
        // The recording lives in the meet's inner board, so both the file and the loader are keyed
        // to that board, not to the target.
        recording.setObjectId(meet.getInnerBoardId());
        recording.setId(recordId);
        List<File2> files = new ArrayList<>();
        files.add(recording);
        SignatureFileLoader loader = new SignatureFileLoader();
        loader.init(new BinderInfo(meet.getInnerBoardId()), null, null);
        loader.copyFiles(files, target, null, null, false, false, new Callback<List<File2>>() {
            @Override
            public void onCompleted(List<File2> result) {
                // hideProgress runs on both outcomes before the view is told the result.
                hideProgress();
                if (view != null) view.onCopySuccess();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                hideProgress();
                if (view != null) view.onForwardFailed(errorCode, errorMsg);
            }
        });
    }

    @Override
    public void cleanup() {
        // The interactor is cleaned up and the EventBus subscription removed before the base
        // cleanup runs.
        meetInteractor.cleanup();
        EventBus.getDefault().unregister(this);
        super.cleanup();
    }
}
