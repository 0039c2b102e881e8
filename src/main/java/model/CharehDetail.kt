/*
 * Carries one ranked entry, built from a Rank response or rebuilt from a Parcel; the four fields
 * are written in a fixed order that the private parcel constructor reads back in the same order.
 */
package model

import android.os.Parcel
import android.os.Parcelable
import com.ixridex.a4client.remote.models.response.Rank

/**
 * One row of the club's points details: a place on the points board, handed to
 * CharehDetailsActivity in its "details" extra.
 */
class CharehDetail(
    val rank: Int,
    val nameOrPhone: String,
    val charehPoints: Int,
    val isMe: Boolean
) : Parcelable {

    constructor(rank: Rank) : this(rank.rank, rank.nameOrPhone, rank.charehPoints, rank.isMe)

    /**
     * Reads the fields in exactly the order writeToParcel wrote them; a null string becomes empty,
     * and only an int of 1 means true.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString() ?: "",
        parcel.readInt(),
        parcel.readInt() == 1
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(rank)
        parcel.writeString(nameOrPhone)
        parcel.writeInt(charehPoints)
        // The Boolean travels as an int: 1 for true, 0 for false.
        parcel.writeInt(if (isMe) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<CharehDetail> {
        override fun createFromParcel(parcel: Parcel): CharehDetail = CharehDetail(parcel)
        override fun newArray(size: Int): Array<CharehDetail?> = arrayOfNulls(size)
    }
}
