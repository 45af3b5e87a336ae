/*
 * Decides whether a CachedAdAdapter counts as expired.
 */
package com.drabenex.ads.core.space.domain.adapter

interface ExpirationPolicy {
    fun isExpired(adapter: CachedAdAdapter): Boolean
}
