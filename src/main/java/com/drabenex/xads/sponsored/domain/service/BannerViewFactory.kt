/*
 * Makes the BannerView of a space on a given context.
 */
package com.drabenex.xads.sponsored.domain.service

import android.content.Context
import com.drabenex.xads.sponsored.delivery.BannerView

interface BannerViewFactory {
    fun create(spaceName: String, context: Context, extraProperties: Map<String, Any>?): BannerView
}
