/*
 * Supplies the device advertising id as a non-null string.
 */
package com.drabenex.xmediator.mediation.richaudience.domain.contract

interface IdfaProvider {
    fun getIdfa(): String
}
