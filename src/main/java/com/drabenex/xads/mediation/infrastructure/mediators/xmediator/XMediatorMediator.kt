/*
 * Creates XMediator banners, rewarded ads and interstitials; surveys keep the null default. Each
 * load casts the given context to Activity, so a context that is not an Activity throws
 * ClassCastException. Init turns the SDK's callback-based initialize into a suspending call whose
 * end depends on the await toggle.
 */
package com.drabenex.xads.mediation.infrastructure.mediators.xmediator

import android.app.Activity
import android.content.Context
import com.drabenex.ads.core.space.domain.CustomTrackingProperties
import com.drabenex.xads.mediation.domain.model.BannerEventListener
import com.drabenex.xads.mediation.domain.model.MediatedBannerView
import com.drabenex.xads.mediation.domain.model.MediatedFullscreen
import com.drabenex.xads.mediation.domain.model.Mediator
import com.drabenex.xmediator.core.api.XMediatorSdk
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.api.entities.UserProperties
import com.drabenex.xmediator.core.api.entities.buildCustomProperties
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Serves the XMediator ad units through the mediation SDK. Its init lasts until the SDK is
 * initialised, or until its networks are too when the await toggle is on; a failed init ends it
 * as well, and the SDK then gives no ads.
 */
class XMediatorMediator(
    private val activity: Activity,
    private val appKey: String,
    private val userId: String,
    private val adUnitIds: Set<String>,
    private val debug: Boolean,
    private val host: String? = null
) : Mediator {
    override val name: String get() = NAME

    /**
     * No cancellation handler is registered, so cancelling the waiting coroutine only ends the
     * wait, not the SDK's initialisation.
     */
    override suspend fun init() = suspendCancellableCoroutine { continuation ->
        val await = Toggles.isAwaitMediationCallbackEnabled()
        XMediatorSdk.initialize(
            activity = activity,
            apiKey = appKey,
            settings = InitSettings(
                userProperties = UserProperties(userId = userId, customProperties = buildCustomProperties { }),
                consentInformation = null,
                adUnitIds = adUnitIds,
                sdkVersion = SDK_VERSION,
                testMode = debug,
                debug = debug,
                host = host
            ),
            onInitCompleteListener = { result -> if (result is InitResult.Error || !await) continuation.resume(Unit) },
            onMediationInitCompleteListener = { if (await) continuation.resume(Unit) }
        )
    }

    override fun loadBannerView(
        adUnit: String,
        bannerEventListener: BannerEventListener,
        context: Context,
        prebidKeys: Map<String, String>
    ): MediatedBannerView = XMediatorMediatedBannerView(context as Activity, adUnit, bannerEventListener)

    override fun loadRewarded(adUnit: String, context: Context): MediatedFullscreen =
        XMediatorMediatedFullscreen(context as Activity, adUnit, rewarded = true)

    override fun loadInterstitial(adUnit: String, context: Context): MediatedFullscreen =
        XMediatorMediatedFullscreen(context as Activity, adUnit, rewarded = false)

    companion object {
        const val NAME = "xmediator"
        private const val SDK_VERSION = "19.25.0"

        // Shared by the banner and fullscreen wrappers as the base of every event's properties.
        internal fun properties(adUnit: String): Map<String, Any> = mapOf(
            CustomTrackingProperties.MEDIATOR to NAME,
            CustomTrackingProperties.ADUNIT_ID to adUnit
        )
    }
}
