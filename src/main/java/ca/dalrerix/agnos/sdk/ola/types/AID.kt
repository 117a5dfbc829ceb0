package ca.dalrerix.agnos.sdk.ola.types

import kotlin.jvm.JvmStatic

class AID(vararg val data: Byte) {

    /**
     * Returns a copy so callers can't change the stored bytes.
     */
    fun asBytes(): ByteArray {
        return data.copyOf()
    }

    companion object {
        @JvmStatic
        fun FromBytes(bytes: ByteArray): AID {
            // the spread hands a copy of the array to the constructor
            return AID(*bytes)
        }
    }
}
