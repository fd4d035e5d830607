package com.google.android.gms.ads;

import android.os.Bundle;

/**
 * Stand-in for the ads SDK's ad request. With no ad service here, nothing reads its extras.
 */
public class AdRequest {
    public static class Builder {
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
