package ca.dalrerix.agnos.sdk.ola.types

/**
 * Twelve BCD digits in six bytes, such as an amount in minor units: 1234 gives 00 00 00 00 12 34.
 */
class BCD_6B(amount: Long) : BCD(*pairs(amount)) {
    companion object {
        private fun pairs(amount: Long): IntArray {
            require(amount in 0..999_999_999_999L) { "amount $amount does not fit 12 digits" }
            var rest = amount
            val digits = IntArray(6)
            for (i in 5 downTo 0) {
                digits[i] = (rest % 100).toInt()
                rest /= 100
            }
            return digits
        }
    }
}
