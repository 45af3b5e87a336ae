package com.drabenex.xads.sponsored.infrastructure

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import com.drabenex.xads.mediation.domain.context.ContextResolver

/**
 * The activity that a container's context wraps, or the context itself when it wraps none.
 */
class ActivityContextResolver : ContextResolver {
    override fun context(context: Context): Context =
        generateSequence(context) { (it as? ContextWrapper)?.baseContext }.firstOrNull { it is Activity } ?: context
}
