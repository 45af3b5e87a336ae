/*
 * One waterfall entry: a network's name and its eCPM, which may be null.
 */
package com.drabenex.ads.metrics.domain.ecpm.model

data class Network(val name: String, val ecpm: Float?)
