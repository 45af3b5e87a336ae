/*
 * Assigns an ecpm to each entry of a DFP waterfall by walking it alongside an API waterfall of
 * networks with known ecpms. matchEcpms resets the cursors and result list, normalizes both
 * inputs, records runs of equal ecpms, then builds one response per DFP entry in order. A step
 * either matches the DFP entry to an API network by name, advancing the API cursor, or derives a
 * value from the prebid ecpm, an average of neighbouring API ecpms, or the last ecpm already
 * produced. Because cursors and results live in fields, each step depends on the steps before it.
 */
package com.drabenex.ads.metrics.domain.ecpm.service

import com.drabenex.ads.metrics.GamNetworkMapper
import com.drabenex.ads.metrics.MetricsAPI.EcpmMatchResponse
import com.drabenex.ads.metrics.domain.ecpm.model.Network
import java.util.Locale

class EcpmMatchProcessor {

    /**
     * Cursor into dfpWaterfall; the main loop advances it once per produced response.
     */
    private var dfpIndex = 0
    /**
     * Cursor into apiWaterfall; it moves only on a name match or a repeated-ecpm match, so it can
     * lag behind or skip ahead of dfpIndex.
     */
    private var apiIndex = 0
    private var resultWaterfall: MutableList<EcpmMatchResponse> = mutableListOf()
    private var apiWaterfall: List<Network> = listOf()
    private var dfpWaterfall: List<DfpNetwork> = listOf()
    private var prebidEcpm: Float? = null
    /**
     * Maps an ecpm value to the names of api networks found in runs of consecutive entries sharing
     * that value.
     */
    private var repeatedEcpms = mutableMapOf<Float, MutableSet<String>>()
    fun matchEcpms(
        apiWaterfall: List<Network>,
        dfpWaterfall: List<String>,
        prebidEcpm: Float? = null
    ): List<EcpmMatchResponse> {
        restartState()
        this.apiWaterfall = mapApiWaterfall(apiWaterfall)
        this.dfpWaterfall = mapToEcpmNetwork(dfpWaterfall)
        this.prebidEcpm = prebidEcpm
        setRepeatedEcpms()
        while (hasNext(this.dfpWaterfall, dfpIndex)) {
            resultWaterfall.add(
                getMatchedNetwork()
            )
            dfpIndex++
        }
        // The returned list is the field itself.
        return resultWaterfall
    }

    private fun mapToEcpmNetwork(dfpWaterfall: List<String>) =
        dfpWaterfall.map { DfpNetwork(it, GamNetworkMapper.map(it)) }

    private fun mapApiWaterfall(apiWaterfall: List<Network>): List<Network> {
        // Any name containing chartboost in any letter case becomes exactly "ChartBoost" and keeps
        // its ecpm, so name matching compares against one fixed spelling.
        return apiWaterfall.map { network ->
            if (containChartboost(network)) Network("ChartBoost", network.ecpm)
            else network
        }
    }

    private data class DfpNetwork(val classname: String, val mappedName: String)

    private fun containChartboost(network: Network) =
        network.name.toLower().contains("ChartBoost".toLower())

    private fun String.toLower() = lowercase(Locale.ENGLISH)

    private fun restartState() {
        /**
         * New collections are assigned rather than cleared, so a list returned by an earlier call
         * is not altered.
         */
        resultWaterfall = mutableListOf()
        repeatedEcpms = mutableMapOf()
        apiIndex = 0
        dfpIndex = 0
    }

    // Groups names of consecutive api networks that share the same ecpm
    private fun setRepeatedEcpms() {
        var previousEcpm: Float? = null
        apiWaterfall.forEachIndexed { index, network ->
            val currentEcpm = network.ecpm()
            // Null ecpms count as 0, so consecutive networks without an ecpm also form a run.
            if (currentEcpm == previousEcpm) {
                handleRepeatedEcpms(currentEcpm, index)
            }
            previousEcpm = currentEcpm
        }
    }

    private fun handleRepeatedEcpms(
        currentEcpm: Float,
        index: Int
    ) {
        // Adds the current name to the set for its ecpm, or on the first repeat of that value
        // creates the set with both the previous and the current name.
        repeatedEcpms[currentEcpm]?.add(apiWaterfall[index].name)
            ?: run {
                repeatedEcpms[currentEcpm] =
                    mutableSetOf(apiWaterfall[index - 1].name, apiWaterfall[index].name)
            }
    }

    private fun hasNext(list: List<Any>, index: Int) = list.size > index

    private fun isLastItem(list: List<DfpNetwork>, index: Int) = index == list.size - 1

    private fun getMatchedNetwork(): EcpmMatchResponse {
        return if (canMoveForward()) matchNextWaterfallsIndexes()
        else matchNextDfpNetwork()
    }

    private fun canMoveForward() = hasNext(apiWaterfall, apiIndex) && hasNext(dfpWaterfall, dfpIndex)

