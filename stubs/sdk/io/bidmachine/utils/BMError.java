// Stand-in for the BidMachine SDK (io.bidmachine): why a load or show failed.
package io.bidmachine.utils;

import androidx.annotation.Nullable;

public class BMError {
    private final int code;
    private final String message;

    public BMError(int code, @Nullable String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    @Nullable
    public String getMessage() {
        return message;
    }
}
