/*
 * Adapts the Pollfish survey SDK to the `MediatedFullscreen` contract. `load` registers the ad
 * unit with the lifecycle service and launches loading in the coroutine scope. Pollfish then calls
 * back into the listener interfaces this class implements, and each callback becomes a load or
 * show event carrying a merged property map. `surveyInfo` is kept from the received callback.
 * During one shown survey, `cancelMessage` and `isSurveyCompleted` are collected and then read
 * when it closes. `show` has to be called before the opened, completed and closed callbacks, or
 * their events are dropped.
 */
package com.drabenex.xads.mediation.infrastructure.mediators.pollfish

import android.app.Activity

import com.drabenex.xads.mediation.domain.model.FullscreenLoadEventListener
import com.drabenex.xads.mediation.domain.model.FullscreenShowEventListener
import com.drabenex.xads.mediation.domain.model.MediatedFullscreen
import com.drabenex.xads.mediation.domain.service.LifecycleService
import com.drabenex.xads.mediation.infrastructure.parser.PollfishParser
import com.pollfish.Pollfish
import com.pollfish.callback.PollfishClosedListener
import com.pollfish.callback.PollfishOpenedListener
import com.pollfish.callback.PollfishSurveyCompletedListener
import com.pollfish.callback.PollfishSurveyNotAvailableListener
import com.pollfish.callback.PollfishSurveyReceivedListener
import com.pollfish.callback.PollfishUserNotEligibleListener
import com.pollfish.callback.PollfishUserRejectedSurveyListener
import com.pollfish.callback.SurveyInfo

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class PollfishMediatedView(
    internal val adUnit: String,
    internal val isOfferwall: Boolean,
    internal val activity: Activity,
    internal val isDebug: Boolean = true,
    private val coroutineScope: CoroutineScope = MainScope(),
    private val pollfishParser: PollfishParser = PollfishParser(),
    private val lifecycleService: LifecycleService
) :
    MediatedFullscreen,
    PollfishSurveyReceivedListener,
    PollfishClosedListener,
    PollfishSurveyCompletedListener,
    PollfishSurveyNotAvailableListener,
    PollfishUserRejectedSurveyListener,
    PollfishUserNotEligibleListener,
    PollfishOpenedListener {

    /**
     * Set by `show`. Callbacks that arrive while this is null are silently skipped by the safe
     * calls.
     */
    private var showEventListener: FullscreenShowEventListener? = null
    private var loadEventListener: FullscreenLoadEventListener? = null
    /**
     * Last survey info received, reused for the properties of every later event. While null, no
     * parsed extras are added.
     */
    private var surveyInfo: SurveyInfo? = null
    /**
     * Error reason attached to `onCancel`. It is reset to "close" on each open and overwritten by
     * the not-eligible or rejected callbacks.
     */
    private var cancelMessage = "close"
    private var job: Job? = null
    /**
     * Only a completed survey that passes the offerwall check sets this. It decides whether
     * closing reports `onClose` or `onCancel`.
     */
    private var isSurveyCompleted = false

    override fun load(loadEventListener: FullscreenLoadEventListener) {
        this.loadEventListener = loadEventListener
        // The listener is stored first, so the "already_loaded" failure can still be reported
        // through it. In that case neither the lifecycle request nor the coroutine runs.
        if (pollfishWasAlreadyLoaded()) {
            return
        }
        lifecycleService.request(adUnit)

        job = coroutineScope.launch {
            exec {
                loadPollfish(loadEventListener, this@PollfishMediatedView)
            }
        }
    }

    private fun pollfishWasAlreadyLoaded(): Boolean {
        if (Pollfish.isPollfishPresent()) {
            loadEventListener?.onFailedToLoad(
                getProperties(
                    surveyInfo
                ) + PollfishProperties.getErrorProperties("already_loaded")
            )
            return true
        }
        return false
    }

    override fun show(showEventListener: FullscreenShowEventListener) {
        this.showEventListener = showEventListener
        // Readiness comes from the SDK alone. When no survey is present, the failure carries the
        // current properties with no error key.
        if (Pollfish.isPollfishPresent()) {
            Pollfish.show(activity)
        } else {
            showEventListener.onFailedToShow(getProperties(surveyInfo))
        }
    }

    override fun isReady(): Boolean {
        return Pollfish.isPollfishPresent()
    }

    /**
     * Kotlin map `+` lets the right side win on duplicate keys. Lifecycle values therefore
     * override device values, which override parsed survey values, which override the base ad-unit
     * properties.
     */
    internal fun getProperties(surveyInfo: SurveyInfo?): Map<String, Any> {
        val extraProperties = surveyInfo?.let { pollfishParser.parse(surveyInfo) } ?: emptyMap()
        return PollfishProperties.pollfishProperties(adUnit) + extraProperties + PollfishProperties.getDynamicDeviceProperties() + lifecycleProperty()
    }

    /**
     * Empty when the service has no lifecycle for this ad unit.
     */
    private fun lifecycleProperty(): Map<String, Any> = lifecycleService.getLifecycle(adUnit)?.property ?: emptyMap()

    /**
     * A null `surveyInfo` still reports loaded, but only with the base, device and lifecycle
     * properties.
     */
    override fun onPollfishSurveyReceived(surveyInfo: SurveyInfo?) {
        this.surveyInfo = surveyInfo
        loadEventListener?.onLoaded(getProperties(surveyInfo))
    }

    override fun onPollfishClosed() {
        // `this` is the nullable show listener, so nothing is reported if `show` was never called.
        with(showEventListener) {
            if (isSurveyCompleted) {
                this?.onClose(getProperties(surveyInfo))
            } else {
                // For example, after `onUserRejectedSurvey` this cancel carries the error
                // properties for "rejected_by_user".
                this?.onCancel(getProperties(surveyInfo) + PollfishProperties.getErrorProperties(cancelMessage))
            }
        }
    }

    override fun onPollfishOpened() {
        // Resetting on each open keeps the outcome of an earlier survey from leaking into this
        // one.
        cancelMessage = "close"
        isSurveyCompleted = false
        showEventListener?.onShow(getProperties(surveyInfo))
    }

    /**
     * The parameter is used for the impression but is not stored. A later close still builds its
     * properties from the `surveyInfo` field.
     */
    override fun onPollfishSurveyCompleted(surveyInfo: SurveyInfo) {
        // For an offerwall with a missing reward name or value, nothing is recorded. The survey
        // then closes as a cancel with the current `cancelMessage`.
        if (isInvalidResponseOfferwall(surveyInfo)) {
            return
        }
        isSurveyCompleted = true
        showEventListener?.onImpression(getProperties(surveyInfo))
    }

    /**
     * Reported as a load failure with no error key.
     */
    override fun onPollfishSurveyNotAvailable() {
        loadEventListener?.onFailedToLoad(getProperties(surveyInfo))
    }

    /**
     * Only records the reason; it is reported at close if the survey was not completed.
     */
    override fun onUserNotEligible() {
        cancelMessage = "not_eligible"
    }

    override fun onUserRejectedSurvey() {
        cancelMessage = "rejected_by_user"
    }

    private fun isInvalidResponseOfferwall(surveyInfo: SurveyInfo): Boolean {
        // For non-offerwall units this is always false, so every completion counts.
        return isOfferwall && (surveyInfo.rewardValue == null || surveyInfo.rewardName == null)
    }
}
