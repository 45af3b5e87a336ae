/*
 * Adds an ogury logging Category, built anew on each read.
 */
package com.drabenex.xmediator.mediation.ogury.utils

import com.drabenex.xmediator.core.utils.logging.Category

val Category.Companion.ogury get() = Category("ogury")
