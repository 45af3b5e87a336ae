package com.drabenex.ads.core.utils

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Observers are told in the order they were added. An observer may add or remove observers while
 * it is being told; that takes effect from the next event.
 */
class ObservableSupport<T> : Observable<T> {

    private val observers = CopyOnWriteArrayList<Observer<T>>()

    override fun addObserver(observer: Observer<T>) {
        observers.add(observer)
    }

    override fun removeObserver(observer: Observer<T>) {
        observers.remove(observer)
    }

    override fun clearObservers() {
        observers.clear()
    }

    fun notify(event: T) {
        observers.forEach { it.notify(event) }
    }
}
