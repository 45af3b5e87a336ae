/*
 * Banner ad contract covering loading, lifecycle callbacks and its View; onDetached defaults to
 * nothing.
 */
package com.drabenex.xads.mediation.domain.model

import android.view.View

interface MediatedBannerView {
    fun load()
    fun onResume()
    fun onPause()
    fun onDestroy()
    fun onDetached() {

    }
    fun getView(): View
}
