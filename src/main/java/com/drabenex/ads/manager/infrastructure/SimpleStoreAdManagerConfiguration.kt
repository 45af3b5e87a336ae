/*
 * Persists one ad manager configuration as a single Gson JSON string under a fixed key in a
 * SimpleStore, mapping between domain objects and protocol representation classes. get reads the
 * string and parses it on Dispatchers.Default, while put converts, serializes and writes in that
 * same context. Each put overwrites the previous value.
 */
package com.drabenex.ads.manager.infrastructure

import com.drabenex.ads.manager.domain.AdManagerConfiguration
import com.drabenex.ads.manager.domain.AdSpaceConfiguration
import com.drabenex.ads.manager.domain.CappingRule
import com.drabenex.ads.manager.domain.LocalAdManagerConfiguration
import com.drabenex.ads.manager.domain.SimpleStore
import com.drabenex.ads.manager.infrastructure.protocol.AdManagerConfigurationRepresentation
import com.drabenex.ads.manager.infrastructure.protocol.AdSpaceConfigurationRepresentation
import com.drabenex.ads.manager.infrastructure.protocol.CappingRuleRepresentation
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SimpleStoreAdManagerConfiguration(
    private val gson: Gson,
    private val simpleStore: SimpleStore
) : LocalAdManagerConfiguration {

    companion object {
        /**
         * Every read and write uses this one key, so only one configuration is kept at a time.
         */
        private const val KEY = "admanager_config"
    }

    override suspend fun get(): AdManagerConfiguration? {
        // An absent key returns null without entering the Default dispatcher.
        return simpleStore.get(KEY)?.let { json ->
            withContext(Dispatchers.Default) {
                json.toAdManagerConfiguration()
            }
        }
    }

    override suspend fun put(adManagerConfiguration: AdManagerConfiguration) {
        withContext(Dispatchers.Default) {
            val json = gson.toJson(adManagerConfiguration.toRepresentation())
            simpleStore.set(KEY, json)
        }
    }

    /**
     * Member extension, so it is callable only where this instance is in scope; malformed JSON
     * yields null instead of propagating the exception.
     */
    fun String.toAdManagerConfiguration(): AdManagerConfiguration? =
        try {
            val representation = gson.fromJson(this, AdManagerConfigurationRepresentation::class.java)
            // Missing lists in the stored JSON become empty lists rather than nulls.
            AdManagerConfiguration(
                ttl = representation.ttl,
                adSpaceConfigurations = representation?.adSpaceConfigurations?.map { it.toAdSpaceConfiguration() } ?: emptyList(),
                cappingRules = representation?.cappingRules?.map { it.toCappingRule() } ?: emptyList()
            )
        } catch (exception: JsonSyntaxException) {
            null
        }

    private fun AdManagerConfiguration.toRepresentation() =
        AdManagerConfigurationRepresentation(
            ttl = ttl,
            adSpaceConfigurations = adSpaceConfigurations.map { it.toAdSpaceConfigurationRepresentation() },
            cappingRules = cappingRules.map { it.toCappingRuleRepresentation() }
        )

    /**
     * Sets are written as lists; toCappingRule turns them back into sets, so stored triggers
     * ["a","a"] read back as {"a"}.
     */
    private fun CappingRule.toCappingRuleRepresentation() = CappingRuleRepresentation(
        triggers = triggers.toList(),
        targets = targets.toList(),
        amount = amount,
        resetPeriod = resetPeriod
    )

    /**
     * serverInternal is stored under the representation's server field and restored from it on
     * read.
     */
    private fun AdSpaceConfiguration.toAdSpaceConfigurationRepresentation() =
        AdSpaceConfigurationRepresentation(
            id = id,
            type = type,
            server = serverInternal,
            name = name,
            extras = extras
        )

    private fun CappingRuleRepresentation.toCappingRule() =
        CappingRule(
            triggers = triggers.toSet(),
            targets = targets.toSet(),
            amount = amount,
            resetPeriod = resetPeriod
        )

    private fun AdSpaceConfigurationRepresentation.toAdSpaceConfiguration(): AdSpaceConfiguration =
        AdSpaceConfiguration(
            name = name,
            serverInternal = server,
            id = id,
            type = type,
            extras = extras?.mapValues { it.value.toString() } ?: emptyMap()
        )


}
