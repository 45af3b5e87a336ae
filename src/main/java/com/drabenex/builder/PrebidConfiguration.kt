/*
 * Holds the prebid keys; the APS DFP configuration exists only when an APS key is given.
 */
package com.drabenex.builder

import com.drabenex.ads.prebidders.aps.ApsDfpConfiguration

class PrebidConfiguration(apsKey: String? = null, val criteoKey: String? = null) {
    val apsConfig = apsKey?.let { ApsDfpConfiguration(it) }
}
