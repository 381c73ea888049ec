/*
 * Stand-in for the Facebook SDK's GraphRequest (an analytics service, not rebuilt): only the
 * callback type that the app passes on.
 */
package com.facebook;

public class GraphRequest {
    public interface Callback {
        void onCompleted(Object response);
    }
}
