package com.drabenex.xads.mediation.infrastructure.mediators.pollfish

import android.app.Activity
import android.content.Context
import com.drabenex.xads.mediation.domain.model.MediatedFullscreen
import com.drabenex.xads.mediation.domain.model.Mediator
import com.drabenex.xads.mediation.domain.service.LifecycleService
import com.drabenex.xads.mediation.infrastructure.repository.InMemoryLifecycleRepository

/**
 * Serves surveys only, each shown on the activity it is loaded with. The ad manager's Pollfish
 * spaces are offerwalls ("pollfish_offerwall").
 */
class PollfishMediator(
    private val isDebug: Boolean,
    private val isOfferwall: Boolean = true,
    private val lifecycleService: LifecycleService = LifecycleService(InMemoryLifecycleRepository())
) : Mediator {
    override val name: String get() = NAME

    override fun loadSurvey(adUnit: String, context: Context): MediatedFullscreen =
        PollfishMediatedView(adUnit, isOfferwall, context as Activity, isDebug, lifecycleService = lifecycleService)

    companion object {
        const val NAME = "pollfish"
    }
}
