/*
 * Wraps another set of tracking properties and exposes every key with an "app_" prefix, while also
 * copying any placement value through under its plain key.
 */
package com.drabenex.ads.core.space.domain

class AppCustomTrackingProperties(private val customTrackingProperties: CustomTrackingProperties) :
    CustomTrackingProperties() {

    /*
     * Add app_ to all property keys
     * Add placement raw
     */
    override fun get(): Map<String, Any> {
        val finalProperties = customTrackingProperties.get().mapKeys { (key, _) ->
            "app_$key"
        }

        // For {placement: "home"} the result is {app_placement: "home", placement: "home"}; the
        // wrapped get() runs twice.
        return customTrackingProperties.get()[PLACEMENT]?.let {
            finalProperties + (PLACEMENT to it)
        } ?: finalProperties
    }
}
