package com.drabenex.xads.mediation.infrastructure.mediators.pollfish

import com.drabenex.xads.logger.AdsLogger
import com.drabenex.xads.mediation.domain.model.FullscreenLoadEventListener
import com.pollfish.Pollfish
import com.pollfish.builder.Params

/**
 * Runs a Pollfish call; a failure is logged instead of ending the coroutine's scope.
 */
internal inline fun exec(block: () -> Unit) {
    try {
        block()
    } catch (e: Exception) {
        AdsLogger.error("Pollfish", "Pollfish call failed", e)
    }
}

/**
 * Reports the request and asks Pollfish for a survey, in reward mode so it opens only when shown.
 */
internal fun loadPollfish(loadEventListener: FullscreenLoadEventListener, view: PollfishMediatedView) {
    loadEventListener.onRequested(view.getProperties(null))
    val params = Params.Builder(view.adUnit)
        .rewardMode(true)
        .offerwallMode(view.isOfferwall)
        .releaseMode(!view.isDebug)
        .pollfishSurveyReceivedListener(view)
        .pollfishSurveyNotAvailableListener(view)
        .pollfishOpenedListener(view)
        .pollfishSurveyCompletedListener(view)
        .pollfishClosedListener(view)
        .pollfishUserNotEligibleListener(view)
        .pollfishUserRejectedSurveyListener(view)
        .build()
    Pollfish.initWith(view.activity, params)
}
