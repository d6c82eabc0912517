/*
 * Suspends until the deferred completes, then returns its boolean result.
 */
package com.galtavel.explorer.sync

import kotlinx.coroutines.CompletableDeferred

private suspend fun awaitAcceptance(deferred: CompletableDeferred<Boolean>): Boolean = deferred.await()
