/*
 * Converts the loosely typed Criteo init map into typed fields. Through create, app_id is the only
 * required value. Flags and numbers are read leniently, and a missing or malformed value falls
 * back to false, null or empty rather than failing.
 */
package com.drabenex.xmediator.mediation.criteo.entities

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import kotlin.text.toLongOrNull

data class CriteoInitParams(
    val appId: String,
    val test: Boolean,
    val bidSlots: Map<String, List<BidSlot>>,
    val verbose: Boolean,
    val initDelay: Long? = null,
    val doNotSell: Boolean?,
    val resetConsent: Boolean
) {
    companion object {

        private const val KEY_APPLICATION_ID = "app_id"
        private const val KEY_TEST = "test"
        private const val KEY_VERBOSE = "verbose"
        private const val KEY_BID_SLOTS = "bid_slots"
        private const val KEY_INIT_DELAY = "init_delay"
        private const val KEY_DO_NOT_SELL = "com_drabenex_xmediator_do_not_sell"
        private const val KEY_RESET_CONSENT = "reset_consent"

        fun create(params: Map<String, Any>): Either<AdapterLoadError, CriteoInitParams> {
            val appId = params[KEY_APPLICATION_ID] as? String
            // A missing value turns into the string "null", which toBoolean reads as false. Only a
            // case-insensitive "true" gives true: "TRUE" is true, while 1 is false.
            val test = params[KEY_TEST].toString().toBoolean()
            val verbose = params[KEY_VERBOSE].toString().toBoolean()
            // A missing or non-integer value gives null. For example, "1500" gives 1500, but 1.5
            // gives null because "1.5" fails toLongOrNull.
            val initDelay = params[KEY_INIT_DELAY].toString().toLongOrNull()
            // Because of erasure, the cast only checks that the value is a Map, not the types of
            // its contents. A missing or non-Map value gives an empty map.
            val bidSlots = params[KEY_BID_SLOTS] as? Map<String, List<BidSlot>> ?: emptyMap()
            // Unlike the flags above, this must be an actual Boolean. The string "true" gives null
            // here.
            val doNotSell = params[KEY_DO_NOT_SELL] as? Boolean
            val resetConsent = params[KEY_RESET_CONSENT].toString().toBoolean()

            return when {
                // A missing app_id, or one that is not a String, is the only input that fails
                // creation.
                appId == null -> AdapterLoadError.Initialization.error()
                else -> CriteoInitParams(
                    appId,
                    test,
                    bidSlots,
                    verbose,
                    initDelay,
                    doNotSell = doNotSell,
                    resetConsent = resetConsent
                ).success()
            }
        }
    }
}
