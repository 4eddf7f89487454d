/*
 * Switches the editor into single-segment editing, resetting the timeline, stopping playback and
 * dropping any pending segment before the player is reconfigured.
 */
package com.dorderio.dynamic

import com.dorderio.app.model.ElementAction
import com.dorderio.app.model.ElementActionType
import com.dorderio.app.model.VideoPart
import com.google.android.exoplayer2.PlaybackParameters

/**
 * Loads the given segment into the player, applies its volume and speed and prepares playback.
 */
internal suspend fun VideoEditorActivity.resumeSegmentPlayback(currentSegment: VideoPart, item: ElementAction) {
    timelineOf().reset()
    stopPlayback()
    pendingSegment = null

    playerView.controllerHideOnTouch = false
    // A negative timeout keeps the controller visible, and touches no longer hide it while
    // editing.
    playerView.controllerShowTimeoutMs = -1
    isSegmentEditing = true
    exoPlayer?.setMediaSource(
        createMediaSource(
            currentSegment,
            shouldCrop = true
        )
    )
    activePlayer()?.setVolume(currentSegment.volume)
    // Trim previews run at normal speed; other actions use the segment speed, so 2.0 plays twice
    // as fast.
    exoPlayer?.setPlaybackParameters(
        if (item.type == ElementActionType.Trim)
            PlaybackParameters.DEFAULT
        else
            PlaybackParameters(currentSegment.speed)
    )
    exoPlayer?.prepare()
}
