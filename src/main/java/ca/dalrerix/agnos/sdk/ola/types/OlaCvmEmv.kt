package ca.dalrerix.agnos.sdk.ola.types

import java.util.HashMap

enum class OlaCvmEmv private constructor(val value: Int) {
    /**
     * None
     */
    None(0),

    /**
     * NoCvm
     */
    NoCvm(1),

    /**
     * Signature
     */
    Signature(2),

    /**
     * Online PIN
     */
    OnlinePin(3),

    /**
     * Online PIN and Signature
     */
    OnlinePin_Signature(4),

    /**
     * Offline plain PIN
     */
    OfflinePinPlaintext(5),

    /**
     * Offline plain PIN and Signature
     */
    OfflinePinPlaintext_Signature(6),

    /**
     * Offline enciphered PIN
     */
    OfflinePinCiphered(7),

    /**
     * Offline enciphered PIN and Signature
     */
    OfflinePinCiphered_Signature(8);

    companion object {
        /**
         * The map is filled once when the companion loads. Values are unique, so no entry is
         * overwritten.
         */
        private val valuesByInt = HashMap<Int, OlaCvmEmv>()

        init {
            for (emv in values()) {
                valuesByInt[emv.value] = emv
            }
        }

        /**
         * Returns null for a null argument or for any number outside 0..8.
         */
        fun FromInt(value: Int?): OlaCvmEmv? {
            return valuesByInt[value]
        }
    }
}
