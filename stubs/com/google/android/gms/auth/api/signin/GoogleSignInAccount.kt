// Stand-in for Google sign-in (sign-in services are not used here): the account a Google sign-in
// returns, carried between screens as a Parcelable.
package com.google.android.gms.auth.api.signin

import android.os.Parcel
import android.os.Parcelable

class GoogleSignInAccount(val email: String?, val idToken: String?, val givenName: String? = null, val familyName: String? = null) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(email)
        dest.writeString(idToken)
        dest.writeString(givenName)
        dest.writeString(familyName)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<GoogleSignInAccount> {
            override fun createFromParcel(source: Parcel) =
                GoogleSignInAccount(source.readString(), source.readString(), source.readString(), source.readString())
            override fun newArray(size: Int) = arrayOfNulls<GoogleSignInAccount>(size)
        }
    }
}
