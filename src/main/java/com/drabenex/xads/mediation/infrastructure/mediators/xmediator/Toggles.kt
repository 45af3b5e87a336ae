/*
 * Aliases the xmediator tags Toggles type for use in this package.
 */
package com.drabenex.xads.mediation.infrastructure.mediators.xmediator

typealias Toggles = com.drabenex.xads.xmediator.tags.Toggles
