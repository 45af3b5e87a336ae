// Stand-in for the HyprMX SDK (com.hyprmx.android.sdk): holds the SDK's listener interfaces.
package com.hyprmx.android.sdk.core;

public interface HyprMXIf {
    /** Told on the main looper how HyprMX.initialize ended. */
    interface HyprMXInitializationListener {
        void initializationComplete();

        void initializationFailed();
    }
}
