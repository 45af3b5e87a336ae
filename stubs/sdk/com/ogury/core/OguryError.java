// Stand-in for the Ogury SDK (com.ogury): why a load or show failed.
package com.ogury.core;

public class OguryError {
    private final int errorCode;

    public OguryError(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
