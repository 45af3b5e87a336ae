/*
 * Registers and drops observers; ObservableSupport implements it over a copy-on-write list.
 */
package com.drabenex.ads.core.utils

interface Observable<T> {
    fun addObserver(observer: Observer<T>)
    fun removeObserver(observer: Observer<T>)
    fun clearObservers()
}
