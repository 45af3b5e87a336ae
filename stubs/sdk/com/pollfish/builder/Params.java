// Stand-in for the Pollfish Android SDK (com.pollfish): the settings of Pollfish.initWith, with
// the listeners that hear about the survey. The modes are kept but change nothing here.
package com.pollfish.builder;

import com.pollfish.callback.PollfishClosedListener;
import com.pollfish.callback.PollfishOpenedListener;
import com.pollfish.callback.PollfishSurveyCompletedListener;
import com.pollfish.callback.PollfishSurveyNotAvailableListener;
import com.pollfish.callback.PollfishSurveyReceivedListener;
import com.pollfish.callback.PollfishUserNotEligibleListener;
import com.pollfish.callback.PollfishUserRejectedSurveyListener;

public final class Params {
    public final String apiKey;
    public boolean offerwallMode;
    public boolean rewardMode;
    public boolean releaseMode;
    public PollfishSurveyReceivedListener surveyReceivedListener;
    public PollfishSurveyCompletedListener surveyCompletedListener;
    public PollfishSurveyNotAvailableListener surveyNotAvailableListener;
    public PollfishOpenedListener openedListener;
    public PollfishClosedListener closedListener;
    /**
     * Pollfish in this stub never calls the not-eligible or rejected-survey listeners, so they
     * stay silent, unlike the Pollfish SDK, which calls them when the user is not eligible for a
     * survey or rejects one.
     */
    public PollfishUserNotEligibleListener userNotEligibleListener;
    public PollfishUserRejectedSurveyListener userRejectedSurveyListener;

    private Params(String apiKey) {
        this.apiKey = apiKey;
    }

    public static final class Builder {
        private final Params params;

        public Builder(String apiKey) {
            params = new Params(apiKey);
        }

        public Builder offerwallMode(boolean offerwallMode) {
            params.offerwallMode = offerwallMode;
            return this;
        }

        public Builder rewardMode(boolean rewardMode) {
            params.rewardMode = rewardMode;
            return this;
        }

        public Builder releaseMode(boolean releaseMode) {
            params.releaseMode = releaseMode;
            return this;
        }

        public Builder pollfishSurveyReceivedListener(PollfishSurveyReceivedListener listener) {
            params.surveyReceivedListener = listener;
            return this;
        }

        public Builder pollfishSurveyCompletedListener(PollfishSurveyCompletedListener listener) {
            params.surveyCompletedListener = listener;
            return this;
        }

        public Builder pollfishSurveyNotAvailableListener(PollfishSurveyNotAvailableListener listener) {
            params.surveyNotAvailableListener = listener;
            return this;
        }

        public Builder pollfishOpenedListener(PollfishOpenedListener listener) {
            params.openedListener = listener;
            return this;
        }

        public Builder pollfishClosedListener(PollfishClosedListener listener) {
            params.closedListener = listener;
            return this;
        }

        public Builder pollfishUserNotEligibleListener(PollfishUserNotEligibleListener listener) {
            params.userNotEligibleListener = listener;
            return this;
        }

        public Builder pollfishUserRejectedSurveyListener(PollfishUserRejectedSurveyListener listener) {
            params.userRejectedSurveyListener = listener;
            return this;
        }

        public Params build() {
            return params;
        }
    }
}
