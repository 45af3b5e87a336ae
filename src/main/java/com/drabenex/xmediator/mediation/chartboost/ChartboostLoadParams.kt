/*
 * Turns a string map of network parameters into Chartboost load settings. It returns either the
 * parsed settings or an invalid-configuration error, and logs a warning when parsing fails.
 */
package com.drabenex.xmediator.mediation.chartboost

import com.chartboost.sdk.Mediation
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.chartboost.utils.chartboost

internal data class ChartboostLoadParams(
    val adLocation: String,
    val mediation: Mediation
) {
    companion object {
        private const val ad_location = "ad_location"
        private const val mediation_name = "mediation_name"
        /**
         * A non-blank ad_location is required, and mediation_name falls back to XMediator. For
         * example, {ad_location: "home"} succeeds, while {ad_location: " "} fails the blank check
         * and reaches the run block.
         */
        fun createFrom(params: Map<String, String>): Either<AdapterLoadError, ChartboostLoadParams> =
            params[ad_location]
                ?.takeIf { it.isNotBlank() }
                ?.let {
                    val mediationName = params[mediation_name] ?: "XMediator"
                    ChartboostLoadParams(
                        adLocation = it,
                        mediation = Mediation(mediationName, "1.2.0", "9.2.1.0")
                    ).success()
                } ?: run {
                    // This branch is reached for both a missing and a blank ad_location, and the
                    // warning is given the full param map.
                    XMediatorLogger.warning(Category.chartboost) { logCreateFromParams(params) }
                    AdapterLoadError.InvalidConfiguration.error()
                }
    }
}
