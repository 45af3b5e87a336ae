/*
 * A banner's ad unit, mediator name and prebid key-value pairs.
 */
package com.drabenex.xads.banner.domain.model

data class BannerConfiguration(val adUnit: String, val mediator: String, val prebidKeys: Map<String, String>)
