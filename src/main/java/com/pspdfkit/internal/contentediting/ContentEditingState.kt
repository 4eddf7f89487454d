/*
 * Holds the content editing page index so it can be saved into and restored from a Parcel as a
 * single int.
 */
package com.pspdfkit.internal.contentediting

import android.os.Parcel
import android.os.Parcelable

/** Saveable content editing state. */
internal class ContentEditingState(var pageIndex: Int) : Parcelable {

    constructor(parcel: Parcel) : this(
        pageIndex = parcel.readInt(),
    )

    /**
     * Writes only the page index; the Parcel constructor reads it back with readInt, so both must
     * change together.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(pageIndex)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ContentEditingState> {
        override fun createFromParcel(parcel: Parcel): ContentEditingState {
            return ContentEditingState(parcel)
        }

        override fun newArray(size: Int): Array<ContentEditingState?> {
            return arrayOfNulls(size)
        }
    }
}
