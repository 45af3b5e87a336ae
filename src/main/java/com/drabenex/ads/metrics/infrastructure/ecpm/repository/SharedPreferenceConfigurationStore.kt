/*
 * Keeps one eCPM waterfall configuration as a single JSON string in private SharedPreferences. put
 * turns each Network into a PartnerDTO, wraps the map in EcpmConfigurationRepresentation and
 * serializes it with Gson. get parses the stored string back and turns each partner into a
 * Network. A missing key or malformed JSON gives an empty configuration instead of an exception.
 */
package com.drabenex.ads.metrics.infrastructure.ecpm.repository

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import com.drabenex.ads.metrics.domain.ecpm.model.ECpmConfiguration
import com.drabenex.ads.metrics.domain.ecpm.model.Network
import com.drabenex.ads.metrics.domain.ecpm.repository.LocalEcpmConfigurationStore
import com.drabenex.ads.metrics.infrastructure.ecpm.dto.PartnerDTO
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.annotations.SerializedName

internal class SharedPreferenceConfigurationStore(
    private val gson: Gson,
    application: Application
) : LocalEcpmConfigurationStore {

    /**
     * Opened on the first put or get, not at construction.
     */
    private val sharedPreferences: SharedPreferences by lazy {
        application.getSharedPreferences(LOCAL_CONFIG_SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
    }

    override fun put(waterfall: ECpmConfiguration) {
        // apply() commits asynchronously, and each call replaces the whole previously stored
        // configuration under the one key.
        sharedPreferences.edit().putString(KEY, gson.toJson(toRepresentation(waterfall))).apply()
    }

    override fun get(): ECpmConfiguration {
        return sharedPreferences.getString(KEY, null).toEcpmConfiguration()
    }

    private fun String?.toEcpmConfiguration(): ECpmConfiguration = try {
        // A missing key passes null to Gson, and so does stored JSON null; both end as an empty
        // map.
        ECpmConfiguration(gson.fromJson(this, EcpmConfigurationRepresentation::class.java)?.waterfall
            ?.mapValues { deviceConfig -> deviceConfig.value.map { network -> Network(network.name, network.cpm) } }
            ?: emptyMap())
    } catch (e: JsonSyntaxException) {
        // Only JsonSyntaxException is caught here; any other exception from parsing or mapping
        // reaches the caller.
        ECpmConfiguration(emptyMap())
    }

    @Suppress("MagicNumber")
    private fun toRepresentation(waterfall: ECpmConfiguration) = EcpmConfigurationRepresentation(
        waterfall.waterfallUnits.mapValues { (_, networks) -> networks.toListPartners() }
    )

    private fun List<Network>.toListPartners(): List<PartnerDTO> {
        return this.map { it.toPartnerDto() }
    }

    private fun Network.toPartnerDto(): PartnerDTO {
        // A null ecpm is written as 0f, so after a round trip get returns 0f rather than null.
        return PartnerDTO(this.name, this.ecpm ?: 0f)
    }

    /**
     * The "waterfall" JSON key must match what is already stored; otherwise Gson leaves this field
     * null and get falls back to an empty map.
     */
    data class EcpmConfigurationRepresentation(
        @SerializedName("waterfall") val waterfall: Map<String, List<PartnerDTO>>
    )

    companion object {
        private const val KEY = "ecpm_value"
        private const val LOCAL_CONFIG_SHARED_PREFERENCES_NAME = "ecpm_local_cache"
    }
}
