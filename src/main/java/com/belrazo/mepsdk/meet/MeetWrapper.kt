package com.belrazo.mepsdk.meet

import com.belrazo.binder.model.entity.UserBinder
import com.belrazo.binder.ui.util.DisplayNames

/**
 * Each value below is read from userBinder once, on first access, and then cached, so later
 * changes to userBinder are not reflected.
 */
class MeetWrapper(userBinder: UserBinder) : MeetBase(userBinder) {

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
        userBinder.host?.let { DisplayNames.getDisplayName(it) } ?: ""
    }

    val isFull: Boolean by lazy {
        status == 20
    }

    // A paused meet compares against the earlier of timeout and end time when an end time is set.
    val isThresholdReached: Boolean by lazy {
        // No participants always gives false. For example, with participants 5, paused, timeout 10
        // and endTime 4, the limit is min(10, 4) = 4, so the result is true. Without an end time,
        // the check is strict, so 10 against timeout 10 is false.
        participants > 0 && if (isPaused) {
            if (endTime > 0) {
                participants >= Math.min(timeout, endTime)
            } else {
                participants > timeout
            }
        } else {
            endTime > 0 && participants >= endTime
        }
    }

    val isLive: Boolean by lazy {
        userBinder.isMeetEnded
    }

    val isAudioOnly: Boolean by lazy {
        userBinder.isHostJoined
    }

    val isVideoEnabled: Boolean by lazy {
        userBinder.isOwner
    }

    val isGuest: Boolean by lazy {
        userBinder.isRecurringMeet
    }

    val isPaused: Boolean by lazy {
        userBinder.isMeetStarted
    }

    val duration: Long by lazy {
        userBinder.duration
    }

    val remaining: Long by lazy {
        // Can go negative when elapsed exceeds endTime. For example, endTime 100 and elapsed 30
        // give 70.
        endTime - elapsed
    }

    val status: Int by lazy {
        userBinder.rsvpStatus
    }

    val startTime: Long by lazy {
        userBinder.scheduledEndTime
    }

    val endTime: Long by lazy {
        userBinder.scheduledStartTime
    }

    private val state: Int by lazy {
        userBinder.status
    }

    val sessionKey: String by lazy {
        userBinder.meetSessionKey
    }

    val timeout: Long by lazy {
        userBinder.meetStartTime
    }

    /**
     * Starts at 1 until setStage changes it.
     */
    private var stage = 1; // init stage.

    fun setStage(stage: Int) {
        this.stage = stage
    }

    fun getStage(): Int {
        return stage
    }

    fun isReady(): Boolean {
        return state == 10 && !isVideoEnabled && status == 0
    }

    fun hasDuration(): Boolean {
        return duration > 0
    }

    fun hasElapsed(): Boolean {
        // True at zero as well, so only negative values count as not elapsed.
        return elapsed >= 0
    }

    override fun isSelectable(): Boolean {
        return true
    }

    override fun toString(): String {
        return "MeetWrapper[id=" + userBinder.id +
                ", name=" + getName() +
                "]"
    }

    companion object {
        @JvmStatic
        fun create(userBinder: UserBinder): MeetWrapper {
            return MeetWrapper(userBinder)
        }
    }

}
