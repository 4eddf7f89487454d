/*
 * Builds sound annotation configurations that support only the note property, plus two audio
 * recording settings written straight into the property map. It takes no Context, and build wraps
 * the map without any preparation step.
 */
package com.pspdfkit.internal.annotations.configuration

import androidx.annotation.IntRange
import com.pspdfkit.annotations.configuration.AnnotationProperty
import com.pspdfkit.annotations.configuration.SoundAnnotationConfiguration

internal class SoundAnnotationConfigurationBuilder :
    AnnotationConfigurationBuilder<SoundAnnotationConfiguration.Builder>(AnnotationProperty.ANNOTATION_NOTE),
    SoundAnnotationConfiguration.Builder {
    override fun setAudioRecordingSampleRate(@IntRange(from = 8000) sampleRate: Int): SoundAnnotationConfiguration.Builder {
        properties.put(AnnotationConfigurationKey.AUDIO_RECORDING_SAMPLE_RATE, sampleRate)
        return this
    }

    override fun setAudioRecordingTimeLimit(@IntRange(from = 1) recordingTimeLimitMs: Int): SoundAnnotationConfiguration.Builder {
        properties.put(AnnotationConfigurationKey.AUDIO_RECORDING_TIME_LIMIT, recordingTimeLimitMs)
        return this
    }

    override fun build(): SoundAnnotationConfiguration {
        return SoundAnnotationConfigurationImpl(properties)
    }
}
