/*
 * Test ad callbacks: failed show, cancel, close and impression.
 */
package com.drabenex.xads.mediation.infrastructure.mediators.test

interface TestAdListener {
    fun onFailedToShow()
    fun onCanceled()
    fun onClosed()
    fun onImpression()
}
