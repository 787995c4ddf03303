/* Stand-in for the sign-in SDK's one-time login number (the SDK is not served here). */
package com.navercorp.nid.login.otn

import android.os.Parcel
import android.os.Parcelable

class OneTimeLoginNumber(
    var number: String?,
    val id: String?,
    val status: OneTimeLoginNumberManager.OneTimeNumberResponseStat,
    /** When the number stops working, epoch milliseconds. */
    val expiresAt: Long
) : Parcelable {
    /** The same number (the screen reads it under this name). */
    var loginNumber: String?
        get() = number
        set(value) { number = value }

    fun remainingSeconds(): Int = ((expiresAt - System.currentTimeMillis() + 999) / 1000).toInt().coerceAtLeast(0)

    val isNotValid: Boolean
        get() = status != OneTimeLoginNumberManager.OneTimeNumberResponseStat.SUCCESS || remainingSeconds() <= 0

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(number); dest.writeString(id); dest.writeString(status.name); dest.writeLong(expiresAt)
    }

    companion object CREATOR : Parcelable.Creator<OneTimeLoginNumber> {
        override fun createFromParcel(source: Parcel) = OneTimeLoginNumber(
            source.readString(), source.readString(),
            OneTimeLoginNumberManager.OneTimeNumberResponseStat.valueOf(source.readString()!!), source.readLong()
        )

        override fun newArray(size: Int) = arrayOfNulls<OneTimeLoginNumber>(size)
    }
}
