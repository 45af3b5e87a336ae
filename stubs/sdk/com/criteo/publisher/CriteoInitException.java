// Stand-in for the Criteo Publisher SDK (com.criteo.publisher): thrown by Criteo.Builder.init.
package com.criteo.publisher;

public class CriteoInitException extends Exception {
    public CriteoInitException(String message) {
        super(message);
    }
}
