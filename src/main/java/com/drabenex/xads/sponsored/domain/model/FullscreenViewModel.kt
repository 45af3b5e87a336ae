/*
 * Drives one fullscreen ad from a mediation layer through load, show and close while reporting
 * each callback as a tracking event. The mediated ad calls back into the load and show listener
 * methods, which move a RewardedState value that decides whether a new load may start and whether
 * close or cancel callbacks count. A finished, canceled or failed show cancels the timer, detaches
 * from the lifecycle and starts the next load. While an ad shows, the class watches the host
 * lifecycle, and a pause followed by a resume starts a two-second timer that forces a close if the
 * ad has not reported one.
 */
package com.drabenex.xads.sponsored.domain.model

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.drabenex.xads.logger.AdsLogger
import com.drabenex.xads.mediation.domain.model.FullscreenLoadEventListener
import com.drabenex.xads.mediation.domain.model.FullscreenShowEventListener
import com.drabenex.xads.mediation.domain.model.MediatedFullscreen
import com.drabenex.xads.sponsored.domain.action.LoadFullscreenListener
import com.drabenex.xads.sponsored.domain.action.ShowFullscreenListener
import com.drabenex.xads.sponsored.domain.action.TrackEventAction
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch

abstract class FullscreenViewModel(
    private val mediatedFullscreen: MediatedFullscreen,
    private var trackEventAction: TrackEventAction,
    private val coroutineScope: CoroutineScope = MainScope()
) : FullscreenLoadEventListener,
    FullscreenShowEventListener, LifecycleObserver {

    companion object {
        /**
         * Passed as the properties of the forced onClose from the resume timer, so that Close
         * tracking event carries this map.
         */
        val errorProperty = mapOf("error" to 1)
    }

    /**
     * Set by onPause and read by onResume, so only a pause followed by a resume starts the timer;
     * cleared when the timer starts or the ad finishes.
     */
    private var isPaused: Boolean = false
    /**
     * Set to false when an ad is requested and to true on impression or on a forced close.
     */
    private var rewardGranted: Boolean = false
    private var showFullscreenListener: ShowFullscreenListener? = null
    private var loadFullscreenListener: LoadFullscreenListener? = null
    private var lifecycleOwner: LifecycleOwner? = null
    /**
     * Holds the timer coroutine started in onResume, so that finishing the ad can cancel it.
     */
    private var corruptVerifierJob: Job? = null
    /**
     * Starts as Created; its allowedToLoad flag gates loadRewarded, and only the Showing value
     * lets onClose and onCancel act.
     */
    private var currentRewardedState: RewardedState = RewardedState.Created

    override fun onClicked(properties: Map<String, Any>) {
        trackEventAction.execute(TrackingEvent.Click(properties))
    }

    override fun onShow(properties: Map<String, Any>) {
        trackEventAction.execute(TrackingEvent.Show(properties))
    }

    /**
     * Only a successful load reaches ReadyToShow, the one state in which show() displays the ad.
     */
    override fun onLoaded(properties: Map<String, Any>) {
        trackEventAction.execute(TrackingEvent.Load(properties))
        loadFullscreenListener?.onSuccess()
        currentRewardedState = RewardedState.ReadyToShow
    }

    override fun onFailedToLoad(properties: Map<String, Any>) {
        trackEventAction.execute(TrackingEvent.FailedToLoad(properties))
        loadFullscreenListener?.onError()
        currentRewardedState = RewardedState.FailedToLoad
    }

    override fun onImpression(properties: Map<String, Any>) {
        trackEventAction.execute(TrackingEvent.Impression(properties))
        rewardGranted = true
    }

    override fun onPrebid(properties: Map<String, Any>) {
        trackEventAction.execute(TrackingEvent.Prebid(properties))
    }

    override fun onRequested(properties: Map<String, Any>) {
        trackEventAction.execute(TrackingEvent.Request(properties))
        rewardGranted = false
    }

    override fun onFailedToShow(properties: Map<String, Any>) {
        trackEventAction.execute(TrackingEvent.FailedToShow(properties))
        showFullscreenListener?.onFailedToShow()
        currentRewardedState = RewardedState.FailedToShow
        // FailedToShow allows loading, so a new load starts at once.
        finishCurrentAdAndLoadNext()
    }

    override fun onClose(properties: Map<String, Any>) {
        // Close is handled once: afterwards the state is Closed, so a real close after a forced
        // one, or the reverse, is ignored.
        if (currentRewardedState == RewardedState.Showing) {
            trackEventAction.execute(TrackingEvent.Close(properties))
            showFullscreenListener?.onSuccess()
            currentRewardedState = RewardedState.Closed
            finishCurrentAdAndLoadNext()
        }
    }

    override fun onCancel(properties: Map<String, Any>) {
        if (currentRewardedState == RewardedState.Showing) {
            trackEventAction.execute(TrackingEvent.Cancel(properties))
            showFullscreenListener?.onCanceled()
            currentRewardedState = RewardedState.Canceled
            finishCurrentAdAndLoadNext()
        }
    }

    /**
     * Each caller sets a state whose allowedToLoad is true before calling this, so loadRewarded
     * always sends a new request here.
     */
    private fun finishCurrentAdAndLoadNext() {
        cancelCorruptJob()
        removeMeFromLifecycleObserver()
        loadRewarded()
    }

    private fun removeMeFromLifecycleObserver() {
        lifecycleOwner?.lifecycle?.removeObserver(this)
        lifecycleOwner = null
    }

    private fun cancelCorruptJob() {
        corruptVerifierJob?.let {
            if (it.isCancelled.not()) it.cancel()
        }
        corruptVerifierJob = null
        // Clears the pause flag so a pause seen during this ad cannot start the timer for the next
        // one.
        isPaused = false
    }

    /**
     * Replaces any earlier listener; while Loading or ReadyToShow no new request is sent, so the
     * new listener only hears of a result that is still pending.
     */
    fun load(loadFullscreenListener: LoadFullscreenListener) {
        this.loadFullscreenListener = loadFullscreenListener
        loadRewarded()
    }

    /**
     * For example, from Closed the state becomes Loading and a request goes out; a second call
     * while Loading does nothing.
     */
    private fun loadRewarded() {
        if (currentRewardedState.allowedToLoad) {
            currentRewardedState = RewardedState.Loading
            mediatedFullscreen.load(this)
        }
    }

    fun show(
        trackEventAction: TrackEventAction,
        showFullscreenListener: ShowFullscreenListener,
        lifecycleOwner: LifecycleOwner
    ) {
        this.lifecycleOwner = lifecycleOwner
        this.showFullscreenListener = showFullscreenListener
        // Replaces the tracker given to the constructor, so all later events go to this one.
        this.trackEventAction = trackEventAction

        // Showing, FailedToShow, Closed and Canceled fall to the else branch and get no callback;
        // Created reports failure without a tracking event.
        when (currentRewardedState) {
            RewardedState.Created -> this.showFullscreenListener?.onFailedToShow()
            RewardedState.Loading -> {
                failDueToNotReady()
            }
            RewardedState.FailedToLoad -> failDueToNotAvailable()
            RewardedState.ReadyToShow -> {
                // The observer is added before the ad shows so that a pause caused by the ad is
                // seen.
                lifecycleOwner.lifecycle.addObserver(this)
                mediatedFullscreen.show(this)
                currentRewardedState = RewardedState.Showing
            }
            else -> {}
        }
    }

    private fun failDueToNotAvailable() {
        trackEventAction.execute(TrackingEvent.NotAvailable())
        this.showFullscreenListener?.onFailedToShow()
    }

    private fun failDueToNotReady() {
        trackEventAction.execute(TrackingEvent.NotReady())
        this.showFullscreenListener?.onFailedToShow()
    }

    /**
     * Asks the mediated ad directly instead of using currentRewardedState, and tracks the answer
     * on every call.
     */
    fun isReady(): Boolean {
        val isReady = mediatedFullscreen.isReady()
        trackStatus(isReady)
        return isReady
    }

    private fun trackStatus(isReady: Boolean) {
        if (isReady) trackEventAction.execute(TrackingEvent.StatusReady()) else trackEventAction.execute(
            TrackingEvent.StatusNotReady()
        )
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        AdsLogger.i("VAR - onResume isPaused = $isPaused")
        if (isPaused) {
            isPaused = false
            // If the ad has not reported closing shortly after the app resumes, treat it as closed
            corruptVerifierJob = coroutineScope.launch {
                // For example, after the app resumes, if the state is still Showing 2000 ms later,
                // a Close is tracked, the listener gets onSuccess and a reload starts.
                delay(2000)
                // Checks again after the delay that the job was not cancelled by a close that
                // arrived first.
                this.ensureActive()
                rewardGranted = true
                onClose(errorProperty)
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        // Only runs while this object observes the lifecycle, which is from show() until the ad
        // finishes.
        isPaused = true
        AdsLogger.i("VAR - onPause isPaused = $isPaused")
    }
}
