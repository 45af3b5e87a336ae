package com.drabenex.xads.mediation.domain.model

import android.content.Context

/**
 * A network that mediation can load ads from. A type the network does not serve gives null.
 */
interface Mediator {
    val name: String

    suspend fun init() {}

    fun loadBannerView(
        adUnit: String,
        bannerEventListener: BannerEventListener,
        context: Context,
        prebidKeys: Map<String, String>
    ): MediatedBannerView? = null

    fun loadRewarded(adUnit: String, context: Context): MediatedFullscreen? = null

    fun loadInterstitial(adUnit: String, context: Context): MediatedFullscreen? = null

    fun loadSurvey(adUnit: String, context: Context): MediatedFullscreen? = null
}
