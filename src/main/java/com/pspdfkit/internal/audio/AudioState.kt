/*
 * Keeps what is needed to restore a sound annotation's audio session across parceling: a reference
 * to the annotation, whether recording is active, whether the session was resumed, and a
 * millisecond offset. The annotation is stored as a ParceledAnnotation and resolved against a
 * document later through getAnnotationAsync. writeToParcel and the private parcel constructor must
 * handle the fields in the same order.
 */
package com.pspdfkit.internal.audio

import android.os.Parcel
import android.os.Parcelable
import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.annotations.SoundAnnotation
import com.pspdfkit.internal.annotations.ParceledAnnotation
import com.pspdfkit.internal.model.InternalPdfDocument
import io.reactivex.rxjava3.core.Maybe

internal class AudioState : Parcelable {
    private val annotation: ParceledAnnotation
    val isResumed: Boolean
    val isRecording: Boolean
    val offsetMs: Int

    constructor(
        annotation: SoundAnnotation,
        isRecording: Boolean = false,
        isResumed: Boolean = false,
        offsetMs: Int = 0
    ) {
        this.annotation = ParceledAnnotation(annotation)
        this.isRecording = isRecording
        this.isResumed = isResumed
        this.offsetMs = offsetMs
    }

    private constructor(parcel: Parcel) {
        // Reads in the same order that writeToParcel writes: annotation, isResumed, isRecording,
        // offsetMs. Swapping the two byte reads would silently swap the flags.
        annotation = parcel.readParcelable(ParceledAnnotation::class.java.classLoader, ParceledAnnotation::class.java)!!
        isResumed = parcel.readByte().toInt() != 0
        isRecording = parcel.readByte().toInt() != 0
        offsetMs = parcel.readInt()
    }

    /**
     * Attempts to fetch [annotation] parceled to this object asynchronously.
     *
     * @return Maybe with an [SoundAnnotation] if still exists in the [InternalPdfDocument]
     */
    fun getAnnotationAsync(document: InternalPdfDocument): Maybe<SoundAnnotation> {
        // If the resolved annotation is not of type SOUND, the filter drops it, so the Maybe
        // completes empty and the cast never fails.
        return annotation.getAnnotation(document)
            .filter { it.type == AnnotationType.SOUND }
            .cast(SoundAnnotation::class.java)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(annotation, 0)
        dest.writeByte(if (isResumed) 1 else 0)
        dest.writeByte(if (isRecording) 1 else 0)
        dest.writeInt(offsetMs)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AudioState> {
        override fun createFromParcel(parcel: Parcel): AudioState {
            return AudioState(parcel)
        }

        override fun newArray(size: Int): Array<AudioState?> {
            return arrayOfNulls(size)
        }
    }
}
