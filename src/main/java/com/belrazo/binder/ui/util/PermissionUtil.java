package com.belrazo.binder.ui.util;

import com.belrazo.binder.model.entity.UserBinder;

/**
 * What the signed-in user may do in a binder.
 */
public class PermissionUtil {

    /** Whether the user may change the binder's to-dos: a binder of the user's that is active. */
    public static boolean isNull(UserBinder userBinder) {
        return userBinder != null && !userBinder.isInactive();
    }

    /** Whether the signed-in user may add and change things in the binder: a member, not a viewer. */
    public static boolean canWrite(com.belrazo.binder.model.entity.BinderInfo binder) {
        com.belrazo.binder.model.entity.Member me = com.belrazo.binder.model.interactor.SessionManager.getInstance().getCurrentUser();
        if (binder == null || me == null) return false;
        for (com.belrazo.binder.model.entity.Actor member : binder.getMembers()) {
            if (me.getObjectId().equals(member.getUserId())) return !member.isViewer();
        }
        return false;
    }

    /** Whether the binder is a social (WeChat, WhatsApp ...) conversation. */
    public static boolean isSocialBinder(UserBinder binder) {
        return binder.getSocialType() != 0;
    }

    /** The state of a social binder's link to its social account; 0 while it is connected. */
    public static int getSocialStatus(UserBinder binder) {
        return binder.getInt("social_status");
    }

    /** The binder's name, or "" when it has none. */
    public static String getBinderTitle(com.belrazo.binder.model.entity.BinderInfo binder) {
        String name = binder == null ? null : binder.getString("name");
        return name == null ? "" : name;
    }

    /** Whether the binder lets guests in and holds any. */
    public static boolean hasGuests(com.belrazo.binder.model.entity.BinderInfo binder) {
        return binder != null && !binder.getGuests().isEmpty();
    }

    /** Whether the binder was made inactive. */
    public static boolean isInactive(UserBinder userBinder) {
        return userBinder != null && userBinder.isInactive();
    }

    /** Whether the binder is restricted: no one may change its members. */
    public static boolean isRestricted(com.belrazo.binder.model.entity.BinderInfo binder) {
        return binder != null && binder.getBoolean("is_restricted");
    }

    /** Whether the binder's owner has an owner delegate, who hears of members removed. */
    public static boolean isOwnerDelegateEnabled(com.belrazo.binder.model.entity.BinderInfo binder) {
        return binder != null && binder.getBoolean("has_owner_delegate");
    }

    /** The binder's name as the user sees it. */
    public static String getBinderName(UserBinder userBinder) {
        return userBinder == null || userBinder.getName() == null ? "" : userBinder.getName();
    }

    /** A permission that holds for the user's own items only. */
    public static final int PERMISSION_OWN = 1;
    /** A permission that holds for everyone's items. */
    public static final int PERMISSION_ANY = 2;

    /** The binder's owner may edit any item; everyone else (and with no binder) only their own. */
    public static int getEditPermission(com.belrazo.binder.model.entity.BinderInfo binder) {
        com.belrazo.binder.model.entity.Actor owner = binder == null ? null : binder.getOwner();
        String me = com.belrazo.binder.ui.app.AppContext.getCurrentUserId();
        return owner != null && me != null && me.equals(owner.getUserId()) ? PERMISSION_ANY : PERMISSION_OWN;
    }

    public static int getDeletePermission(com.belrazo.binder.model.entity.BinderInfo binder) {
        return getEditPermission(binder);
    }

    /** A recurring meet whose last occurrence has begun: none is left to come. */
    public static boolean isRecurringMeetExpired(UserBinder meet) {
        return !com.belrazo.binder.ui.meet.MeetUtils.hasOccurrenceAfter(meet, System.currentTimeMillis());
    }

    /**
     * A repeat rule in words: "Every 2 weeks on Monday, Wednesday", "Every month on the second
     * Tuesday"; the ordinal is left out where the rule repeats on every such day.
     */
    public static String getRepeatText(com.belrazo.binder.ui.vo.RepeatEntity repeat) {
        android.content.res.Resources res = com.belrazo.binder.ui.app.AppContext.getContext().getResources();
        int n = repeat.getInterval();
        int plural;
        switch (repeat.getFreqType()) {
            case com.belrazo.binder.ui.vo.RepeatEntity.FREQ_DAILY: plural = com.belrazo.mepsdk.R.plurals.repeat_every_x_days; break;
            case com.belrazo.binder.ui.vo.RepeatEntity.FREQ_WEEKLY: plural = com.belrazo.mepsdk.R.plurals.repeat_every_x_weeks; break;
            case com.belrazo.binder.ui.vo.RepeatEntity.FREQ_MONTHLY: plural = com.belrazo.mepsdk.R.plurals.repeat_every_x_months; break;
            default: plural = com.belrazo.mepsdk.R.plurals.repeat_every_x_years; break;
        }
        String text = res.getQuantityString(plural, n, n);
        if (repeat.getByDays().isEmpty()) {
            return text;
        }
        String[] names = new java.text.DateFormatSymbols().getWeekdays();
        String[] ordinals = res.getStringArray(com.belrazo.mepsdk.R.array.repeat_ordinals);
        StringBuilder days = new StringBuilder();
        for (int[] day : repeat.getByDays()) {
            if (days.length() > 0) days.append(", ");
            int num = day[1];
            if (num != 0 && num >= -1 && num < ordinals.length) {
                days.append("the ").append(ordinals[num < 0 ? 0 : num]).append(' ');
            }
            days.append(names[day[0]]);
        }
        return res.getString(com.belrazo.mepsdk.R.string.repeat_x_on_x, text, days);
    }

