/*
 * Makes the manager domain's string key-value store nameable as SimpleStore in this capping
 * package.
 */
package com.drabenex.ads.core.capping.domain

typealias SimpleStore = com.drabenex.ads.manager.domain.SimpleStore
