package com.drabenex.ads.prebid

/**
 * What an ad request offers the prebidders: the ad space's extras, which hold their slot ids.
 */
class PrebidConfiguration(val extras: Map<String, Any?>)
