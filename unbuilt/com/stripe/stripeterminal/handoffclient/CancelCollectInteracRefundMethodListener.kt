/*
 * Maps a reply typed as CancelCollectPaymentMethodResponse onto a shared deferred: success resumes
 * whoever awaits it, and an error makes that await throw.
 */
package com.stripe.stripeterminal.handoffclient

import com.squareup.wire.ProtoAdapter
import com.stripe.jvmcore.logging.terminal.log.LoggerFactory
import com.stripe.proto.api.sdk.CancelCollectPaymentMethodResponse
import com.stripe.stripeterminal.external.models.TerminalException
import kotlinx.coroutines.CompletableDeferred

internal class CancelCollectInteracRefundMethodListener(
    private val deferred: CompletableDeferred<Unit>,
    adapter: ProtoAdapter<CancelCollectPaymentMethodResponse>,
    loggerFactory: LoggerFactory
) : HandoffAidlRpcListener<CancelCollectPaymentMethodResponse>(adapter, loggerFactory) {

    /**
     * The response contents are not read; only its arrival matters, and repeat completions are
     * ignored.
     */
    override fun handleResponseContent(result: CancelCollectPaymentMethodResponse) {
        deferred.complete(Unit)
    }

    /**
     * Any pending or later await on the deferred throws e.
     */
    override fun handleException(e: TerminalException) {
        deferred.completeExceptionally(e)
    }
}
