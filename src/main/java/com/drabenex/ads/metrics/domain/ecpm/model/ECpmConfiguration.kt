package com.drabenex.ads.metrics.domain.ecpm.model

/**
 * Each ad unit's eCPM waterfall, highest eCPM first.
 */
data class ECpmConfiguration(val waterfallUnits: Map<String, List<Network>>)
