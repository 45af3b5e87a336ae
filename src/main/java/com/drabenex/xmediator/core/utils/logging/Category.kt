package com.drabenex.xmediator.core.utils.logging

/**
 * A log category. Networks add theirs as extension properties of the companion.
 */
class Category(val name: String) {
    override fun toString() = name

    companion object {
        val core = Category("core")
        val waterfall = Category("waterfall")
        val prebid = Category("prebid")
    }
}
