package com.belrazo.binder.ui.util;

import com.belrazo.binder.model.entity.Actor;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Message2;
import com.belrazo.binder.ui.app.AppContext;

/** What the signed-in user may do with a feed item (a reply). */
public class FeedPermissionUtils {

    /** The permission holds for any item (PermissionUtil.PERMISSION_ANY) or for the user's own. */
    public static boolean hasPermission(Feed feed, int permission) {
        if (feed == null) return false;
        if (permission == PermissionUtil.PERMISSION_ANY) return true;
        Actor actor = feed.getActor2();
        String me = AppContext.getCurrentUserId();
        return permission == PermissionUtil.PERMISSION_OWN && actor != null && me != null && me.equals(actor.getUserId());
    }

    /** A reply's text can be edited while the reply is there. */
    public static boolean canEdit(Feed feed) {
        Message2 comment = feed == null ? null : feed.getBoardComment();
        return comment != null && !comment.isDeleted();
    }

    public static boolean canDelete(Feed feed) {
        return canEdit(feed);
    }
}
