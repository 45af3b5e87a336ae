/*
 * Told when an ad has been used, receiving that ad.
 */
package com.drabenex.xads.preloader.domain.services

interface AdConsumedListener {
    fun onAdConsumed(ad: Ad)
}
