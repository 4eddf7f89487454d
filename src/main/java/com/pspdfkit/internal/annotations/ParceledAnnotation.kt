package com.pspdfkit.internal.annotations

import android.os.Parcel
import android.os.Parcelable
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.internal.model.InternalPdfDocument
import io.reactivex.rxjava3.core.Maybe

/** Keeps an annotation across a parcel by its page index and object number. */
internal class ParceledAnnotation private constructor(private val pageIndex: Int, private val objectNumber: Int) : Parcelable {
    constructor(annotation: Annotation) : this(annotation.pageIndex, annotation.objectNumber)

    /** The annotation of [document] with the kept page index and object number; empty if it is gone. */
    fun getAnnotation(document: InternalPdfDocument): Maybe<Annotation> =
        Maybe.fromCallable<Annotation> { document.annotationProvider.getAnnotation(pageIndex, objectNumber) }
            .subscribeOn(document.getMetadataScheduler(5))

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(pageIndex)
        dest.writeInt(objectNumber)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<ParceledAnnotation> {
        override fun createFromParcel(parcel: Parcel) = ParceledAnnotation(parcel.readInt(), parcel.readInt())

        override fun newArray(size: Int): Array<ParceledAnnotation?> = arrayOfNulls(size)
    }
}
