package ca.dalrerix.agnos.sdk.ola.types

enum class OlaError(val value: Int) {
    OLA_OK(0),
    OLA_FAILURE(1),
    OLA_MISSING_DATA(2),
    OLA_INVALID_PARAMETER(3);

    companion object {
        /**
         * Never null: a code this SDK does not know is a failure.
         */
        fun FromInt(value: Int): OlaError {
            return values().firstOrNull { it.value == value } ?: OLA_FAILURE
        }
    }
}
