/*
 * Places a banner view into a container and loads it. execute resolves the space's banner
 * configuration and then picks a view in this order: one already among the container's children, a
 * new one from the factory when the repository has none for the key, or else the stored one. A
 * found or created view is written to the repository under the name-and-configuration key. The
 * chosen view is then moved into the container if needed and loaded. Without a configuration
 * nothing happens.
 */
package com.drabenex.xads.sponsored.domain.action

import android.view.ViewGroup
import androidx.core.view.children
import com.drabenex.xads.mediation.domain.context.ContextResolver
import com.drabenex.xads.sponsored.delivery.BannerView
import com.drabenex.xads.sponsored.domain.repository.BannerKey
import com.drabenex.xads.sponsored.domain.repository.BannerViewRepository
import com.drabenex.xads.sponsored.domain.service.AdConfigurationBannerService
import com.drabenex.xads.sponsored.domain.service.BannerViewFactory

class LoadBannerViewAction(
    private val repositoryBannerView: BannerViewRepository,
    private val contextResolver: ContextResolver,
    private val adConfigurationService: AdConfigurationBannerService,
    private val bannerViewFactory: BannerViewFactory
) {

    fun execute(spaceName: String, viewContainer: ViewGroup, extraProperties: Map<String, Any>?) {
        val bannerConfiguration = adConfigurationService.get(spaceName) ?: return
        val bannerKey = BannerKey(spaceName, bannerConfiguration)

        val bannerView = when {
            // A banner already in the container wins over any repository entry, so the container's
            // child becomes the view stored under this key.
            viewContainer.containsBannerView() -> {
                viewContainer.getBannerView()?.also {
                    it.saveOnRepo(bannerKey)
                }
            }
            repositoryBannerView.contains(bannerKey).not() -> {
                createBannerView(spaceName, viewContainer, extraProperties)
                    .also {
                        it.saveOnRepo(bannerKey)
                    }
            }
            else -> {
                // A reused view may still sit in another container; moveTo below takes it out of
                // that container first.
                repositoryBannerView.get(bannerKey)
            }
        }

        // Load runs on every call, whether the view was found, created or reused, once the view
        // is in this container.
        bannerView?.moveTo(viewContainer)
        bannerView?.load()
    }

    private fun BannerView.moveTo(viewContainer: ViewGroup) {
        // Android throws when a view that already has a parent is added to another ViewGroup, so
        // the view leaves its old parent first. The parent check skips re-adding a view that is
        // already in place.
        if (parent != viewContainer) {
            (parent as? ViewGroup)?.removeView(this)
            viewContainer.addView(this)
        }
    }

    private fun BannerView.saveOnRepo(bannerKey: BannerKey) {
        repositoryBannerView.set(bannerKey, this)
    }

    private fun createBannerView(
        spaceName: String,
        viewContainer: ViewGroup,
        extraProperties: Map<String, Any>?
    ): BannerView {
        val context = viewContainer.context
        // The container's context goes through contextResolver before reaching the factory. The
        // new view is stored here and added to the container by execute.
        return bannerViewFactory.create(spaceName, contextResolver.context(context), extraProperties)
    }

    /**
     * Only direct children are scanned, and the first BannerView found is returned; a banner
     * nested deeper is not found.
     */
    private fun ViewGroup.getBannerView(): BannerView? {
        children.forEach {
            if (it is BannerView) return it
        }
        return null
    }

    /**
     * Uses the same direct-children scan as getBannerView, so when this returns true,
     * getBannerView finds a view.
     */
    private fun ViewGroup.containsBannerView(): Boolean {
        children.forEach {
            if (it is BannerView) return true
        }
        return false
    }

}
