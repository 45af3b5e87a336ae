/*
 * Finds a mediator by name; all() returns an empty list unless overridden.
 */
package com.drabenex.xads.mediation.domain.repository

import com.drabenex.xads.mediation.domain.model.Mediator

interface MediatorsRepository {
    fun find(name: String): Mediator?
    fun all(): List<Mediator> = emptyList()
}
