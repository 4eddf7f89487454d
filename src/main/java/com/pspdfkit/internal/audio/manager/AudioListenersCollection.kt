/*
 * Keeps two separate listener registries, one for audio playback mode and one for audio recording
 * mode, and fans mode events out to them. Add and remove calls change a registry straight away on
 * the caller's thread. Each notify call does not call listeners itself. It launches a coroutine on
 * the main dispatcher, which then walks the matching registry and invokes one callback per
 * listener.
 */
package com.pspdfkit.internal.audio.manager

import com.pspdfkit.internal.utilities.ListenerCollection
import com.pspdfkit.ui.audio.AudioModeListeners
import com.pspdfkit.ui.audio.AudioPlaybackController
import com.pspdfkit.ui.audio.AudioRecordingController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class AudioListenersCollection :
    AudioEventDispatcher {

    /**
     * Only the playback notify methods iterate this collection, so playback listeners never
     * receive recording events.
     */
    private val audioPlaybackModeChangeListeners =
        ListenerCollection<AudioModeListeners.AudioPlaybackModeChangeListener>()

    private val audioRecordingModeChangeListener =
        ListenerCollection<AudioModeListeners.AudioRecordingModeChangeListener>()

    override fun addAudioPlaybackModeChangeListener(listener: AudioModeListeners.AudioPlaybackModeChangeListener) {
        audioPlaybackModeChangeListeners.add(listener)
    }

    override fun addAudioRecordingModeChangeListener(listener: AudioModeListeners.AudioRecordingModeChangeListener) {
        audioRecordingModeChangeListener.add(listener)
    }

    /**
     * Returns before any listener runs, because the loop is queued as a new coroutine in a fresh
     * scope on the main thread. The registry is read when that coroutine runs, not at this call,
     * so add or remove calls made in between affect who is notified. The scope is not stored, so
     * this class cannot cancel a queued delivery.
     */
    override fun notifyAudioPlaybackModeChanged(controller: AudioPlaybackController) {
        CoroutineScope(Dispatchers.Main).launch {
            audioPlaybackModeChangeListeners.forEach {
                it.onChangeAudioPlaybackMode(controller)
            }
        }
    }

    override fun notifyAudioPlaybackModeEntered(controller: AudioPlaybackController) {
        CoroutineScope(Dispatchers.Main).launch {
            audioPlaybackModeChangeListeners.forEach {
                it.onEnterAudioPlaybackMode(controller)
            }
        }
    }

    override fun notifyAudioPlaybackModeExited(controller: AudioPlaybackController) {
        CoroutineScope(Dispatchers.Main).launch {
            audioPlaybackModeChangeListeners.forEach {
                it.onExitAudioPlaybackMode(controller)
            }
        }
    }

    /**
     * Mirrors the playback methods, but against the recording registry, with callbacks again run
     * on the main thread.
     */
    override fun notifyAudioRecordingModeChanged(controller: AudioRecordingController) {
        CoroutineScope(Dispatchers.Main).launch {
            audioRecordingModeChangeListener.forEach {
                it.onChangeAudioRecordingMode(controller)
            }
        }
    }

    override fun notifyAudioRecordingModeEntered(controller: AudioRecordingController) {
        CoroutineScope(Dispatchers.Main).launch {
            audioRecordingModeChangeListener.forEach {
                it.onEnterAudioRecordingMode(controller)
            }
        }
    }

    override fun notifyAudioRecordingModeExited(controller: AudioRecordingController) {
        CoroutineScope(Dispatchers.Main).launch {
            audioRecordingModeChangeListener.forEach {
                it.onExitAudioRecordingMode(controller)
            }
        }
    }

    /**
     * Has no effect on a delivery already running.
     */
    override fun removeAudioPlaybackModeChangeListener(listener: AudioModeListeners.AudioPlaybackModeChangeListener) {
        audioPlaybackModeChangeListeners.remove(listener)
    }

    override fun removeAudioRecordingModeChangeListener(listener: AudioModeListeners.AudioRecordingModeChangeListener) {
        audioRecordingModeChangeListener.remove(listener)
    }
}
