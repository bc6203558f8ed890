package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's AdRequest, which is not served here: a request with no content.
 */
public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
