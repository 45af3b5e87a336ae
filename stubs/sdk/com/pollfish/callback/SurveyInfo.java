// Stand-in for the Pollfish Android SDK (com.pollfish): what is known of a survey.
package com.pollfish.callback;

import androidx.annotation.Nullable;

public final class SurveyInfo {
    private final Integer surveyCPA;
    private final String surveyClass;
    private final String rewardName;
    private final Integer rewardValue;

    public SurveyInfo(Integer surveyCPA, String surveyClass, String rewardName, Integer rewardValue) {
        this.surveyCPA = surveyCPA;
        this.surveyClass = surveyClass;
        this.rewardName = rewardName;
        this.rewardValue = rewardValue;
    }

    @Nullable
    public Integer getSurveyCPA() {
        return surveyCPA;
    }

    @Nullable
    public String getSurveyClass() {
        return surveyClass;
    }

    @Nullable
    public String getRewardName() {
        return rewardName;
    }

    @Nullable
    public Integer getRewardValue() {
        return rewardValue;
    }
}
