/*
 * Looks mediators up by name in list order; if two share a name, find returns the first.
 */
package com.drabenex.xads.mediation.infrastructure.repository

import com.drabenex.xads.mediation.domain.model.Mediator
import com.drabenex.xads.mediation.domain.repository.MediatorsRepository

class InMemoryMediatorsRepository(private val mediators: List<Mediator>) : MediatorsRepository {
    override fun find(name: String): Mediator? = mediators.firstOrNull { it.name == name }

    override fun all(): List<Mediator> = mediators
}