    private fun matchNextDfpNetwork(): EcpmMatchResponse {
        // Reached only once the api list is used up. The last DFP entry gets an estimate at its
        // own position if the api cursor is at or beyond it; otherwise the entry repeats the
        // latest non-null ecpm, or 0 if there is none.
        val nextEcpm = if (isLastItem(dfpWaterfall, dfpIndex) && dfpIndex <= apiIndex)
            getEcpmAt(dfpIndex)
        else
            getLastSavedEcpm()

        return EcpmMatchResponse(dfpWaterfall[dfpIndex].classname, nextEcpm)
    }

    private fun getLastSavedEcpm(): Float {
        return resultWaterfall.lastOrNull { it.ecpm != null }?.let { it.ecpm() } ?: 0F
    }

    private fun matchNextWaterfallsIndexes(): EcpmMatchResponse {
        var nextEcpm: Float?
        val nextDfpName = dfpWaterfall[dfpIndex]
        val nextApiName = apiWaterfall[apiIndex]

        nextEcpm = when {

            // Exact name match at the cursor takes that network's ecpm and consumes it.
            nextDfpName.mappedName == nextApiName.name -> {
                apiIndex++
                nextApiName.ecpm
            }

            // The last DFP entry without an exact match gets an estimate at the api cursor, which
            // is not advanced.
            isLastItem(dfpWaterfall, dfpIndex) -> getEcpmAt(apiIndex)

            // A name belonging to any run of equal ecpms takes the ecpm at the cursor and moves it
            // on one step, since within a run the value is the same whichever network is taken.
            contains(repeatedEcpms, nextDfpName.mappedName) -> {
                val nextEcpm = nextApiName.ecpm
                apiIndex++
                nextEcpm
            }

            else -> {
                val foundIndex =
                    findNextOccurrence(apiWaterfall, nextDfpName.mappedName, apiIndex)
                if (foundIndex != null) {
                    // foundIndex is relative to apiIndex; e.g. apiIndex 3 and offset 2 take entry
                    // 5 and move the cursor to 6, skipping entries 3 and 4.
                    val nextEcpm: Float? = apiWaterfall[apiIndex + foundIndex].ecpm
                    apiIndex += foundIndex + 1
                    nextEcpm
                } else
                    null
            }
        }

        return EcpmMatchResponse(nextDfpName.classname, nextEcpm)
    }

    private fun contains(
        repeatedEcpms: Map<Float, Set<String>>,
        mappedName: String
    ): Boolean =
        repeatedEcpms.values.find { it.contains(mappedName) } != null

    // Searches only within the next MAX_RANGE_MATCHING api networks
    private fun findNextOccurrence(
        apiWaterfall: List<Network>,
        name: String,
        index: Int
    ): Int? {
        // The window is [index, min(index + 4, size)); e.g. index 8 with 10 networks searches only
        // 8 and 9.
        val foundIndex =
            apiWaterfall.subList(index, toIndex(index))
                .indexOfFirst { name == it.name }
        return if (foundIndex == -1) null else foundIndex
    }

    private fun toIndex(index: Int): Int {
        val plus = index + MAX_RANGE_MATCHING
        return if (plus <= apiWaterfall.size) plus else apiWaterfall.size
    }

    private fun getEcpmAt(index: Int) =
        prebidEcpm?.let {
            // The prebid ecpm is used when it lies between the ecpm before index and the one at
            // index; e.g. api ecpms 5, 3 at index 1 accept prebid 4 but not 6.
            if (ecpmIsInRange(apiWaterfall, index, it)) {
                it
            } else {
                getEcpmByAverage(apiWaterfall, index)
            }
        } ?: getEcpmByAverage(apiWaterfall, index)

    private fun getEcpmByAverage(apiWaterfall: List<Network>, index: Int) =
        takeEcpmIfIsFirst(apiWaterfall, index) ?: averageEcpm(apiWaterfall, index)

    private fun takeEcpmIfIsFirst(apiWaterfall: List<Network>, index: Int): Float? {
        // Index 0 has no previous network, so the first ecpm is returned instead of averaging with
        // 0.
        if (index == 0) return firstEcpm(apiWaterfall)
        return null
    }

    private fun firstEcpm(apiWaterfall: List<Network>) = apiWaterfall.firstOrNull()?.ecpm ?: 0F

    /**
     * E.g. ecpms 5, 3, 1 give (5 + 3) / 2 = 4 at index 1; at index 3, past the end, the missing
     * value counts as 0, giving 0.5.
     */
    private fun averageEcpm(apiWaterfall: List<Network>, index: Int) =
        previousEcpm(apiWaterfall, index).plus(postEcpm(apiWaterfall, index)).div(2)

    private fun ecpmIsInRange(apiWaterfall: List<Network>, index: Int, ecpm: Float) =
        ecpm <= previousEcpm(apiWaterfall, index) && ecpm >= postEcpm(apiWaterfall, index)

    private fun postEcpm(
        apiWaterfall: List<Network>,
        index: Int
    ) = apiWaterfall.getOrNull(index)?.ecpm ?: 0F

    private fun previousEcpm(
        apiWaterfall: List<Network>,
        index: Int
    ) = apiWaterfall.getOrNull(index - 1)?.ecpm ?: 0F

    private fun EcpmMatchResponse.ecpm() = this.ecpm ?: 0F

    private fun Network.ecpm() = this.ecpm ?: 0F

    companion object {
        const val MAX_RANGE_MATCHING = 4
    }
}
