// In-process stand-in for Google Nearby Connections (not served by any registry): only the members the app uses.
package com.google.android.gms.nearby;

import android.content.Context;

import com.google.android.gms.nearby.connection.ConnectionsClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Entry point: hands out one connections client per context.
 */
public final class Nearby {

    private static final Map<Context, ConnectionsClient> CLIENTS = new HashMap<>();

    private Nearby() {
    }

    public static ConnectionsClient getConnectionsClient(Context context) {
        ConnectionsClient client = CLIENTS.get(context);
        if (client == null) {
            client = new ConnectionsClient(context);
            CLIENTS.put(context, client);
        }
        return client;
    }
}
