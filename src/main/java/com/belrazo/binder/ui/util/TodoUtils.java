/*
 * Finds which members a to-do's text mentions by @name, and fills or resets the filter of a
 * mention list adapter.
 */
package com.belrazo.binder.ui.util;

import com.belrazo.binder.common.adapter.MentionMemberAdapter;
import com.belrazo.binder.model.entity.Actor;

import java.util.ArrayList;
import java.util.List;

/**
 * Mentions in a to-do's title.
 */
public class TodoUtils {

    /** The user ids of the members whose @name the text holds. */
    public static List<String> getMentionedUserIds(String text, List<Actor> members) {
        List<String> ids = new ArrayList<>();
        for (Actor member : members) {
            String name = member.getName();
            // This is a plain substring check, so "@Anna" also counts a member named Ann. Each
            // user id is added once, in the members' order, and text must not be null.
            if (name != null && text.contains("@" + name) && !ids.contains(member.getUserId())) ids.add(member.getUserId());
        }
        return ids;
    }

    /** Shows every member again. */
    public static void resetFilter(MentionMemberAdapter adapter) {
        adapter.filter("");
    }

    public static void addTeams(MentionMemberAdapter adapter, List<? extends Actor> teams) {
        adapter.addMembers(teams);
    }

    public static void addMembers(MentionMemberAdapter adapter, List<? extends Actor> members) {
        adapter.addMembers(members);
    }
}
