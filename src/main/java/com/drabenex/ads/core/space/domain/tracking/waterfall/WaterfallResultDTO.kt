/*
 * Summarizes an ordered list of waterfall instances into one record and flattens that record into
 * custom tracking properties. fromInstances splits the instances by outcome (tried, failed,
 * successful) and treats the first successful instance as the winner; it derives the winner's
 * position and repeat count from the tried list. toCustomTrackingProperties then writes every list
 * field, but writes winner fields only when they are non-null.
 */
package com.drabenex.ads.core.space.domain.tracking.waterfall

import com.drabenex.ads.core.space.domain.CustomTrackingProperties
import java.util.Locale

data class WaterfallResultDTO(
    val allNetworksNames: List<String>,
    val allNetworksClassnames: List<String>,
    val triedNetworkNames: List<String>,
    val triedNetworkLatencies: List<Double>,
    val triedNetworksTotalLatency: Double,
    val winningNetworkPosition: Int?,
    val winningNetworkEcpm: Float?,
    val winningNetworkBaseEcpm: Float?,
    val winningNetworkLatency: Double?,
    val winningNetworkName: String?,
    val winningNetworkClassname: String?,
    val winningNetworkRepeatedCount: Int?,
    val winningNetworkCreativeId: String?,
    val failedMediationErrors: List<String>,
    val failedNetworkErrors: List<String>,
    val waterfallEcpm: List<Float?>,
    val waterfallInstanceIds: List<String>
) {

    /**
     * The list and latency keys are always written, even when empty; winner keys appear only when
     * a winner exists, so a waterfall with no winner yields no network or ecpm keys.
     */
    fun toCustomTrackingProperties(): CustomTrackingProperties = mutableMapOf<String, Any>().apply {
        put("waterfall_raw", allNetworksNames)
        put("waterfall_classnames", allNetworksClassnames)
        put("waterfall", triedNetworkNames)
        put("waterfall_latency", triedNetworkLatencies)
        put("latency", triedNetworksTotalLatency)
        put("waterfall_mediation_error", failedMediationErrors)
        put("waterfall_network_error", failedNetworkErrors)
        put("waterfall_ecpm", waterfallEcpm)

        setIfNotNull("waterfall_position", winningNetworkPosition)
        // This key receives the winner's repeat count among tried instances, not an index.
        setIfNotNull("waterfall_network_position", winningNetworkRepeatedCount)
        setIfNotNull("estimated_ecpm", winningNetworkEcpm)
        setIfNotNull("base_estimated_ecpm", winningNetworkBaseEcpm)
        setIfNotNull("waterfall_network_latency", winningNetworkLatency)
        setIfNotNull("network", winningNetworkName)
        setIfNotNull("network_classname", winningNetworkClassname)
        setIfNotNull("creative_id", winningNetworkCreativeId)
        // Instance ids are omitted entirely when none of the instances carried an id.
        addIfValueNotEmpty("instance_ids", waterfallInstanceIds)
    }.let(CustomTrackingProperties::from)

    /**
     * Null values are skipped, so the map never holds null even though its value type is non-null
     * Any.
     */
    private fun <K, V> MutableMap<K, V>.setIfNotNull(key: K, value: V?) {
        value?.let {
            this[key] = value
        }
    }

    private fun MutableMap<String, Any>.addIfValueNotEmpty(key: String, value: List<String>) {
        if (value.isNotEmpty()) {
            this[key] = value
        }
    }

    companion object {
        fun fromInstances(waterfallInstances: List<WaterfallInstance>): WaterfallResultDTO {
            val triedInstances = waterfallInstances.filterIsInstance<WaterfallInstance.Tried>()
            val failedInstances = waterfallInstances.filterIsInstance<WaterfallInstance.Failed>()
            // Only the first successful instance counts; any later successful instances are
            // ignored.
            val successfulInstance = waterfallInstances.filterIsInstance<WaterfallInstance.Successful>().firstOrNull()

            // Example: latencies 0.1 and 0.2 sum to 0.30000000000000004, which normalize rounds to
            // 0.3.
            val latencies = triedInstances.map { it.latency }
            return WaterfallResultDTO(
                waterfallInstances.map { it.information.name },
                waterfallInstances.map { it.information.classname },
                triedInstances.map { it.information.name },
                latencies,
                triedNetworksTotalLatency = latencies.sum().normalize(),
                winningNetworkPosition = successfulInstance?.let(triedInstances::indexOf)?.inc(),
                winningNetworkEcpm = successfulInstance?.information?.ecpm,
                winningNetworkBaseEcpm = successfulInstance?.information?.baseEcpm,
                winningNetworkLatency = successfulInstance?.latency,
                winningNetworkName = successfulInstance?.information?.name,
                winningNetworkClassname = successfulInstance?.information?.classname,
                winningNetworkRepeatedCount = successfulInstance?.let { instance ->
                    triedInstances.count { it.information.name == instance.information.name }
                },
                winningNetworkCreativeId = successfulInstance?.creativeId,
                failedMediationErrors = failedInstances.map { it.mediationError.error },
                failedNetworkErrors = failedInstances.map { it.mediationError.getErrorMessageWithNetwork(it.information.name) },
                waterfallEcpm = waterfallInstances.map { it.information.ecpm },
                waterfallInstanceIds = waterfallInstances.mapNotNull { it.information.id }
            )
        }

        private fun Double.normalize() = "%.3f".format(Locale.ENGLISH, this).toDouble()
    }
}
