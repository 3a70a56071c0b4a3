/*
 * Carries watermark settings (preview, position, style, base text and flags for attaching, timer
 * and location info) and makes them Parcelable so they can travel in an Intent or Bundle.
 * writeToParcel and the Parcel constructor must handle the same eight values in the same order.
 */
package com.ixrenix.apaas.photolib.camerax

import android.os.Parcel
import android.os.Parcelable

class CameraXWaterMarkOption(
    var preview: Boolean = false,
    var position: String = "bottom",
    var style: String = "clear",
    var basicText: String = "",
    var waterMarkAttach: Boolean = true,
    var hasTimer: Boolean = true,
    var needLbsInfo: Boolean = true,
    var forceLbs: Boolean = false
) : Parcelable {
    /**
     * Reads in write order; the non-null assertions on strings hold because writeToParcel only
     * ever writes non-null fields.
     */
    constructor(parcel: Parcel) : this(
        parcel.readByte() != 0.toByte(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Booleans travel as bytes, 1 for true and 0 for false; reading treats any non-zero byte
        // as true.
        parcel.writeByte(if (preview) 1 else 0)
        parcel.writeString(position)
        parcel.writeString(style)
        parcel.writeString(basicText)
        parcel.writeByte(if (waterMarkAttach) 1 else 0)
        parcel.writeByte(if (hasTimer) 1 else 0)
        parcel.writeByte(if (needLbsInfo) 1 else 0)
        parcel.writeByte(if (forceLbs) 1 else 0)

    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CameraXWaterMarkOption> {
        override fun createFromParcel(parcel: Parcel): CameraXWaterMarkOption {
            return CameraXWaterMarkOption(parcel)
        }

        override fun newArray(size: Int): Array<CameraXWaterMarkOption?> {
            return arrayOfNulls(size)
        }
    }
}
