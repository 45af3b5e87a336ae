package com.drabenex.ads.google.utils

import com.drabenex.ads.core.space.domain.CustomTrackingProperties
import com.google.android.gms.ads.AdError

/**
 * Google Mobile Ads errors as tracking properties.
 */
object GADErrorMapper {

    /**
     * A show that the network refused: the reason "mediator" names the event "fail_to_show".
     */
    fun getShowErrorProperty(adError: AdError): Map<String, Any> = mapOf(
        CustomTrackingProperties.REASON to "mediator",
        CustomTrackingProperties.ERROR to "${adError.code}: ${adError.message}"
    )

    fun getErrorDescriptionProperty(errorCode: Int): Map<String, Any> = mapOf(
        CustomTrackingProperties.ERROR to when (errorCode) {
            0 -> "internal_error"
            1 -> "invalid_request"
            2 -> "network_error"
            3 -> "no_fill"
            else -> "error_$errorCode"
        }
    )
}
