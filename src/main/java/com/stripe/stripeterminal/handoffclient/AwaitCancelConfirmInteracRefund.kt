/*
 * Suspends the caller until the deferred completes, throwing any stored exception.
 */
package com.stripe.stripeterminal.handoffclient

import kotlinx.coroutines.CompletableDeferred

internal suspend fun awaitCancelConfirmInteracRefund(deferred: CompletableDeferred<Unit>) = deferred.await()
