// In-process stand-in for Google Nearby Connections (not served by any registry): only the members the app uses.
package com.google.android.gms.nearby.connection;

/**
 * Told when a connection is initiated, accepted or rejected on both sides, and when it ends.
 */
public abstract class ConnectionLifecycleCallback {

    public abstract void onConnectionInitiated(String endpointId, ConnectionInfo connectionInfo);

    public abstract void onConnectionResult(String endpointId, ConnectionResolution resolution);

    public abstract void onDisconnected(String endpointId);
}
