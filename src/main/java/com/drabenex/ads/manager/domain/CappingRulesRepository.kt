/*
 * Gives all capping rules that the repository holds.
 */
package com.drabenex.ads.manager.domain

interface CappingRulesRepository {
    fun findAll(): List<CappingRule>
}
