// Stand-in for the Pollfish Android SDK (com.pollfish): a survey callback.
package com.pollfish.callback;

public interface PollfishUserNotEligibleListener {
    void onUserNotEligible();
}
