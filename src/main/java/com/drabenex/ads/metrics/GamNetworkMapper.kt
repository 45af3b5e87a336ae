package com.drabenex.ads.metrics

/**
 * Maps a GAM mediation adapter class name to the network name of the eCPM waterfall: the simple
 * class name without its "Adapter"/"MediationAdapter" suffix, e.g.
 * "com.google.ads.mediation.facebook.FacebookMediationAdapter" gives "Facebook". Chartboost is
 * "ChartBoost", as the waterfall names it.
 */
object GamNetworkMapper {
    fun map(classname: String): String {
        val name = classname.substringAfterLast('.').removeSuffix("Adapter").removeSuffix("Mediation")
        return if (name.contains("chartboost", ignoreCase = true)) "ChartBoost" else name
    }
}
