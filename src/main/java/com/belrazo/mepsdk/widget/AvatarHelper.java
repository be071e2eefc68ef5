package com.belrazo.mepsdk.widget;

import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.GroupEntity;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.UserEntity;
import com.belrazo.mepsdk.R;

/**
 * Avatars of picked people and groups, through {@link CoverViewUtil}.
 */
public class AvatarHelper {

    /** A person's avatar, with the presence indicator when showPresence is set. */
    public static void setUserAvatar(MXCoverView view, UserEntity user, boolean showPresence) {
        if (user instanceof Member) {
            CoverViewUtil.setMemberCover(view, (Member) user, showPresence);
        } else {
            view.bindSingle(new MXCoverView.Builder().setName(user.getName()).build(), 0, 0, false);
        }
    }

    /** The placeholder avatar of a typed email or phone number. */
    public static void setDefaultAvatar(MXCoverView view, String name) {
        view.bindSingle(new MXCoverView.Builder().setResId(R.drawable.ic_mep_avatar_placeholder2).build(), 0, 0, false);
    }

    public static void setGroupAvatar(MXCoverView view, GroupEntity group) {
        if (group instanceof Contact) {
            CoverViewUtil.setTeamCover(view, (Contact) group);
        } else {
            view.bindSingle(new MXCoverView.Builder().setName(group.getName()).build(), 0, 0, false);
        }
    }
}
