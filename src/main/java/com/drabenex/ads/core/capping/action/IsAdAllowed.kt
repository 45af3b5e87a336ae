/*
 * Decides whether a space with this configuration may show an ad.
 */
package com.drabenex.ads.core.capping.action

import com.drabenex.ads.core.config.domain.AdSpaceConfiguration

interface IsAdAllowed {
    operator fun invoke(adConfig: AdSpaceConfiguration): Boolean
}
