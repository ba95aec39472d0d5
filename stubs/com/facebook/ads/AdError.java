// Stand-in for the ad SDK's AdError (com.facebook.ads), which is not served here.
package com.facebook.ads;

public class AdError {

    public final String errorMessage;

    public AdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
