// In-process stand-in for Google Nearby Connections (not served by any registry): only the members the app uses.
package com.google.android.gms.nearby.connection;

import com.google.android.gms.common.api.Status;

/**
 * Outcome of a connection request; its status code is one of {@link ConnectionsStatusCodes}.
 */
public final class ConnectionResolution {

    private final Status status;

    ConnectionResolution(Status status) {
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }
}
