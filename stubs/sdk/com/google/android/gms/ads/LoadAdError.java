// Stand-in for Google Mobile Ads (com.google.android.gms.ads): why a load failed, with what was
// tried.
package com.google.android.gms.ads;

import androidx.annotation.Nullable;

public final class LoadAdError extends AdError {
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    private final ResponseInfo responseInfo;

    public LoadAdError(int code, String message, @Nullable ResponseInfo responseInfo) {
        super(code, message);
        this.responseInfo = responseInfo;
    }

    @Nullable
    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }
}
