/*
 * Preloads ads for each type through its own channel. preloadAds starts one consumer coroutine per
 * channel, then asks the mediator for an ad for each configuration and sends it to the matching
 * channel. Consumers load and store ads until the repository holds enough of that type. A failed
 * load sets FailedToLoad and re-sends the ad after a delay that grows with its try count.
 * getPreloadAd hands out a stored ad and blocks that type as Presenting until the ad reports it
 * was consumed, which queues a replacement.
 */
package com.drabenex.xads.preloader.domain.services

import com.drabenex.xads.logger.AdsLogger
import com.drabenex.xads.preloader.domain.model.AdType
import com.drabenex.xads.preloader.domain.model.PreloadConfiguration
import com.drabenex.xads.preloader.domain.model.PreloadConfigurations
import com.drabenex.xads.preloader.infrastructure.services.AdRepository
import com.drabenex.xads.preloader.infrastructure.services.XTagsToggleService
import java.util.EnumMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

class DefaultPreloadService(
    internal val mediatorService: MediatorService,
    private val adRepository: AdRepository,
    private val retryService: RetryService,
    private val scope: CoroutineScope = MainScope(),
    private val toggleService: ToggleService = XTagsToggleService(),
) : PreloadService, AdConsumedListener {

    /**
     * Default Channel() is rendezvous, so each send suspends until that type's consumer receives
     * it.
     */
    internal val channels: EnumMap<AdType, Channel<Ad>> = EnumMap(AdType::class.java)
    /**
     * Last load outcome per type, read by evaluateUnavailableReason to explain why no ad is ready.
     */
    private val states: EnumMap<AdType, PreloaderState> = EnumMap(AdType::class.java)
    /**
     * Only Rewarded and Interstitial are seeded; a Survey lookup is null until getPreloadAd first
     * presents one.
     */
    private val showState: EnumMap<AdType, PresentState> = EnumMap(AdType::class.java)

    init {
        initChannels()
        initStates()
        initShowState()
    }

    private fun initShowState() {
        showState[AdType.Rewarded] = PresentState.Idle
        showState[AdType.Interstitial] = PresentState.Idle
    }

    private fun initStates() {
        states[AdType.Rewarded] = PreloaderState.NotLoaded
        states[AdType.Interstitial] = PreloaderState.NotLoaded
        states[AdType.Survey] = PreloaderState.NotLoaded
    }

    private fun initChannels() {
        channels[AdType.Rewarded] = Channel()
        channels[AdType.Interstitial] = Channel()
        channels[AdType.Survey] = Channel()
    }

    override fun preloadAds(configurations: PreloadConfigurations) {
        // Consumers are launched before any ad is sent; otherwise the rendezvous sends in load
        // would suspend with no receiver.
        startLoadProcessor()
        if (toggleService.isAlphabeticOrderEnabled()) {
            load(configurations.configurations.sortedBy { it.adType.name })
        } else {
            load(
                configurations.configurations.toList()
            )
        }
    }

    private fun startLoadProcessor() {
        scope.launch {
            channels[AdType.Rewarded]?.let {
                load(it)
            }
        }
        scope.launch {
            channels[AdType.Interstitial]?.let {
                load(it)
            }
        }
        scope.launch {
            channels[AdType.Survey]?.let {
                load(it)
            }
        }
    }

    /**
     * Runs until the channel is closed. Ads arriving when shouldLoad is false are dropped, not
     * requeued.
     */
    private suspend fun load(channel: Channel<Ad>) {
        for (ad in channel) {
            if (shouldLoad(ad)) {
                try {
                    loadAndSave(ad)
                } catch (ex: Throwable) {
                    // Catches any Throwable from loadAndSave, including failures from the
                    // repository save as well as from ad.load.
                    states[ad.configuration.adType] = PreloaderState.FailedToLoad
                    scheduleRetry(ad, channel)
                }
            }
        }
    }

    private fun shouldLoad(ad: Ad): Boolean =
        adRepository.availableAdsCount(ad.configuration.adType) < MAX_ADS_TO_LOAD

    private fun scheduleRetry(ad: Ad, channel: Channel<Ad>) {
        scheduleRetryWithTimer(ad, channel)
    }

    private fun scheduleRetryWithTimer(ad: Ad, channel: Channel<Ad>) {
        // Delay is loadTries times 5000 ms, so the first failure waits 5000 ms and the second
        // waits 10000 ms.
        retryService.doOnRetry(multiplyingFactor(ad) * DELAY_TIME_RETRY) {
            scope.launch(Dispatchers.IO) {
                channel.send(ad)
            }
        }
    }

    private fun multiplyingFactor(ad: Ad) = ad.configuration.loadTries

    private fun load(configuration: List<PreloadConfiguration>) {
        scope.launch {
            for (config in configuration) {
                val mediatedAd: Ad =
                    mediatorService.getMediatedAd(config) ?: continue

                val channel = channels[config.adType] ?: continue
                channel.send(mediatedAd)
            }
        }
    }

    override fun getPreloadAd(type: AdType): PreloadResult =
        if (showState[type] == PresentState.Presenting) {
            PreloadResult.Presenting
        } else {
            adRepository.getMediatedAd(type)?.also { ad ->
                showState[type] = PresentState.Presenting
                // Registers this service so that onAdConsumed can reset the present state and
                // queue a replacement.
                prepareToReload(ad)
            }?.run {
                PreloadResult.Ready(this)
            } ?: evaluateUnavailableReason(type)
        }

    private fun prepareToReload(ad: Ad) {
        ad.setConsumedListener(this)
    }

    override fun onAdConsumed(ad: Ad) {
        showState[ad.configuration.adType] = PresentState.Idle
        reloadAd(ad)
    }

    private fun reloadAd(ad: Ad) {
        scope.launch {
            val mediatedAd =
                mediatorService.getMediatedAd(ad.configuration) ?: return@launch

            // The replacement goes through the consumer, so it is still subject to the
            // MAX_ADS_TO_LOAD check.
            channels[ad.configuration.adType]?.send(mediatedAd)
        }
    }

    private fun evaluateUnavailableReason(adType: AdType) =
        when (states[adType]) {
            PreloaderState.Loading -> PreloadResult.NotReady
            PreloaderState.FailedToLoad -> PreloadResult.NotAvailable
            else -> PreloadResult.NotRequested
        }

    private suspend fun loadAndSave(ad: Ad) {
        states[ad.configuration.adType] = PreloaderState.Loading
        // Incremented before loading, so a failing ad carries its attempt count into the retry
        // delay.
        ++ad.configuration.loadTries
        AdsLogger.debug(TAG, "Loading: ${ad.configuration}")
        ad.load()
        // Reset only after load returns, so the next failure starts backing off from 5000 ms
        // again.
        ad.configuration.loadTries = 0
        adRepository.saveMediatedAd(ad)
        AdsLogger.debug(TAG, "Done Loading: ${ad.configuration}")
        states[ad.configuration.adType] = PreloaderState.Loaded
    }

    companion object {
        private const val TAG = "DefaultPreloadService"
        private const val DELAY_TIME_RETRY = 5000L
        private const val MAX_ADS_TO_LOAD = 3
    }
}
