/*
 * Adds a criteo logging Category, built anew on each read.
 */
package com.drabenex.xmediator.mediation.criteo.utils

import com.drabenex.xmediator.core.utils.logging.Category

val Category.Companion.criteo get() = Category("criteo")
