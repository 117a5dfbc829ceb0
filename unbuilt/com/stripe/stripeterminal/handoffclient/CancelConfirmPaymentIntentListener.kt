/*
 * Maps a cancel-confirm-payment-intent reply onto a shared deferred, so an awaiting coroutine
 * resumes on success or throws on error.
 */
package com.stripe.stripeterminal.handoffclient

import com.squareup.wire.ProtoAdapter
import com.stripe.jvmcore.logging.terminal.log.LoggerFactory
import com.stripe.proto.api.sdk.CancelConfirmPaymentIntentResponse
import com.stripe.stripeterminal.external.models.TerminalException
import kotlinx.coroutines.CompletableDeferred

internal class CancelConfirmPaymentIntentListener(
    private val deferred: CompletableDeferred<Unit>,
    adapter: ProtoAdapter<CancelConfirmPaymentIntentResponse>,
    loggerFactory: LoggerFactory
) : HandoffAidlRpcListener<CancelConfirmPaymentIntentResponse>(adapter, loggerFactory) {

    /**
     * Response fields go unused; once completed, the deferred ignores further completions.
     */
    override fun handleResponseContent(result: CancelConfirmPaymentIntentResponse) {
        deferred.complete(Unit)
    }

    /**
     * Every await on the deferred then throws this exception.
     */
    override fun handleException(e: TerminalException) {
        deferred.completeExceptionally(e)
    }
}
