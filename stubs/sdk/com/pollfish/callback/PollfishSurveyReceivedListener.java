// Stand-in for the Pollfish Android SDK (com.pollfish): a survey callback.
package com.pollfish.callback;

import androidx.annotation.Nullable;

public interface PollfishSurveyReceivedListener {
    void onPollfishSurveyReceived(@Nullable SurveyInfo surveyInfo);
}
