/*
 * Groups what a contactless transaction ended with. In AgnosTest, outcome and cvm follow the
 * amount against the configured reader limits.
 */
package ca.dalrerix.agnos.sdk.ola.types

class OlaOutcomeParameter(
    val outcome: Outcome,
    val start: StartingPoint,
    val onlineResponseData: OnlineResponseData,
    val cvm: CVMethodContactless,
    val alternateInterfacePreference: AlternateInterfacePreference,
) {
    enum class Outcome { APPROVED, ONLINE_REQUEST, TRY_ANOTHER_INTERFACE }

    enum class StartingPoint { NA }

    enum class OnlineResponseData { NA }

    enum class CVMethodContactless { NO_CVM, ONLINE_PIN }

    enum class AlternateInterfacePreference { NA }
}
