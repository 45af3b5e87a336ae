/*
 * Builds a mediated banner view for a space name. It passes the banner configuration's ad unit,
 * mediator and prebid keys, together with the listener and context, to the mediation service. It
 * returns null when the name has no configuration or the service returns none.
 */
package com.drabenex.xads.sponsored.domain.action

import android.content.Context
import com.drabenex.xads.mediation.domain.model.BannerEventListener
import com.drabenex.xads.mediation.domain.model.MediatedBannerView
import com.drabenex.xads.sponsored.domain.service.AdConfigurationBannerService
import com.drabenex.xads.sponsored.domain.service.MediationService

class MediatedBannerViewFactory(
    private val adConfigurationService: AdConfigurationBannerService,
    private val mediationService: MediationService
) {
    fun create(name: String, bannerEventListener: BannerEventListener, context: Context): MediatedBannerView? {
        return adConfigurationService.get(name)?.let {
            mediationService.getMediatedBannerView(
                it.adUnit,
                bannerEventListener,
                it.mediator,
                it.prebidKeys,
                context
            )
        }
    }
}
