/*
 * Only banners are served; rewarded, interstitial and survey loads keep the interface's null
 * defaults, and init is the default no-op. All banners of one instance share the lifecycle service
 * given at construction, a fresh in-memory store by default, so lifecycles are tracked per
 * mediator instance.
 */
package com.drabenex.xads.mediation.infrastructure.mediators.dfp

import android.content.Context
import com.drabenex.xads.mediation.domain.model.BannerEventListener
import com.drabenex.xads.mediation.domain.model.MediatedBannerView
import com.drabenex.xads.mediation.domain.model.Mediator
import com.drabenex.xads.mediation.domain.service.LifecycleService
import com.drabenex.xads.mediation.infrastructure.repository.InMemoryLifecycleRepository

/**
 * Serves Ad Manager banners.
 */
class DfpMediator(
    private val lifecycleService: LifecycleService = LifecycleService(InMemoryLifecycleRepository())
) : Mediator {
    override val name: String get() = NAME

    override fun loadBannerView(
        adUnit: String,
        bannerEventListener: BannerEventListener,
        context: Context,
        prebidKeys: Map<String, String>
    ): MediatedBannerView = DfpMediatedBannerView(context, adUnit, bannerEventListener, prebidKeys, lifecycleService)

    companion object {
        const val NAME = "dfp"
    }
}
