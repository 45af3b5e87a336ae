/*
 * Adds a chartboost logging Category, built anew on each read.
 */
package com.drabenex.xmediator.mediation.chartboost.utils

import com.drabenex.xmediator.core.utils.logging.Category

val Category.Companion.chartboost get() = Category("chartboost")