    /** Whether the signed-in user may manage the meet's invitees: the meet's owner. */
    public static boolean canManageMeet(UserBinder meet) {
        return meet != null && meet.isOwner();
    }

    /** RSVP status of an accepted / declined invitation, as MeetInteractor answers them. */
    private static final int RSVP_ACCEPTED = 20;
    private static final int RSVP_DECLINED = 30;

    /** The meet's day, on the date badge of its details: when it started, or its scheduled start. */
    public static long getCreatedTime(UserBinder meet) {
        return getStartTime(meet);
    }

    /** When the meet started, or its scheduled start while it hasn't started. */
    public static long getStartTime(UserBinder meet) {
        return meet.getMeetStartTime() > 0 ? meet.getMeetStartTime() : meet.getScheduledStartTime();
    }

    /** When the meet ended, or its scheduled end while it hasn't ended. */
    public static long getEndTime(UserBinder meet) {
        return meet.getMeetEndTime() > 0 ? meet.getMeetEndTime() : meet.getScheduledEndTime();
    }

    public static boolean isEnded(UserBinder meet) {
        return meet.isMeetEnded();
    }

    /** Started and not yet ended. */
    public static boolean isInProgress(UserBinder meet) {
        return meet.getMeetStartTime() > 0 && !meet.isMeetEnded();
    }

    /** In progress, hosted by the user when hostOnly, and not declined unless ignoreDeclined. */
    public static boolean canJoin(UserBinder meet, boolean hostOnly, boolean ignoreDeclined) {
        return isInProgress(meet) && (!hostOnly || meet.isHost())
                && (ignoreDeclined || meet.getRsvpStatus() != RSVP_DECLINED);
    }

    /** Only the host starts a meet that is neither running nor over. */
    public static boolean canStart(UserBinder meet) {
        return meet.isHost() && !isInProgress(meet) && !isEnded(meet);
    }

    /** An invitee who hasn't accepted may accept until the meet is over. */
    public static boolean canAccept(UserBinder meet) {
        return !meet.isHost() && !isEnded(meet) && meet.getEffectiveRsvpStatus(true) != RSVP_ACCEPTED;
    }

    /** Whether the user hosts the meet: its host, or the one scheduling a new meet (no id yet). */
    public static boolean isHost(UserBinder meet) {
        return meet.getId() == null || meet.isHost();
    }

    public static boolean canEdit(UserBinder meet) {
        return meet.isHost() && !isInProgress(meet) && !isEnded(meet);
    }

    public static boolean canDelete(UserBinder meet) {
        return meet.isHost() && !isInProgress(meet);
    }

    /** Whether the meet was set to keep no recording. */
    public static boolean isRecordingDisabled(UserBinder meet) {
        return meet.getBoolean("is_recording_disabled");
    }

    /** Whether the user may invite people to the meet: its host, before it ends. */
    public static boolean canInvite(UserBinder meet) {
        return meet.isHost() && !isEnded(meet);
    }

    /** Whether the signed-in user manages the binder: its owner or one of its managers. */
    public static boolean canManage(com.belrazo.binder.model.entity.BinderInfo binder) {
        com.belrazo.binder.model.entity.Member me = com.belrazo.binder.model.interactor.SessionManager.getInstance().getCurrentUser();
        if (binder == null || me == null) return false;
        for (com.belrazo.binder.model.entity.Actor member : binder.getMembers()) {
            if (me.getObjectId().equals(member.getUserId())) return member.isManager();
        }
        return false;
    }

    /** Whether any of the contacts is one of the binder's members. */
    public static boolean containsAny(java.util.List<? extends com.belrazo.binder.model.entity.Assignee> members,
                                      java.util.List<com.belrazo.binder.ui.vo.ContactInfo> contacts) {
        if (members == null || contacts == null) {
            return false;
        }
        for (com.belrazo.binder.ui.vo.ContactInfo contact : contacts) {
            for (com.belrazo.binder.model.entity.Assignee member : members) {
                if (contact.getUserId() != null && contact.getUserId().equals(member.getUserId())) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A meet that the user declined is left out of the meet list. */
    public static boolean isMeetHidden(UserBinder meet) {
        return meet.getRsvpStatus() == RSVP_DECLINED;
    }

    /** A meet id as people read it aloud: its digits in groups of three ("300 100 200"). */
    public static String formatMeetId(String meetId) {
        if (meetId == null) {
            return "";
        }
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < meetId.length(); i++) {
            if (i > 0 && (meetId.length() - i) % 3 == 0) {
                out.append(' ');
            }
            out.append(meetId.charAt(i));
        }
        return out.toString();
    }
}
