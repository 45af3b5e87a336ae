/*
 * Adds a richaudience logging Category, built anew on each read.
 */
package com.drabenex.xmediator.mediation.richaudience.utils

import com.drabenex.xmediator.core.utils.logging.Category

val Category.Companion.richAudienceExchange get() = Category("richaudience")
