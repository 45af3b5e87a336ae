/*
 * Checks capping with two rules on the interstitial type: one show per 60 seconds and two per 3600
 * seconds. Time is the injected clock now, in milliseconds. Each action builds its own repository
 * over the same preferences, so counts must come from the store.
 */
package com.drabenex.ads.core.capping

import android.content.Context
import com.drabenex.ads.core.capping.action.DefaultIsAdAllowed
import com.drabenex.ads.core.capping.action.NotifyAdShown
import com.drabenex.ads.core.capping.domain.DefaultAdDisplayMetricsRepository
import com.drabenex.ads.core.capping.infrastructure.AdDisplayMetricsJsonCodec
import com.drabenex.ads.core.capping.infrastructure.SharedPreferencesStore
import com.drabenex.ads.core.config.domain.AdSpaceConfiguration
import com.drabenex.ads.manager.domain.CappingRule
import com.drabenex.ads.manager.domain.CappingRulesRepository
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CappingTest {

    @Test
    fun aShowCountsForItsRulesPeriodOnlyAndSurvivesANewRepository() {
        val rules = object : CappingRulesRepository {
            override fun findAll() = listOf(
                CappingRule(setOf("interstitial"), setOf("interstitial"), amount = 1, resetPeriod = 60),
                CappingRule(setOf("interstitial"), setOf("interstitial"), amount = 2, resetPeriod = 3600)
            )
        }
        val preferences = RuntimeEnvironment.getApplication().getSharedPreferences("capping", Context.MODE_PRIVATE)
        // A new repository on each call means in-memory state cannot explain a count; only
        // SharedPreferences links them.
        fun repository() = DefaultAdDisplayMetricsRepository(SharedPreferencesStore(preferences), AdDisplayMetricsJsonCodec())
        var now = 1_000_000L
        val interstitial = AdSpaceConfiguration("level_end", "test", "unit", "interstitial")
        val isAllowed = DefaultIsAdAllowed(rules, repository(), { now })

        NotifyAdShown(rules, repository()) { now }("interstitial")
        // One show at 1_000_000 fills the 60-second rule's amount of 1.
        assertFalse(isAllowed(interstitial))

        now += 60_000
        // At 60_000 ms after the first show, the minute rule allows again, and the hourly rule has
        // counted 1 of 2.
        assertTrue(isAllowed(interstitial))
        NotifyAdShown(rules, repository()) { now }("interstitial")
        now += 60_000
        // At 1_120_000 the minute rule allows again, but shows at 1_000_000 and 1_060_000 fill the
        // hourly amount of 2.
        assertFalse("the hourly rule has counted two shows", isAllowed(interstitial))

        now += 3_600_000
        // Now 4_720_000: both shows are more than 3_600_000 ms old.
        assertTrue(isAllowed(interstitial))
    }
}
