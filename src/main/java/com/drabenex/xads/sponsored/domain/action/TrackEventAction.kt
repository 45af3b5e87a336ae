package com.drabenex.xads.sponsored.domain.action

import com.drabenex.ads.core.utils.Observable
import com.drabenex.ads.core.utils.ObservableSupport
import com.drabenex.xads.sponsored.domain.model.TrackingEvent

/**
 * Tells each event of a space's ads to the observers of that space.
 */
class TrackEventAction(
    private val observableSupport: ObservableSupport<TrackingEvent> = ObservableSupport()
) : Observable<TrackingEvent> by observableSupport {
    fun execute(event: TrackingEvent) = observableSupport.notify(event)
}
