/*
 * Counts shows, with the policy that resets the count to zero.
 */
package com.drabenex.ads.core.capping.domain

data class AdDisplayMetric(val amount: Int, val resetPolicy: ResetPolicy)
