package com.drabenex.xads.mediation.infrastructure.parser

import com.drabenex.ads.core.space.domain.CustomTrackingProperties
import com.pollfish.callback.SurveyInfo

/**
 * Maps the survey's class, price and reward to tracking properties, leaving out what is unknown.
 */
class PollfishParser {
    fun parse(surveyInfo: SurveyInfo): Map<String, Any> = listOf(
        CustomTrackingProperties.POLLFISH_CLASS to surveyInfo.surveyClass,
        CustomTrackingProperties.POLLFISH_PRICE to surveyInfo.surveyCPA,
        CustomTrackingProperties.POLLFISH_REWARD_NAME to surveyInfo.rewardName,
        CustomTrackingProperties.POLLFISH_REWARD_VALUE to surveyInfo.rewardValue
    ).mapNotNull { (key, value) -> value?.let { key to it } }.toMap()
}
