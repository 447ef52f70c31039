// In-process stand-in for Google Nearby Connections (not served by any registry): only the members the app uses.
package com.google.android.gms.nearby.connection;

/**
 * Options for discovery; the strategy changes nothing in process.
 */
public final class DiscoveryOptions {

    private DiscoveryOptions() {
    }

    public static final class Builder {

        public Builder setStrategy(Strategy strategy) {
            return this;
        }

        public DiscoveryOptions build() {
            return new DiscoveryOptions();
        }
    }
}
