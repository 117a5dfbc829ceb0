/*
 * Maps a cancel-collect-data RPC reply onto a shared deferred, so a coroutine awaiting it resumes
 * on success or throws on error.
 */
package com.stripe.stripeterminal.handoffclient

import com.squareup.wire.ProtoAdapter
import com.stripe.jvmcore.logging.terminal.log.LoggerFactory
import com.stripe.proto.api.sdk.CancelCollectDataResponse
import com.stripe.stripeterminal.external.models.TerminalException
import kotlinx.coroutines.CompletableDeferred

internal class CancelCollectDataListener(
    private val deferred: CompletableDeferred<Unit>,
    adapter: ProtoAdapter<CancelCollectDataResponse>,
    loggerFactory: LoggerFactory
) : HandoffAidlRpcListener<CancelCollectDataResponse>(adapter, loggerFactory) {

    /**
     * Response fields are ignored; arrival alone means success, and a later completion is ignored.
     */
    override fun handleResponseContent(result: CancelCollectDataResponse) {
        deferred.complete(Unit)
    }

    /**
     * Any await on the deferred then throws this exception.
     */
    override fun handleException(e: TerminalException) {
        deferred.completeExceptionally(e)
    }
}
