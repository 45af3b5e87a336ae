package com.drabenex.xmediator.mediation.chartboost

internal data class ChartboostInitParams(
    val appId: String,
    val appSignature: String
)

internal fun logCreateFromParams(params: Map<String, String>): String =
    "Chartboost load params need a non-blank ad_location, got: $params"
