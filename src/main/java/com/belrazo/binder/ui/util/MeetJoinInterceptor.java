package com.belrazo.binder.ui.util;

import android.content.Context;

import com.belrazo.binder.model.entity.UserBinder;

/**
 * A hook that may take over a guest's join of a meet (the pre-join form's Join): an app that
 * embeds the meet sets one; with none set, the form joins through its presenter.
 */
public final class MeetJoinInterceptor {
    public interface Handler {
        /** True when the handler took the join over. */
        boolean onJoin(UserBinder meet, Context context, String email, String name, String password, String sessionCode);
    }

    private static Handler handler;

    private MeetJoinInterceptor() {
    }

    public static void setHandler(Handler h) {
        handler = h;
    }

    public static boolean intercept(UserBinder meet, Context context, String email, String name, String password, String sessionCode) {
        return handler != null && handler.onJoin(meet, context, email, name, password, sessionCode);
    }
}
