// Stand-in for the HyprMX SDK (com.hyprmx.android.sdk): the SDK's initialisation state.
package com.hyprmx.android.sdk.core;

public enum HyprMXState {
    NOT_INITIALIZED,
    INITIALIZATION_COMPLETE,
    INITIALIZATION_FAILED
}
