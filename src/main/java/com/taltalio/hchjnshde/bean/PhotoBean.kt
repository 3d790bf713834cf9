/*
 * Parcels id, path, size and isSelected in that order, and the Parcel constructor reads them back
 * in the same order. isSelected travels as 1 or 0, and a null path returns as an empty string.
 * AlbumBean parcels its photo list through this CREATOR.
 */
package com.taltalio.hchjnshde.bean

import android.os.Parcel
import android.os.Parcelable

/** One photo of an album: its media id, file path and size in bytes. */
data class PhotoBean(
    val id: Long,
    val path: String,
    val size: Long,
    var isSelected: Boolean = false
) : Parcelable {
    constructor(parcel: Parcel) : this(parcel.readLong(), parcel.readString() ?: "", parcel.readLong(), parcel.readInt() == 1)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(path)
        parcel.writeLong(size)
        parcel.writeInt(if (isSelected) 1 else 0)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<PhotoBean> {
        override fun createFromParcel(parcel: Parcel) = PhotoBean(parcel)
        override fun newArray(size: Int) = arrayOfNulls<PhotoBean>(size)
    }
}
