package com.drabenex.ads.metrics.domain.service

/**
 * The readiness of a mediator's networks.
 */
interface AdMediatorStatus {
    val networksStatus: List<AdNetworkStatus>
}

data class AdNetworkStatus(val name: String, val state: AdNetworkState, val description: String?)

enum class AdNetworkState {
    READY, NOT_READY
}
