// In-process stand-in for Google Nearby Connections (not served by any registry): only the members the app uses.
package com.google.android.gms.nearby.connection;

/**
 * What one side learns about the other when a connection is initiated.
 */
public final class ConnectionInfo {

    private final String endpointName;
    private final String authenticationToken;

    ConnectionInfo(String endpointName, String authenticationToken) {
        this.endpointName = endpointName;
        this.authenticationToken = authenticationToken;
    }

    public String getEndpointName() {
        return endpointName;
    }

    public String getAuthenticationToken() {
        return authenticationToken;
    }
}
