package com.belrazo.mepsdk.widget;

import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.util.DisplayNames;
import com.belrazo.mepsdk.R;

/**
 * Fills an {@link MXCoverView} with the avatar of a user or a team: the user's initials or the
 * team's name, and the user's presence when asked for.
 */
public class CoverViewUtil {

    /** A team's avatar: its name's initials, with no presence. */
    public static void setTeamCover(MXCoverView view, Contact team) {
        view.bindSingle(new MXCoverView.Builder().setName(initials(team.getName())).build(), 0, 0, false);
    }

    /**
     * A user's avatar: the user's initials, with the presence indicator when showPresence is set
     * and the user has a presence status.
     */
    public static void setMemberCover(MXCoverView view, Member member, boolean showPresence) {
        int presence = showPresence && member.getPresenceStatus() != 0 ? presenceIndicator(member.getPresenceStatus()) : 0;
        view.bindSingle(new MXCoverView.Builder().setName(initials(DisplayNames.getName(member))).build(), presence, 0, false);
    }

    /** The dot of a presence status: 300 invisible, 400 busy (out of office), any other available. */
    private static int presenceIndicator(int status) {
        return status == 300 ? R.drawable.mep_presence_indicator_invisible
                : status == 400 ? R.drawable.mep_presence_indicator_busy : R.drawable.mep_presence_indicator;
    }

    /** The first letters of a name's first and last words, upper case: "Ann Lee" gives "AL". */
    private static String initials(String name) {
        String[] words = (name == null ? "" : name).trim().split("\\s+");
        StringBuilder sb = new StringBuilder();
        if (!words[0].isEmpty()) {
            sb.append(words[0].charAt(0));
            if (words.length > 1) {
                sb.append(words[words.length - 1].charAt(0));
            }
        }
        return sb.toString().toUpperCase();
    }

    /** A conversation's cover: its name's initials; nothing when there is no conversation. */
    public static void apply(MXCoverView view, UserBinder binder) {
        if (binder != null) {
            view.bindSingle(new MXCoverView.Builder().setName(initials(binder.getName())).build(), 0, 0, false);
        }
    }

    /** The avatar of the system user (the app's own messages): a plain placeholder. */
    public static void setSystemAvatar(MXCoverView view, boolean showPresence) {
        view.bindSingle(new MXCoverView.Builder().setResId(R.drawable.ic_mep_avatar_placeholder2).build(), 0, 0, false);
    }

    /**
     * A contact's avatar: the initials, with the presence last heard for the user unless the user
     * is shown as pending.
     */
    public static void bindUser(MXCoverView view, com.belrazo.binder.model.entity.Assignee user, boolean pending) {
        int presence = !pending && user.getHeardPresence() != 0 ? presenceIndicator(user.getHeardPresence()) : 0;
        view.bindSingle(new MXCoverView.Builder().setName(initials(DisplayNames.getName(user))).build(), presence, 0, false);
    }

    public static void bindTeam(MXCoverView view, Contact team) {
        setTeamCover(view, team);
    }
}
