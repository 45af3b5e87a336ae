/*
 * Fetches eCPM waterfalls over Retrofit from ecpm/waterfall and maps each ad unit's partner list
 * to a list of Networks. Each call builds its own Retrofit instance on the shared OkHttpClient.
 */
package com.drabenex.ads.metrics.infrastructure.ecpm.repository

import com.drabenex.ads.metrics.domain.ecpm.model.ECpmConfiguration
import com.drabenex.ads.metrics.domain.ecpm.model.Network
import com.drabenex.ads.metrics.domain.ecpm.repository.ECpmConfigurationRepository
import com.drabenex.ads.metrics.infrastructure.ecpm.repository.SharedPreferenceConfigurationStore.EcpmConfigurationRepresentation
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query

internal interface EcpmClient {
    /**
     * The Set is sent as one adUnits query parameter per element.
     */
    @GET("ecpm/waterfall")
    suspend fun getWaterfall(@Query("adUnits") adUnits: Set<String>): EcpmConfigurationRepresentation
}

/**
 * Asks the host that [hostProvider] gives at the time of the call for the ad units' waterfalls.
 */
internal class RetrofitEcpmConfigurationRepository(
    private val httpClient: OkHttpClient,
    private val hostProvider: () -> String
) : ECpmConfigurationRepository {
    /**
     * Retrofit requires the base URL to end in '/'. Each partner's Float cpm becomes Network.ecpm
     * unchanged, and the order of partners is kept.
     */
    override suspend fun getWaterfall(adUnits: Set<String>): ECpmConfiguration =
        Retrofit.Builder()
            .baseUrl(hostProvider())
            .client(httpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(EcpmClient::class.java)
            .getWaterfall(adUnits)
            .waterfall
            .mapValues { (_, partners) -> partners.map { Network(it.name, it.cpm) } }
            .let(::ECpmConfiguration)
}
