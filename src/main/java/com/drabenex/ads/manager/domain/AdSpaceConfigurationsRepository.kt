/*
 * Looks up one ad space by name and type, or gives null.
 */
package com.drabenex.ads.manager.domain

interface AdSpaceConfigurationsRepository {
    fun findBy(adSpaceName: String, adSpaceType: AdSpaceType): AdSpaceConfiguration?
}
