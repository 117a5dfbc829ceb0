package ca.dalrerix.agnos.sdk.ola.types

open class BCD {
    private val data: ByteArray

    /**
     * Each argument becomes one byte, so a date or time gets one byte per field. Each value must
     * lie in 0..99 to fit two BCD digits.
     */
    constructor(vararg digits: Int) {
        validate(*digits)
        data = ByteArray(digits.size)
        for (i in digits.indices) {
            data[i] = toBcdByte(digits[i])
        }
    }

    /**
     * Keeps the array as given. FromBytes spreads its argument, so this constructor receives a
     * copy.
     */
    private constructor(vararg bytes: Byte) {
        data = bytes
    }

    protected fun validate(vararg digits: Int) {
        for (digit in digits) {
            require(digit in 0..99) { "BCD value $digit is outside 0..99" }
        }
    }

    open fun asBytes(): ByteArray {
        return data.copyOf()
    }

    companion object {
        fun FromBytes(bytes: ByteArray): BCD {
            return BCD(*bytes)
        }

        // packs a two-digit value into one byte: tens in the high nibble, units in the low nibble
        private fun toBcdByte(value: Int): Byte {
            // For example, 25 gives 2 shl 4 = 0x20, and 0x20 or 5 = 0x25.
            val tens = value / 10 shl 4
            return (value % 10 or tens).toByte()
        }
    }

    /**
     * The year is given as two digits, since each field takes one byte.
     */
    class BCD_YYMMDD
    /**
     * Construct a date in format YYMMDD.
     * @param year The year
     * @param month The month
     * @param day The day
     */
    constructor(
        year: Int,
        month: Int,
        day: Int
    ) : BCD(year, month, day)

    /**
     * For example, (13, 5, 0) becomes the bytes 0x13 0x05 0x00.
     */
    class BCD_HHMMSS
    /**
     * Construct a time in format HHMMSS.
     * @param hour The hour
     * @param minute The minute
     * @param second The second
     */
    constructor(
        hour: Int,
        minute: Int,
        second: Int
    ) : BCD(hour, minute, second)

    class BCD_DateAndTime
    /**
     * Construct a time in format YYMMDDHHMMSS.
     * @param year The year
     * @param month The month
     * @param day The day
     * @param hour The hour
     * @param minute The minute
     * @param second The second
     */
    constructor(
        year: Int,
        month: Int,
        day: Int,
        hour: Int,
        minute: Int,
        second: Int
    ) : BCD(year, month, day, hour, minute, second)
}
