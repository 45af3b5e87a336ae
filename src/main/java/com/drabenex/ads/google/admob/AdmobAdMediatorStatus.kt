package com.drabenex.ads.google.admob

import com.drabenex.ads.metrics.GamNetworkMapper
import com.drabenex.ads.metrics.domain.service.AdMediatorStatus
import com.drabenex.ads.metrics.domain.service.AdNetworkState
import com.drabenex.ads.metrics.domain.service.AdNetworkStatus
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.AdapterStatus

/**
 * The state of each adapter that Google Mobile Ads started, by network name; none before it has
 * started.
 */
class AdmobAdMediatorStatus : AdMediatorStatus {
    override val networksStatus: List<AdNetworkStatus>
        get() = MobileAds.getInitializationStatus()?.adapterStatusMap.orEmpty().map { (classname, status) ->
            AdNetworkStatus(
                GamNetworkMapper.map(classname),
                if (status.initializationState == AdapterStatus.State.READY) AdNetworkState.READY else AdNetworkState.NOT_READY,
                status.description
            )
        }
}
