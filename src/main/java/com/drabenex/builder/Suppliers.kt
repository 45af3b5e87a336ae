package com.drabenex.builder

import com.drabenex.ads.UserIdSupplier
import com.drabenex.ads.metrics.HostSupplier

/**
 * The host app's suppliers: the user, and the hosts of the ad manager, the metrics and the tags.
 * Without a metrics host of its own (Unity passes none), metrics go to the tags host, the
 * platform host that also serves the eCPM waterfall.
 */
class Suppliers(
    val userIdSupplier: UserIdSupplier,
    val userInfoSupplier: UserInfoSupplier,
    val adManagerSupplier: com.drabenex.ads.manager.HostSupplier,
    adMetricsSupplier: HostSupplier?,
    val tagsSupplier: HostSupplier
) {
    val adMetricsSupplier: HostSupplier = adMetricsSupplier ?: tagsSupplier
}
