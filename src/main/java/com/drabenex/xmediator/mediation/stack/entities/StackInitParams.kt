/*
 * Turns an untyped parameter map into StackInitParams. Only a missing or non-String seller_id
 * makes it fail, with AdapterLoadError.Initialization; every other field falls back to null or
 * false.
 */
package com.drabenex.xmediator.mediation.stack.entities

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

data class StackInitParams(
    val sellerId: String,
    val storeUrl: String? = null,
    val storeId: String? = null,
    val test: Boolean,
    val verbose: Boolean,
    val hasUserConsent: Boolean?,
    val doNotSell: Boolean?,
    val economicArea: String?
) {
    companion object {
        fun create(
            params: Map<String, Any>
        ): Either<AdapterLoadError, StackInitParams> {
            // A value that is present but is not a String counts as missing here.
            val sellerId = params["seller_id"] as? String
            val storeUrl = params["store_url"] as? String
            val storeId = params["store_id"] as? String
            // A missing key becomes "null", which parses to false. A Boolean true or a String
            // "TRUE" both parse to true, since toBoolean ignores case.
            val test = params["test"].toString().toBoolean()
            val verbose = params["verbose"].toString().toBoolean()
            // Unlike test and verbose, an absent consent key stays null rather than becoming
            // false.
            val hasUserConsent = params["com_drabenex_xmediator_has_user_consent"]?.toString()?.toBoolean()
            val doNotSell = params["com_drabenex_xmediator_do_not_sell"]?.toString()?.toBoolean()
            val economicArea = params["com_drabenex_xmediator_economic_area"] as? String
            return if (sellerId == null) {
                error(AdapterLoadError.Initialization)
            } else {
                success(StackInitParams(sellerId, storeUrl, storeId, test, verbose, hasUserConsent, doNotSell, economicArea))
            }
        }
    }
}
