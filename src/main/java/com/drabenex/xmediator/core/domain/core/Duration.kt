package com.drabenex.xmediator.core.domain.core

/**
 * The SDK's own duration, kept in whole milliseconds.
 */
data class Duration(private val milliseconds: Long) {
    fun inMilliseconds(): Long = milliseconds

    companion object {
        fun fromMilliseconds(milliseconds: Long) = Duration(milliseconds)
    }
}
