// Stand-in for the Facebook SDK's sign-in (sign-in services are not used here): the access token
// of a Facebook login, carried between screens as a Parcelable.
package com.facebook

import android.os.Parcel
import android.os.Parcelable

class AccessToken(val token: String, val userId: String) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(token)
        dest.writeString(userId)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<AccessToken> {
            override fun createFromParcel(source: Parcel) = AccessToken(source.readString()!!, source.readString()!!)
            override fun newArray(size: Int) = arrayOfNulls<AccessToken>(size)
        }
    }
}
