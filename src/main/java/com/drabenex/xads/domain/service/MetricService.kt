/*
 * Starts the metrics, suspending until the start is done.
 */
package com.drabenex.xads.domain.service

interface MetricService {
    suspend fun start()
}
