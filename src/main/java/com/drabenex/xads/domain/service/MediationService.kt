/*
 * Starts the named mediators, given the spaces that XMediator serves.
 */
package com.drabenex.xads.domain.service

interface MediationService {
    suspend fun start(mediatorNames: List<String>, adSpacesXMediator: List<String>)
}
