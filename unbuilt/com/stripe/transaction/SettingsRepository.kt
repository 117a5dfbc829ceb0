package com.stripe.transaction

import com.stripe.jvmcore.logging.terminal.log.SimpleLogger
import com.stripe.loggingmodels.ApplicationTrace
import com.stripe.loggingmodels.ApplicationTraceResult
import com.stripe.proto.model.config.MagstripeConfig
import com.stripe.proto.terminal.terminal.pub.message.config.LpmConfigPb
import com.stripe.proto.terminal.terminal.pub.message.config.TippingConfigPb
import com.stripe.stripeterminal.external.models.PaymentMethodType

internal interface SettingsRepository {
    /** Current settings. Not all settings will be set right away, subject to change. */
    var settings: Settings

    /**
     * Encrypted and stored LPMConfig. May be needed if information needs
     * to be retrieved before decrypting LPMConfig from protected data.
     */
    var encryptedAccountOfflineConfig: Pair<ByteArray, ByteArray>

    var lpmConfig: LpmConfigPb

    var magstripeConfig: MagstripeConfig

    var tippingConfig: TippingConfigPb

    /**
     * JSON-serialized details about the merchant.
     * This is only meant to be used by the edge headers interceptor!
     */
    var merchantDetailsForEdgeHeadersOnly: String

    var keyProfileName: String?

    companion object {

        /**
         * Filter by payment method types, allow supported & allowed by setting.
         *
         * @param settingsRepository settings repository
         * @param isOffline is offline payment
         * @param manualEntry true if the terminal supports manual entry
         * @param logger logger for invalid payment method types
         * @return supported payment methods
         */
        fun List<PaymentMethodType>.filterSupportedPaymentMethodTypes(
            settingsRepository: SettingsRepository,
            isOffline: Boolean,
            manualEntry: Boolean,
            logger: SimpleLogger<ApplicationTrace, ApplicationTraceResult>
        ): List<PaymentMethodType> {
            // Names are uppercased before lookup, so "wechat_pay" matches WECHAT_PAY. An unknown
            // name is logged and dropped rather than failing the whole filter.
            val enabledPaymentMethods = settingsRepository.lpmConfig.enabled_payment_method_types
                .mapNotNull {
                    try {
                        PaymentMethodType.valueOf(it.uppercase())
                    } catch (e: Throwable) {
                        logger.w(
                            e,
                            "Attempted to parse invalid LPMConfig Payment Method Type: $e"
                        )
                        null
                    }
                }
                .toSet()

            // Card payment methods are always allowed, non-card ones only if enabled
            val platformPaymentMethods = this
                .intersect(
                    enabledPaymentMethods + PaymentMethodType.entries
                        .filterNot { it.isNonCardPaymentMethod() }
                )
                .toList()

            // Parsed like the enabled list, but unknown names are dropped without logging.
            val luxePaymentMethods = settingsRepository.lpmConfig.luxe_enabled_payment_method_types
                .mapNotNull {
                    try {
                        PaymentMethodType.valueOf(it.uppercase())
                    } catch (e: Throwable) {
                        null
                    }
                }
                .toSet()

            // A non-card type stays only if it has on-device support or is luxe-enabled. For
            // example, [CARD, WECHAT_PAY] with manualEntry false and online returns [WECHAT_PAY]
            // if WECHAT_PAY is enabled. Offline it returns [].
            return platformPaymentMethods
                .filterNot {
                    it.isNonCardPaymentMethod() &&
                        !isOnDeviceResourceSupported(it) &&
                        !luxePaymentMethods.contains(it)
                }
                // Manual entry is always filtered unless explicitly supported
                .filterNot { it == PaymentMethodType.CARD && !manualEntry }
                // LPMs are filtered offline
                .filterNot { isOffline && it.isNonCardPaymentMethod() }
        }

        // Only WECHAT_PAY and AFFIRM count as supported. Every other non-card type needs the luxe
        // list.
        private fun isOnDeviceResourceSupported(paymentMethodType: PaymentMethodType): Boolean =
            when (paymentMethodType) {
                PaymentMethodType.WECHAT_PAY,
                PaymentMethodType.AFFIRM -> true
                else -> false
            }
    }
}
