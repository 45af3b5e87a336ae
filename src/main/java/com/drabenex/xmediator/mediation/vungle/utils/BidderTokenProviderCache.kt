package com.drabenex.xmediator.mediation.vungle.utils

import android.content.Context
import com.vungle.warren.Vungle

/**
 * Keeps the Vungle bidder token once the SDK gives one; until then each fetch asks again, and
 * before initialize there is none.
 */
internal class BidderTokenProviderCache {
    @Volatile
    private var context: Context? = null

    @Volatile
    private var token: String? = null

    fun initialize(context: Context) {
        this.context = context.applicationContext
    }

    fun fetchBidderToken(): String? =
        token ?: context?.let { Vungle.getBidToken(it) }?.also { token = it }
}
