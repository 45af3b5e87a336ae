/*
 * Builds the analytics map one key at a time: each extension adds at most one entry under a
 * WaterfallParser key and returns the same map, so calls chain. List entries are skipped when the
 * input list is empty, and single values are skipped when they are null, so a missing key means no
 * data rather than an empty value. List entries keep the order of the instances passed in, so
 * parallel lists line up by index, except where nulls are dropped.
 */
package com.drabenex.xads.mediation.infrastructure.waterfall

import com.drabenex.xads.mediation.infrastructure.waterfall.WaterfallParser.Companion.BASE_ESTIMATED_ECPM
import com.drabenex.xads.mediation.infrastructure.waterfall.WaterfallParser.Companion.CREATIVE_ID
import com.drabenex.xads.mediation.infrastructure.waterfall.WaterfallParser.Companion.ESTIMATED_ECPM
import com.drabenex.xads.mediation.infrastructure.waterfall.WaterfallParser.Companion.INSTANCE_IDS
import com.drabenex.xads.mediation.infrastructure.waterfall.WaterfallParser.Companion.LATENCY
import com.drabenex.xads.mediation.infrastructure.waterfall.WaterfallParser.Companion.NETWORK
import com.drabenex.xads.mediation.infrastructure.waterfall.WaterfallParser.Companion.NETWORK_CLASSNAME
import com.drabenex.xads.mediation.infrastructure.waterfall.WaterfallParser.Companion.WATERFALL
import com.drabenex.xads.mediation.infrastructure.waterfall.WaterfallParser.Companion.WATERFALL_CLASSNAMES
import com.drabenex.xads.mediation.infrastructure.waterfall.WaterfallParser.Companion.WATERFALL_ECPM
import com.drabenex.xads.mediation.infrastructure.waterfall.WaterfallParser.Companion.WATERFALL_LATENCY
import com.drabenex.xads.mediation.infrastructure.waterfall.WaterfallParser.Companion.WATERFALL_MEDIATION_ERROR
import com.drabenex.xads.mediation.infrastructure.waterfall.WaterfallParser.Companion.WATERFALL_NETWORK_ERROR
import com.drabenex.xads.mediation.infrastructure.waterfall.WaterfallParser.Companion.WATERFALL_NETWORK_LATENCY
import com.drabenex.xads.mediation.infrastructure.waterfall.WaterfallParser.Companion.WATERFALL_NETWORK_POSITION
import com.drabenex.xads.mediation.infrastructure.waterfall.WaterfallParser.Companion.WATERFALL_POSITION
import com.drabenex.xads.mediation.infrastructure.waterfall.WaterfallParser.Companion.WATERFALL_RAW
import java.util.Locale

/**
 * Reads the winner's fields through safe calls, so a null winner leaves NETWORK unset.
 */
internal fun MutableMap<String, Any>.appendNetworkName(winningNetwork: WaterfallInstance.Successful?): MutableMap<String, Any> {
    return setIfNotNull(NETWORK, winningNetwork?.information?.name)
}

internal fun MutableMap<String, Any>.appendNetworkClassname(winningNetwork: WaterfallInstance.Successful?): MutableMap<String, Any> {
    return setIfNotNull(NETWORK_CLASSNAME, winningNetwork?.information?.classname)
}

internal fun MutableMap<String, Any>.appendEstimatedEcpm(winningNetwork: WaterfallInstance.Successful?): MutableMap<String, Any> {
    return setIfNotNull(ESTIMATED_ECPM, winningNetwork?.information?.ecpm)
}

internal fun MutableMap<String, Any>.appendBaseEcpm(winningNetwork: WaterfallInstance.Successful?): MutableMap<String, Any> {
    return setIfNotNull(BASE_ESTIMATED_ECPM, winningNetwork?.information?.baseEcpm)
}

/**
 * Stores the winner's own latency as given, without normalize.
 */
internal fun MutableMap<String, Any>.appendNetworkLatency(winningNetwork: WaterfallInstance.Successful?): MutableMap<String, Any> {
    return setIfNotNull(WATERFALL_NETWORK_LATENCY, winningNetwork?.latency)
}

internal fun MutableMap<String, Any>.appendNetworkErrors(failedNetworks: List<WaterfallInstance.Failed>): MutableMap<String, Any> {
    if (failedNetworks.isNotEmpty()) {
        // One message per failed instance, in waterfall order, built from its error and network
        // name.
        put(WATERFALL_NETWORK_ERROR, failedNetworks.map {
            it.mediationError.getErrorMessageWithNetwork(it.information.name)
        })
    }
    return this
}

