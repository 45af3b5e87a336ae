/*
 * Tells whether alphabetic order is switched on.
 */
package com.drabenex.xads.preloader.domain.services

interface ToggleService {
    fun isAlphabeticOrderEnabled(): Boolean
}
