/*
 * Implements Parcelable by hand. writeToParcel and the Parcel constructor must keep the same field
 * order (id, name, photoCount, list, isSelected), or fields are read back into the wrong places.
 * Photos are parcelled through PhotoBean.CREATOR, and a null name is read back as an empty string.
 */
package com.taltalio.hchjnshde.bean

import android.os.Parcel
import android.os.Parcelable

/** A picture album (a MediaStore bucket) with its photos. */
data class AlbumBean(
    val id: Long,
    val name: String,
    var photoCount: Int,
    var list: List<PhotoBean>?,
    var isSelected: Boolean = false
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readLong(), parcel.readString() ?: "", parcel.readInt(),
        parcel.createTypedArrayList(PhotoBean.CREATOR), parcel.readInt() == 1
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(name)
        parcel.writeInt(photoCount)
        parcel.writeTypedList(list)
        // The boolean travels as the int 1 or 0, and the constructor reads only 1 as true.
        parcel.writeInt(if (isSelected) 1 else 0)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<AlbumBean> {
        override fun createFromParcel(parcel: Parcel) = AlbumBean(parcel)
        override fun newArray(size: Int) = arrayOfNulls<AlbumBean>(size)
    }
}
