// Stand-in for the Vungle SDK (com.vungle.warren): the error that InitCallback.onError reports.
package com.vungle.warren.error;

public class VungleException extends Exception {
    public VungleException(String message) {
        super(message);
    }
}
