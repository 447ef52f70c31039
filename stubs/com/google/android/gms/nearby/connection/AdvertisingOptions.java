// In-process stand-in for Google Nearby Connections (not served by any registry): only the members the app uses.
package com.google.android.gms.nearby.connection;

/**
 * Options for advertising; the strategy changes nothing in process.
 */
public final class AdvertisingOptions {

    private AdvertisingOptions() {
    }

    public static final class Builder {

        public Builder setStrategy(Strategy strategy) {
            return this;
        }

        public AdvertisingOptions build() {
            return new AdvertisingOptions();
        }
    }
}
