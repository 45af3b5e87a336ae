package com.drabenex.xads.mediation.infrastructure.waterfall

/**
 * Parses a list of waterfall instances returning a map with its information that can be used as data for the analytics
 * events. The map keys are constant strings defined at this class and its values are values or lists sorted in the
 * order the instances appear at the waterfall.
 */
class WaterfallParser {

    fun parse(waterfallInstances: List<WaterfallInstance>): Map<String, Any> {

        // Tried excludes Unused instances, and failed is a subset of tried, so positions and
        // latencies count only instances that were requested.
        val tried = waterfallInstances.filterIsInstance<WaterfallInstance.Tried>()
        val failed = waterfallInstances.filterIsInstance<WaterfallInstance.Failed>()
        // Only the first Successful instance is treated as the winner. Any later Successful
        // entries are left out of the winner fields.
        val successful = waterfallInstances
            .filterIsInstance<WaterfallInstance.Successful>()
            .firstOrNull()

        // Each key is written at most once, so call order only sets the iteration order of the
        // insertion-ordered map. Missing data leaves its key out instead of storing null or an
        // empty list.
        return mutableMapOf<String, Any>()
            .appendWaterfallClassnames(waterfallInstances)
            .appendRawWaterfall(waterfallInstances)
            .appendMediationErrors(failed)
            .appendNetworkErrors(failed)
            .appendWaterfallLatency(tried)
            .appendTotalLatency(tried)
            .appendWaterfall(tried)
            .appendNetworkName(successful)
            .appendNetworkClassname(successful)
            .appendEstimatedEcpm(successful)
            .appendBaseEcpm(successful)
            .appendNetworkLatency(successful)
            .appendNetworkPosition(successful, tried)
            .appendRepeatedCount(successful, tried)
            .appendCreativeId(successful)
            .appendWaterfallEcpm(waterfallInstances)
            .appendWaterfallInstanceIds(waterfallInstances)
    }

    companion object {

        const val NETWORK = "network"
        const val NETWORK_CLASSNAME = "network_classname"
        const val ESTIMATED_ECPM = "estimated_ecpm"
        const val BASE_ESTIMATED_ECPM = "base_estimated_ecpm"
        const val CREATIVE_ID = "creative_id"
        const val LATENCY = "latency"
        const val WATERFALL_LATENCY = "waterfall_latency"
        const val WATERFALL_NETWORK_LATENCY = "waterfall_network_latency"
        const val WATERFALL = "waterfall"
        const val WATERFALL_ECPM = "waterfall_ecpm"
        const val WATERFALL_RAW = "waterfall_raw"
        const val WATERFALL_POSITION = "waterfall_position"
        const val WATERFALL_NETWORK_POSITION = "waterfall_network_position"
        const val WATERFALL_MEDIATION_ERROR = "waterfall_mediation_error"
        const val WATERFALL_NETWORK_ERROR = "waterfall_network_error"
        const val WATERFALL_CLASSNAMES = "waterfall_classnames"
        const val INSTANCE_IDS = "instance_ids"
    }
}
