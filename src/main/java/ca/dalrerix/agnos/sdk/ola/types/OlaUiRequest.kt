package ca.dalrerix.agnos.sdk.ola.types

/**
 * What the reader shows the cardholder: a message, a status, for how long (ms), and the value.
 */
class OlaUiRequest(
    val messageId: Int,
    val status: OlaStatus,
    val holdTime: Int,
    val language: CharArray?,
    val valueQualifier: OlaValueQualifier,
    val value: BCD_6B?,
    val currencyCode: BCD?,
)

enum class OlaStatus { CARD_READ_SUCCESSFULLY, PROCESSING_ERROR }

enum class OlaValueQualifier { NONE, AMOUNT }
