package ca.dalrerix.agnos.sdk.ola.types

/**
 * The level 2 and level 3 errors of the last step and the card's status word SW1 SW2.
 */
class OlaErrorIndicator(val L2: OlaErrorL2, val L3: OlaErrorL3, val SW12: ByteArray)

enum class OlaErrorL2 {
    OK,
    EMPTY_CANDIDATE_LIST,
}

enum class OlaErrorL3 {
    OK,
    AMOUNT_NOT_PRESENT,
}
