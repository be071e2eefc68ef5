package com.belrazo.binder.config;

/**
 * Told when a meet runs into a limit of the org's plan.
 */
public interface MeetingLimitListener {
    void onInviteLimitReached(long invited, long max);

    void onLimitsCleared();

    void onMeetLimitReached(long invited);

    void onLimitsReset();

    void onUserDurationLimitReached(String userId, long maxDuration);

    void onUserInviteLimitReached(String userId, long invited, long max);

    void onUserMeetLimitReached(String userId, long maxDuration);

    void onJoinLimitReached(String userName, long max);

    void onScheduleDurationLimitReached(long max);
}
