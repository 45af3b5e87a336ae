/*
 * Creates test banners: each create inflates the test banner layout and wraps it in an
 * EmbeddedAdAdapter whose loader drives a TestBannerAdapter, with a Tracker over the given
 * tracking service.
 */
package com.drabenex.ads.testserver

import android.view.LayoutInflater
import com.drabenex.ads.core.config.domain.AdSpaceConfiguration
import com.drabenex.ads.core.space.domain.AdTargetConfig
import com.drabenex.ads.core.space.domain.CustomSegmentProperties
import com.drabenex.ads.core.space.domain.adapter.EmbeddedAdAdapterLoader
import com.drabenex.ads.core.space.domain.adapter.IEmbeddedAdapter
import com.drabenex.ads.core.space.domain.getApplicationContext
import com.drabenex.ads.core.space.domain.tracking.Tracker
import com.drabenex.ads.core.space.domain.tracking.TrackingService
import com.drabenex.ads.core.space.infrastructure.adapter.EmbeddedAdAdapter
import com.drabenex.ads.core.space.infrastructure.adapter.EmbeddedAdAdapterFactory

/**
 * Test banners: a labelled box in place of an ad.
 */
class TestEmbeddedAdAdapterFactory(private val trackingService: TrackingService) : EmbeddedAdAdapterFactory {

    /**
     * Required by the factory interface; create never reads it.
     */
    override var isDebug = false

    override fun create(
        targetConfig: AdTargetConfig,
        adConfig: AdSpaceConfiguration,
        customSegmentProperties: CustomSegmentProperties
    ): IEmbeddedAdapter {
        // With no parent, the layout root's layout_ attributes are not applied, so whoever adds
        // the view sets its size.
        val adView = LayoutInflater.from(targetConfig.getApplicationContext())
            .inflate(R.layout.com_drabenex_xads_test_banner_view, null, false)
        // Each create builds a new Tracker and TestBannerAdapter, so ad spaces share no state
        // here.
        return EmbeddedAdAdapter(adView, Tracker(trackingService), EmbeddedAdAdapterLoader(TestBannerAdapter(adConfig)))
    }
}
