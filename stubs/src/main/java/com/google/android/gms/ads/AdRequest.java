package com.google.android.gms.ads;

/**
 * Stand-in for the ad SDK's AdRequest. Nothing is requested from a server, so the request holds
 * nothing.
 */
public class AdRequest {

    public static class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
