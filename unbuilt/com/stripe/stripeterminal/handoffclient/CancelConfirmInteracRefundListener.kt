/*
 * Maps a cancel-confirm-Interac-refund reply onto a shared deferred, so an awaiting coroutine
 * resumes on success or throws on error.
 */
package com.stripe.stripeterminal.handoffclient

import com.squareup.wire.ProtoAdapter
import com.stripe.jvmcore.logging.terminal.log.LoggerFactory
import com.stripe.proto.api.sdk.CancelConfirmInteracRefundResponse
import com.stripe.stripeterminal.external.models.TerminalException
import kotlinx.coroutines.CompletableDeferred

internal class CancelConfirmInteracRefundListener(
    private val deferred: CompletableDeferred<Unit>,
    adapter: ProtoAdapter<CancelConfirmInteracRefundResponse>,
    loggerFactory: LoggerFactory
) : HandoffAidlRpcListener<CancelConfirmInteracRefundResponse>(adapter, loggerFactory) {

    /**
     * The response body goes unread; a deferred that is already complete ignores this call.
     */
    override fun handleResponseContent(result: CancelConfirmInteracRefundResponse) {
        deferred.complete(Unit)
    }

    /**
     * Whoever awaits the deferred receives this exception.
     */
    override fun handleException(e: TerminalException) {
        deferred.completeExceptionally(e)
    }
}
