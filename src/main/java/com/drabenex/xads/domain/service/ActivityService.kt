/*
 * Starts the activity step of the SDK start, and may suspend.
 */
package com.drabenex.xads.domain.service

interface ActivityService {
    suspend fun launch()
}
