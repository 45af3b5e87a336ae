/*
 * Maps each mediator name to a new mediator instance and hands the list to MediationAPI.init in
 * the given order. An unknown name is dropped instead of failing, so a list with extra names still
 * starts the rest.
 */
package com.drabenex.xads.infrastructure.service

import android.app.Activity
import android.content.Context
import com.drabenex.xads.domain.Environment
import com.drabenex.xads.domain.platformHost
import com.drabenex.xads.domain.service.MediationService
import com.drabenex.xads.mediation.MediationAPI
import com.drabenex.xads.mediation.infrastructure.mediators.dfp.DfpMediator
import com.drabenex.xads.mediation.infrastructure.mediators.pollfish.PollfishMediator
import com.drabenex.xads.mediation.infrastructure.mediators.test.TestMediator
import com.drabenex.xads.mediation.infrastructure.mediators.xmediator.XMediatorMediator

/**
 * Starts the mediators of the given names; a name without a mediator is left out. XMediator gets
 * the xmediator ad units and the environment's platform host.
 */
class MediationServiceDefault(
    private val context: Context,
    private val userId: String,
    private val appId: String,
    private val xMediatorAppKey: String,
    private val debug: Boolean,
    private val environment: Environment
) : MediationService {

    override suspend fun start(mediatorNames: List<String>, adSpacesXMediator: List<String>) {
        // For example, [TestMediator.Name, "x", XMediatorMediator.NAME] yields two mediators, the
        // test one and then XMediator. A name listed twice yields two instances.
        MediationAPI.init(mediatorNames.mapNotNull { name ->
            when (name) {
                TestMediator.Name -> TestMediator()
                DfpMediator.NAME -> DfpMediator()
                PollfishMediator.NAME -> PollfishMediator(debug)
                // The cast requires the context to be an Activity; any other Context throws
                // ClassCastException here.
                XMediatorMediator.NAME -> XMediatorMediator(
                    context as Activity, xMediatorAppKey, userId, adSpacesXMediator.toSet(), debug, environment.platformHost
                )
                else -> null
            }
        })
    }
}
