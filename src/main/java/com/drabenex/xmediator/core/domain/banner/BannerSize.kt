package com.drabenex.xmediator.core.domain.banner

import com.drabenex.xmediator.core.api.Banner

/**
 * A banner size in dp, as the networks are given it.
 */
data class BannerSize(val width: Int, val height: Int) {
    companion object {
        fun from(size: Banner.Size) = BannerSize(size.width, size.height)
    }
}
