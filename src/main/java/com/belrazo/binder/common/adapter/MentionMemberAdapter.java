package com.belrazo.binder.common.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.belrazo.binder.model.entity.Actor;
import com.belrazo.binder.model.entity.UserBinder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The members of a binder that can be mentioned (@name) while typing; it lists those whose name
 * starts with the text typed after the @.
 */
public class MentionMemberAdapter extends ArrayAdapter<Actor> {
    private final List<Actor> members = new ArrayList<>();
    private UserBinder userBinder;

    public MentionMemberAdapter(Context context, List<Actor> members) {
        super(context, android.R.layout.simple_dropdown_item_1line, new ArrayList<Actor>());
        addMembers(members);
    }

    public void setUserBinder(UserBinder userBinder) {
        this.userBinder = userBinder;
    }

    /** Every member that can be mentioned, whatever the filter shows. */
    public List<Actor> getMembers() {
        return members;
    }

    public void addMembers(Collection<? extends Actor> more) {
        members.addAll(more);
        filter("");
    }

    public void filter(String text) {
        clear();
        for (Actor member : members) {
            String name = member.getName();
            if (text.isEmpty() || (name != null && name.toLowerCase().startsWith(text.toLowerCase()))) add(member);
        }
        notifyDataSetChanged();
    }
}
