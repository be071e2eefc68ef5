/*
 * Wraps a UserBinder and exposes its meet fields as lazy properties. Each property is read from
 * the binder on first access and then cached for the life of the wrapper, so later changes to the
 * binder are not seen. Derived values such as isThresholdReached, reminderTime and isInvited are
 * built from these cached values rather than from the binder directly. The only mutable state is
 * stage, which callers set and read through setState and getState. Instances come from the
 * constructor or the static create factory.
 */
package com.belrazo.mepsdk.meet

import com.belrazo.binder.model.entity.UserBinder
import com.belrazo.binder.ui.util.DisplayNames
import com.belrazo.binder.ui.util.PermissionUtil

class MeetWrapper(userBinder: UserBinder) : MeetBase(userBinder) {

    /**
     * Feeds both reminderTime and hasReminder, and is read once from reminderInterval.
     */
    private val elapsed: Long by lazy {
        userBinder.reminderInterval
    }

    val createdTime: Long by lazy {
        userBinder.createdTime
    }

    val participants: Long by lazy {
        userBinder.participantCount
    }

    val hostName: String by lazy {
        // Falls back to an empty string when the binder has no host, so callers never get null.
        userBinder.host?.let { DisplayNames.getDisplayName(it) } ?: ""
    }

    // 30 is what MeetInteractor.declineMeet sends (acceptMeet sends 20).
    val isDeclined: Boolean by lazy {
        status == 30
    }

    // A paused meet compares against the earlier of timeout and end time when an end time is set.
    val isThresholdReached: Boolean by lazy {
        // Needs at least one participant, then picks a comparison by start state. For a started
        // meet with startTime 8, scheduledStartTime 4 and 5 participants, it compares 5 >= min(8,
        // 4), which gives true.
        participants > 0 && if (isStarted) {
            if (scheduledStartTime > 0) {
                participants >= Math.min(startTime, scheduledStartTime)
            } else {
                // This comparison is strict, unlike the other two branches, so participants equal
                // to startTime give false.
                participants > startTime
            }
        } else {
            // A meet that has not started and has no scheduled start time always gives false.
            scheduledStartTime > 0 && participants >= scheduledStartTime
        }
    }

    val isEnded: Boolean by lazy {
        userBinder.isMeetEnded
    }

    val isAudioOnly: Boolean by lazy {
        // The value comes from isHostJoined.
        userBinder.isHostJoined
    }

    val isVideoEnabled: Boolean by lazy {
        // The value comes from isOwner, and isInvited relies on it as its owner check.
        userBinder.isOwner
    }

    val isRecurring: Boolean by lazy {
        userBinder.isRecurringMeet
    }

    val isStarted: Boolean by lazy {
        userBinder.isMeetStarted
    }

    val duration: Long by lazy {
        userBinder.duration
    }

    val reminderTime: Long by lazy {
        // Can go negative when elapsed exceeds scheduledStartTime. For example, 100 and elapsed 30
        // give 70.
        scheduledStartTime - elapsed
    }

    val status: Int by lazy {
        userBinder.rsvpStatus
    }

    val scheduledEndTime: Long by lazy {
        userBinder.scheduledEndTime
    }

    val scheduledStartTime: Long by lazy {
        userBinder.scheduledStartTime
    }

    /**
     * Holds the binder status, which is separate from status above; that one holds the RSVP
     * status.
     */
    private val boardState: Int by lazy {
        userBinder.status
    }

    val sessionKey: String by lazy {
        userBinder.meetSessionKey
    }

    val startTime: Long by lazy {
        userBinder.meetStartTime
    }

    /**
     * Starts at 1 until setState changes it.
     */
    private var stage = 1; // init stage.

    fun setState(stage: Int) {
        this.stage = stage
    }

    fun getState(): Int {
        return stage
    }

    fun isInvited(): Boolean {
        // True only for board state 10, a non-owner binder and an RSVP status of 0. Any nonzero
        // RSVP, such as the 30 of a decline, makes it false.
        return boardState == 10 && !isVideoEnabled && status == 0
    }

    fun hasDuration(): Boolean {
        return duration > 0
    }

    fun hasReminder(): Boolean {
        // Zero counts as having a reminder; only a negative interval reports none.
        return elapsed >= 0
    }

    val isViewed: Boolean by lazy {
        userBinder.accessedTime > 0
    }

    val sequence: Long by lazy {
        userBinder.feedSequence
    }

    val isDismissed: Boolean by lazy {
        userBinder.dismissedTime > 0
    }

    val isInProgress: Boolean by lazy {
        PermissionUtil.isInProgress(userBinder)
    }

    /**
     * Always selectable, overriding MeetBase.
     */
    override fun isSelectable(): Boolean {
        return true
    }

    override fun toString(): String {
        // getName() comes from MeetBase.
        return "MeetWrapper[id=" + userBinder.id +
                ", name=" + getName() +
                "]"
    }

    companion object {
        /**
         * Lets Java callers use MeetWrapper.create without the Companion qualifier.
         */
        @JvmStatic
        fun create(userBinder: UserBinder): MeetWrapper {
            return MeetWrapper(userBinder)
        }
    }

}
