package com.drabenex.xmediator.mediation.richaudience.infrastructure.api.http

/**
 * The exchange has no bid for the request.
 */
class NoBidException : Exception("No bid")
