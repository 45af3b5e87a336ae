/*
 * encode flattens each period policy into its metric's fields, and decode rebuilds it.
 */
package com.drabenex.ads.core.capping.infrastructure

import com.drabenex.ads.core.capping.domain.AdDisplayMetric
import com.drabenex.ads.core.capping.domain.AdDisplayMetrics
import com.drabenex.ads.core.capping.domain.ResetByPeriodPolicy
import com.google.gson.Gson

/**
 * JSON form of the display metrics:
 * [{"triggers": [...], "metrics": [{"amount": 1, "periodInSeconds": 60, "startTime": ms}]}].
 */
class AdDisplayMetricsJsonCodec {

    /**
     * Gson maps these field names directly, so renaming one changes the stored JSON.
     */
    private class MetricJson(val amount: Int, val periodInSeconds: Long, val startTime: Long)

    private class MetricsJson(val triggers: List<String>, val metrics: List<MetricJson>)

    private val gson = Gson()

    fun encode(metrics: List<AdDisplayMetrics>): String = gson.toJson(metrics.map { displayMetrics ->
        MetricsJson(displayMetrics.triggers.toList(), displayMetrics.metrics.map {
            // Any other ResetPolicy throws ClassCastException here.
            val policy = it.resetPolicy as ResetByPeriodPolicy
            MetricJson(it.amount, policy.periodInSeconds, policy.startTime)
        })
    })

    fun decode(json: String): List<AdDisplayMetrics> = gson.fromJson(json, Array<MetricsJson>::class.java).map {
        // Triggers become a set, so duplicate names collapse.
        AdDisplayMetrics(it.triggers.toSet(), it.metrics.map { metric ->
            AdDisplayMetric(metric.amount, ResetByPeriodPolicy(metric.periodInSeconds, metric.startTime))
        })
    }
}