internal fun MutableMap<String, Any>.appendMediationErrors(failedNetworks: List<WaterfallInstance.Failed>): MutableMap<String, Any> {
    if (failedNetworks.isNotEmpty()) {
        put(WATERFALL_MEDIATION_ERROR, failedNetworks.map { it.mediationError.error })
    }
    return this
}

/**
 * Stores the 1-based index of the winner among the tried instances: for Failed A, Failed B,
 * Successful C the value is 3. indexOf uses data-class equality, and if the winner is absent it
 * returns -1, giving 0.
 */
internal fun MutableMap<String, Any>.appendNetworkPosition(winningNetwork: WaterfallInstance.Successful?,
                                                          triedNetworks: List<WaterfallInstance.Tried>): MutableMap<String, Any> {
    return setIfNotNull(WATERFALL_POSITION, winningNetwork?.let { triedNetworks.indexOf(winningNetwork) + 1 })
}

/**
 * Counts the tried instances that share the winner's network name, including the winner, under
 * WATERFALL_NETWORK_POSITION; tried names A, B, A with winner A give 2.
 */
internal fun MutableMap<String, Any>.appendRepeatedCount(winningNetwork: WaterfallInstance.Successful?,
                                                        triedNetworks: List<WaterfallInstance.Tried>): MutableMap<String, Any> {
    return setIfNotNull(WATERFALL_NETWORK_POSITION, winningNetwork?.let {
        triedNetworks.count {network -> network.information.name == winningNetwork.information.name }
    })
}

internal fun MutableMap<String, Any>.appendTotalLatency(triedNetworks: List<WaterfallInstance.Tried>): MutableMap<String, Any> {
    if (triedNetworks.isNotEmpty()) {
        // Sums the raw latencies and rounds only the total: 0.1234 plus 0.2 gives 0.3234, stored
        // as 0.323.
        put(LATENCY, triedNetworks.sumOf { it.latency }.normalize())
    }
    return this
}

internal fun MutableMap<String, Any>.appendWaterfallLatency(triedNetworks: List<WaterfallInstance.Tried>): MutableMap<String, Any> {
    if (triedNetworks.isNotEmpty()) {
        // Per-instance latencies are stored unrounded.
        put(WATERFALL_LATENCY, triedNetworks.map { it.latency })
    }
    return this
}

internal fun MutableMap<String, Any>.appendWaterfall(triedNetworks: List<WaterfallInstance.Tried>): MutableMap<String, Any> {
    if (triedNetworks.isNotEmpty()) {
        // Names of tried instances only, unlike appendRawWaterfall, which also lists Unused ones.
        put(WATERFALL, triedNetworks.map { it.information.name })
    }
    return this
}

internal fun MutableMap<String, Any>.appendRawWaterfall(waterfallInstances: List<WaterfallInstance>): MutableMap<String, Any> {
    if (waterfallInstances.isNotEmpty()) {
        // Includes every instance, tried or not, in input order.
        put(WATERFALL_RAW, waterfallInstances.map { it.information.name })
    }
    return this
}

internal fun MutableMap<String, Any>.appendWaterfallClassnames(waterfallInstances: List<WaterfallInstance>): MutableMap<String, Any> {
    if (waterfallInstances.isNotEmpty()) {
        put(WATERFALL_CLASSNAMES, waterfallInstances.map { it.information.classname })
    }
    return this
}

internal fun MutableMap<String, Any>.appendWaterfallEcpm(instances: List<WaterfallInstance>): MutableMap<String, Any> {
    if (instances.isNotEmpty()) {
        put(WATERFALL_ECPM, instances.map { it.information.ecpm })
    }
    return this
}

internal fun MutableMap<String, Any>.appendWaterfallInstanceIds(instances: List<WaterfallInstance>): MutableMap<String, Any> {
    if (instances.isNotEmpty()) {
        // mapNotNull drops instances without an id, so this list can be shorter than the others
        // and its indexes need not match theirs; an empty list is still stored.
        put(INSTANCE_IDS, instances.mapNotNull { it.information.id })
    }
    return this
}

internal fun MutableMap<String, Any>.appendCreativeId(winningNetwork: WaterfallInstance.Successful?): MutableMap<String, Any> {
    return setIfNotNull(CREATIVE_ID, winningNetwork?.creativeId)
}

/**
 * Writes only non-null values and never removes an existing key, so a null leaves any earlier
 * entry for key in place.
 */
private fun MutableMap<String, Any>.setIfNotNull(key: String, value: Any?): MutableMap<String, Any> {
    value?.let { put(key, it) }
    return this
}

// Rounds to three decimals
fun Double.normalize(): Double {
    return String.format(Locale.ENGLISH, "%.3f", this).toDouble()
}
