/*
 * Connects the xmediator SDK to the ad core as the ServerSupport for the xmediator ad server. init
 * loads toggles and adds a remote logger, then starts XMediatorSdk with settings built from the
 * constructor values. It reports completion through the caller's callback, either when SDK init
 * finishes or when mediation init finishes, as a toggle decides. Each factory method returns a
 * one-element list that wraps an xmediator adapter factory, first through the lazily built V1
 * configurator and then in an ad-space factory with a single-network configurator. trackingService
 * and debug are shared by both adapter factories.
 */
package com.drabenex.xads.xmediator

import android.app.Activity

import com.drabenex.ads.core.config.ServerSupport
import com.drabenex.ads.core.config.ServerSupportConfigurator
import com.drabenex.ads.core.config.domain.AdServer
import com.drabenex.ads.core.space.domain.IEmbeddedAdSpaceFactory
import com.drabenex.ads.core.space.domain.tracking.TrackingService
import com.drabenex.ads.core.space.infrastructure.EmbeddedAdSpaceFactory
import com.drabenex.ads.core.space.infrastructure.FullscreenAdSpaceFactory
import com.drabenex.tags.XTags
import com.drabenex.xads.xmediator.embedded.v1.XMediatorBannerAdAdapterFactory
import com.drabenex.xads.xmediator.fullscreen.XMediatorFullscreenAdAdapterFactory
import com.drabenex.xads.xmediator.tags.Toggles
import com.drabenex.xads.xmediator.tags.appendRemoteLogger
import com.drabenex.xmediator.core.api.XMediatorSdk
import com.drabenex.xmediator.core.api.entities.ConsentInformation
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.api.entities.UserProperties
import com.drabenex.xmediator.core.api.entities.buildCustomProperties
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

class XMediatorServerSupport(
    private val trackingService: TrackingService,
    private val appKey: String,
    private val userId: String,
    private val adUnitIds: Set<String>,
    private val debug: Boolean,
    private val host: String? = null,
    configuratorV1: ServerSupportConfigurator.() -> Unit
) : ServerSupport {

    /**
     * This is a constant true, so isReady reports true even before init has run.
     */
    private val readyToUse = true

    /**
     * The configurator is only created on first access from either factory method, not when this
     * object is constructed.
     */
    private val configurationV1 by lazy { XMediatorServerConfigurator(configuratorV1) }

    override val adServer: AdServer = AdServer.xmediator

    override fun init(activity: Activity, initializationCallback: () -> Unit) {
        // Toggles are loaded first because both init listeners read
        // Toggles.isAwaitMediationCallbackEnabled.
        Toggles.initToggles()
        // The logger uses the application context, not the activity, and is added before
        // XMediatorSdk.initialize starts.
        XMediatorLogger.appendRemoteLogger(
            context = activity.applicationContext,
            appId = appKey,
            userId = userId
        )

        // Both listeners receive the same callback; shouldAwaitMediationCallback decides which of
        // them invokes it on a successful init.
        XMediatorSdk.initialize(
            activity = activity,
            apiKey = appKey,
            settings = buildInitSettings(),
            onInitCompleteListener = { result ->
                onInitComplete(
                    result = result,
                    initializationCallback = initializationCallback
                )
            },
            onMediationInitCompleteListener = {
                onMediationInitComplete(initializationCallback = initializationCallback)
            }
        )
    }

    // On error the callback fires at once; otherwise it may wait for mediation init, depending on a toggle
    private fun onInitComplete(result: InitResult, initializationCallback: () -> Unit) {
        if (result is InitResult.Error) {
            initializationCallback()
            return
        }

        // With the toggle off, the callback fires here on success and onMediationInitComplete does
        // nothing; with it on, this path waits.
        if (!shouldAwaitMediationCallback()) {
            initializationCallback()
        }
    }

    private fun onMediationInitComplete(initializationCallback: () -> Unit) {
        // The toggle is read again on each call rather than cached from init.
        if (shouldAwaitMediationCallback()) {
            initializationCallback()
        }
    }

    private fun shouldAwaitMediationCallback(): Boolean =
        Toggles.isAwaitMediationCallbackEnabled()

    /**
     * testMode and debug both follow the constructor's debug flag, and custom properties start
     * empty.
     */
    private fun buildInitSettings() = InitSettings(
        userProperties = UserProperties(
            userId = userId,
            customProperties = buildCustomProperties { }
        ),
        consentInformation = if (grantConsentEnabled()) {
            // Permissive consent is sent only when the toggles category holds the grant tag;
            // otherwise consentInformation is null.
            ConsentInformation(gdprApplies = true, hasConsent = true)
        } else null,
        adUnitIds = adUnitIds,
        sdkVersion = "19.25.0",
        testMode = debug,
        debug = debug,
        host = host
    )

    private fun grantConsentEnabled(): Boolean =
        XTags.contains(
            XTags.CategoryName("toggles"),
            XTags.TagName("xmediator_grant_permissive_consent_enabled")
        )

    override val isReady: Boolean get() = readyToUse

    /**
     * The banner adapter factory is wrapped by the V1 embedded configuration before it goes into
     * EmbeddedAdSpaceFactory.
     */
    override fun createEmbeddedAdSpacesFactories(): List<IEmbeddedAdSpaceFactory> {
        return listOf(
            EmbeddedAdSpaceFactory(
                configurationV1.applyEmbeddedConfiguration(
                    XMediatorBannerAdAdapterFactory(
                        trackingService,
                        debug
                    )
                ),
                SingleNetworkEmbeddedAdSpaceConfigurator(AdServer.xmediator)
            )
        )
    }

    /**
     * The single fullscreen adapter factory is mapped through the V1 fullscreen configuration and
     * then wrapped, which keeps the result a one-element list.
     */
    override fun createFullscreenAdSpaceFactories(): List<FullscreenAdSpaceFactory> {
        return listOf(
            XMediatorFullscreenAdAdapterFactory(
                trackingService,
                debug
            )
        )
            .map { configurationV1.applyFullscreenConfiguration(it) }
            .map {
                FullscreenAdSpaceFactory(
                    it,
                    SingleNetworkFullscreenAdSpaceConfigurator(AdServer.xmediator)
                )
            }
    }
}
