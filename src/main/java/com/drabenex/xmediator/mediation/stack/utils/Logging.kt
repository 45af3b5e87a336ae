/*
 * Adds a stack logging Category, built anew on each read.
 */
package com.drabenex.xmediator.mediation.stack.utils

import com.drabenex.xmediator.core.utils.logging.Category

val Category.Companion.stack get() = Category("stack")
