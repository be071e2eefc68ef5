package com.belrazo.binder.ui.vo;

import java.util.Date;
import java.util.TimeZone;

/**
 * A meet as the schedule and edit screens change it before saving: topic, agenda, start and end,
 * time zone, repeat rule (RRULE text, with the excluded dates), reminders and the meet options.
 * The start is read as getStartDate or getStartTime, the zone as getTimezone or getTimeZoneId, the
 * rule as getRrule (set by setRrule or setRecurrence), the reminder as getReminderInterval or
 * getRemindMeOffset, auto recording as isAutoRecord or isCallEnabled: each pair is one value.
 */
public class MeetInfo {
    private String topic;
    private String agenda;
    private Date startDate;
    private Date endDate;
    private String timeZoneId;
    private String rrule;
    private String originalRrule;
    private String exdate;
    private boolean existingMeet;
    private long reminderInterval;
    private boolean hostVideoOn;
    private boolean participantVideoOn;
    private boolean muteParticipants;
    private boolean autoRecord;
    private boolean addToCalendar;
    private boolean ucMeet;

    public String getTopic() { return topic; }
    public void setTopic(String topic) { this.topic = topic; }

    public String getAgenda() { return agenda; }
    public void setAgenda(String agenda) { this.agenda = agenda; }

    public Date getStartDate() { return startDate; }
    public void setStartDate(Date startDate) { this.startDate = startDate; }
    public Date getStartTime() { return startDate; }
    public void setStartTime(Date startTime) { this.startDate = startTime; }

    public Date getEndDate() { return endDate; }
    public void setEndDate(Date endDate) { this.endDate = endDate; }
    public Date getEndTime() { return endDate; }
    public void setEndTime(Date endTime) { this.endDate = endTime; }

    public String getTimezone() { return timeZoneId; }
    public void setTimezone(String timezone) { this.timeZoneId = timezone; }
    public String getTimeZoneId() { return timeZoneId; }
    public void setTimeZoneId(String timeZoneId) { this.timeZoneId = timeZoneId; }

    /** The zone's long name in the device's language, e.g. "Central European Standard Time". */
    public String getTimeZoneName() {
        return timeZoneId == null ? null : TimeZone.getTimeZone(timeZoneId).getDisplayName();
    }

    public String getRrule() { return rrule; }
    public void setRrule(String rrule) { this.rrule = rrule; }
    public void setRecurrence(String rrule) { this.rrule = rrule; }

    /** The rule that the meet had when it was loaded (see setExistingMeet). */
    public String getOriginalRrule() { return originalRrule; }

    public void setExdate(String exdate) { this.exdate = exdate; }
    public String getExdate() { return exdate; }

    /** Marks this as a saved meet being edited; its rule at this point is the original rule. */
    public void setExistingMeet(boolean existingMeet) {
        this.existingMeet = existingMeet;
        if (existingMeet) {
            originalRrule = rrule;
        }
    }
    public boolean isExistingMeet() { return existingMeet; }

    public long getReminderInterval() { return reminderInterval; }
    public void setReminderInterval(long reminderInterval) { this.reminderInterval = reminderInterval; }

    public long getRemindMeOffset() { return reminderInterval; }
    public void setRemindMeOffset(long remindMeOffset) { this.reminderInterval = remindMeOffset; }

    public boolean isCallEnabled() { return autoRecord; }
    public void setCallEnabled(boolean callEnabled) { this.autoRecord = callEnabled; }

    public boolean isHostVideoOn() { return hostVideoOn; }
    public void setHostVideoOn(boolean hostVideoOn) { this.hostVideoOn = hostVideoOn; }

    public boolean isParticipantVideoOn() { return participantVideoOn; }
    public void setParticipantVideoOn(boolean participantVideoOn) { this.participantVideoOn = participantVideoOn; }

    public boolean isMuteParticipants() { return muteParticipants; }
    public void setMuteParticipants(boolean muteParticipants) { this.muteParticipants = muteParticipants; }
    public void setMuteParticipantsOn(boolean muteParticipants) { this.muteParticipants = muteParticipants; }

    public boolean isAutoRecord() { return autoRecord; }
    public void setAutoRecord(boolean autoRecord) { this.autoRecord = autoRecord; }

    public boolean isAddToCalendar() { return addToCalendar; }
    public void setAddToCalendar(boolean addToCalendar) { this.addToCalendar = addToCalendar; }

    public boolean isUCMeet() { return ucMeet; }
}
