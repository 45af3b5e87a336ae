/*
 * Whether an ad is being presented right now or not.
 */
package com.drabenex.xads.preloader.domain.services

enum class PresentState { Idle, Presenting }
