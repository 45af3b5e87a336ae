/*
 * Checks how each network's init and load params classes parse plain maps. Some parsers return an
 * Either and others a nullable object, so the first test reduces both to accepted or refused. The
 * second test feeds consent flags of the wrong type under the SDK's two consent keys. Those flags
 * are ignored except by StackInitParams, which reads them by their text.
 */
package com.drabenex.xmediator.mediation

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.mediation.chartboost.ChartboostLoadParams
import com.drabenex.xmediator.mediation.criteo.entities.CriteoInitParams
import com.drabenex.xmediator.mediation.hyprmx.HyprMXInitParams
import com.drabenex.xmediator.mediation.hyprmx.HyprMXLoadParams
import com.drabenex.xmediator.mediation.ogury.OguryInitParams
import com.drabenex.xmediator.mediation.ogury.OguryLoadParams
import com.drabenex.xmediator.mediation.stack.entities.StackInitParams
import com.drabenex.xmediator.mediation.unity.UnityInitParams
import com.drabenex.xmediator.mediation.unity.UnityLoadParams
import com.drabenex.xmediator.mediation.vungle.VungleInitParams
import com.drabenex.xmediator.mediation.vungle.VungleLoadParams
import org.junit.Assert.assertEquals
import org.junit.Test

/**
 * The keys under which the params parsers below read the consent flags.
 */
private const val HAS_USER_CONSENT = "com_drabenex_xmediator_has_user_consent"
private const val DO_NOT_SELL = "com_drabenex_xmediator_do_not_sell"

class MediationParamsTest {

    @Test
    fun aMissingOrBlankRequiredKeyIsRefused() {
        // Each pair is a required key and a parser given a map that holds only that key or
        // nothing.
        val parsers = listOf<Pair<String, (Map<String, String>) -> Any?>>(
            "distributor_id" to { HyprMXInitParams.createFrom(it) },
            "placement_id" to { HyprMXLoadParams.createFrom(it) },
            "asset_key" to { OguryInitParams.createFrom(it) },
            "ad_unit_id" to { OguryLoadParams.createFrom(it) },
            "game_id" to { UnityInitParams.createFrom(it) },
            "placement_id" to { UnityLoadParams.createFrom(it) },
            "app_id" to { VungleInitParams.createFrom(it) },
            "placement_id" to { VungleLoadParams.createFrom(it) },
            "ad_location" to { ChartboostLoadParams.createFrom(it) }
        )
        for ((key, parse) in parsers) {
            // Three inputs for each key: no key, a blank value and a real value.
            val accepted = listOf(emptyMap(), mapOf(key to " "), mapOf(key to "id-1"))
                .map { parse(it).let { result -> if (result is Either<*, *>) result is Either.Success<*> else result != null } }
            // The key is the failure message. placement_id appears three times, so a failure under
            // that key does not say which parser it was.
            assertEquals(key, listOf(false, false, true), accepted)
        }
        // These two only need the key present.
        assertEquals(Either.Error(AdapterLoadError.Initialization), CriteoInitParams.create(emptyMap()))
        assertEquals(Either.Error(AdapterLoadError.Initialization), StackInitParams.create(emptyMap()))
    }

    @Test
    fun consentFlagsOfTheWrongTypeAreNoSignalExceptForStack() {
        // The consent flag is the String "true" and do-not-sell is the Int 1, neither of them a
        // Boolean.
        val params = mapOf("distributor_id" to "d", "placement_id" to "p", "app_id" to "a", "seller_id" to "s", HAS_USER_CONSENT to "true", DO_NOT_SELL to 1)

        val hyprMX = (HyprMXLoadParams.createFrom(params) as Either.Success).value
        // HyprMX load params leave both flags null instead of converting them.
        assertEquals(listOf(null, null), listOf(hyprMX.hasUserConsent, hyprMX.doNotSell))
        val vungle = VungleInitParams.createFrom(params)!!
        assertEquals(listOf(null, null), listOf(vungle.hasUserConsent, vungle.doNotSell))
        // A real Boolean under the same key is read, so the value's type is what decides.
        assertEquals(true, VungleLoadParams.createFrom(params + (HAS_USER_CONSENT to true))!!.hasUserConsent)
        // Stack reads any value by its text.
        val stack = (StackInitParams.create(params) as Either.Success).value
        // "true" reads as true. The text "1" is not "true", so it reads as false.
        assertEquals(listOf(true, false), listOf(stack.hasUserConsent, stack.doNotSell))
    }
}
