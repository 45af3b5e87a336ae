// Stand-in for the BidMachine SDK (io.bidmachine): told on the main looper how BidMachine.initialize
// ended. Added for the Stack network.
package io.bidmachine;

import io.bidmachine.utils.BMError;

public interface InitializationCallback {
    void onInitialized();

    void onInitializationFailed(BMError error);
}
