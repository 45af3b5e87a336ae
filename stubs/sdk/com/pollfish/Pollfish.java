// Stand-in for the Pollfish Android SDK (com.pollfish): initWith fetches one survey, the same demo
// survey for every key that isn't blank (a blank key finds none); show opens it, and the user
// completes it and closes it. Callbacks come on the main looper.
package com.pollfish;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import com.pollfish.builder.Params;
import com.pollfish.callback.SurveyInfo;

public final class Pollfish {
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static Params params;
    private static SurveyInfo survey;

    private Pollfish() {}

    public static void initWith(Activity activity, Params params) {
        Pollfish.params = params;
        survey = null;
        handler.post(() -> {
            if (params.apiKey == null || params.apiKey.trim().isEmpty()) {
                if (params.surveyNotAvailableListener != null) params.surveyNotAvailableListener.onPollfishSurveyNotAvailable();
                return;
            }
            survey = new SurveyInfo(100, "Pollfish/Basic", "Points", 100);
            if (params.surveyReceivedListener != null) params.surveyReceivedListener.onPollfishSurveyReceived(survey);
        });
    }

    public static boolean isPollfishPresent() {
        return survey != null;
    }

    public static void show(Activity activity) {
        SurveyInfo shown = survey;
        Params shownWith = params;
        if (shown == null) return;
        survey = null;
        handler.post(() -> {
            if (shownWith.openedListener != null) shownWith.openedListener.onPollfishOpened();
            if (shownWith.surveyCompletedListener != null) shownWith.surveyCompletedListener.onPollfishSurveyCompleted(shown);
            if (shownWith.closedListener != null) shownWith.closedListener.onPollfishClosed();
        });
    }
}
