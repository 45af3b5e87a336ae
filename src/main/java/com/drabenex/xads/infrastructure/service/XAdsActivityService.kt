package com.drabenex.xads.infrastructure.service

import android.app.Activity
import com.drabenex.xads.XAds
import com.drabenex.xads.domain.service.ActivityService
import java.lang.ref.WeakReference

/**
 * Creates the mediation activity, waiting for it when the toggle says so; nothing once the
 * activity is gone.
 */
class XAdsActivityService(
    private val activity: WeakReference<Activity>,
    private val toggleService: XTagsTogglesService
) : ActivityService {

    override suspend fun launch() {
        val activity = activity.get() ?: return
        if (toggleService.isWaitLeakActivityInitializationEnabled()) {
            XAds.createAndWaitMediationActivity(activity)
        } else {
            XAds.createMediationActivity(activity)
        }
    }
}
