/*
 * Runs an action once a given delay has passed.
 */
package com.drabenex.xads.preloader.domain.services

interface RetryService {
    fun doOnRetry(delay: Long, action: () -> Unit)
}
