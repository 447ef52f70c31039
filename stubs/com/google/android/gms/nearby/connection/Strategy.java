// In-process stand-in for Google Nearby Connections (not served by any registry): only the members the app uses.
package com.google.android.gms.nearby.connection;

/**
 * Connection topology; in process it changes nothing.
 */
public final class Strategy {

    public static final Strategy P2P_CLUSTER = new Strategy();
    public static final Strategy P2P_STAR = new Strategy();
    public static final Strategy P2P_POINT_TO_POINT = new Strategy();

    private Strategy() {
    }
}
