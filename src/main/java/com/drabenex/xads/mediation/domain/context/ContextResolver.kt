package com.drabenex.xads.mediation.domain.context

import android.content.Context

/**
 * Turns the context of a banner's container into the one the mediators load with.
 */
interface ContextResolver {
    fun context(context: Context): Context
}
