// In-process stand-in for Google Nearby Connections (not served by any registry): only the members the app uses.
package com.google.android.gms.nearby.connection;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * The connections of one context (made by {@link com.google.android.gms.nearby.Nearby}). Clients of
 * the same application see each other: discoverers find advertisers of their service id, a
 * requested connection opens once both sides accept it, and payloads are handed or copied to the
 * other side. Every callback is posted to the main looper, as the real service does.
 */
public class ConnectionsClient {

    private static final List<ConnectionsClient> CLIENTS = new ArrayList<>();
    private static final Random TOKENS = new Random();
    private static int lastEndpoint;

    private final Context context;
    private final String endpointId;
    private final Map<String, Connection> connections = new HashMap<>();

    private String advertisedName;
    private String advertisedServiceId;
    private ConnectionLifecycleCallback advertisingCallback;
    private String discoveredServiceId;
    private EndpointDiscoveryCallback discoveryCallback;

    public ConnectionsClient(Context context) {
        this.context = context;
        // Endpoint ids here are EP followed by a counter shared by the whole process, so they are
        // predictable; the real service assigns its own ids.
        endpointId = "EP" + (++lastEndpoint);
        CLIENTS.add(this);
    }

    /**
     * The options are ignored here, while the real service uses the strategy in them to decide
     * which devices may connect.
     */
    public Task<Void> startAdvertising(String name, String serviceId, ConnectionLifecycleCallback callback,
                                       AdvertisingOptions options) {
        advertisedName = name;
        advertisedServiceId = serviceId;
        advertisingCallback = callback;
        // Only other clients of the same application in this process are seen as peers, where the
        // real service finds other devices nearby.
        for (ConnectionsClient peer : peers()) {
            if (serviceId.equals(peer.discoveredServiceId)) {
                peer.found(this);
            }
        }
        return Tasks.forResult(null);
    }

    public void stopAdvertising() {
        for (ConnectionsClient peer : peers()) {
            if (peer.discoveredServiceId != null && peer.discoveredServiceId.equals(advertisedServiceId)) {
                EndpointDiscoveryCallback callback = peer.discoveryCallback;
                post(() -> callback.onEndpointLost(endpointId));
            }
        }
        advertisedServiceId = null;
    }

    public Task<Void> startDiscovery(String serviceId, EndpointDiscoveryCallback callback, DiscoveryOptions options) {
        discoveredServiceId = serviceId;
        discoveryCallback = callback;
        for (ConnectionsClient peer : peers()) {
            if (serviceId.equals(peer.advertisedServiceId)) {
                found(peer);
            }
        }
        return Tasks.forResult(null);
    }

    public void stopDiscovery() {
        discoveredServiceId = null;
    }

    /** Both sides get onConnectionInitiated with the same token; nothing opens before both accept. */
    public Task<Void> requestConnection(String name, String remoteId, ConnectionLifecycleCallback callback) {
        ConnectionsClient advertiser = null;
        for (ConnectionsClient peer : peers()) {
            if (peer.endpointId.equals(remoteId) && peer.advertisedServiceId != null) {
                advertiser = peer;
            }
        }
        if (advertiser == null) {
            return failure();
        }
        String token = String.format(Locale.US, "%04d", TOKENS.nextInt(10000));
        Connection theirs = new Connection(this, advertiser.advertisingCallback);
        connections.put(remoteId, new Connection(advertiser, callback));
        advertiser.connections.put(endpointId, theirs);
        ConnectionInfo toRequester = new ConnectionInfo(advertiser.advertisedName, token);
        ConnectionInfo toAdvertiser = new ConnectionInfo(name, token);
        post(() -> callback.onConnectionInitiated(remoteId, toRequester));
        post(() -> theirs.lifecycle.onConnectionInitiated(endpointId, toAdvertiser));
        return Tasks.forResult(null);
    }

    public Task<Void> acceptConnection(String remoteId, PayloadCallback callback) {
        Connection mine = connections.get(remoteId);
        if (mine == null) {
            return failure();
        }
        mine.payloadCallback = callback;
        mine.accepted = true;
        Connection theirs = mine.peer.connections.get(endpointId);
        if (theirs.accepted) {
            mine.connected = true;
            theirs.connected = true;
            result(mine, remoteId, ConnectionsStatusCodes.STATUS_OK);
            result(theirs, endpointId, ConnectionsStatusCodes.STATUS_OK);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> rejectConnection(String remoteId) {
        Connection mine = connections.remove(remoteId);
        if (mine == null) {
            return failure();
        }
        Connection theirs = mine.peer.connections.remove(endpointId);
        result(mine, remoteId, ConnectionsStatusCodes.STATUS_CONNECTION_REJECTED);
        result(theirs, endpointId, ConnectionsStatusCodes.STATUS_CONNECTION_REJECTED);
        return Tasks.forResult(null);
    }

    /**
     * Bytes reach the other side whole; a file is copied in chunks into the receiver's cache dir,
     * with an IN_PROGRESS update to both sides after each chunk and SUCCESS (or FAILURE) at the end.
     */
    public Task<Void> sendPayload(String remoteId, Payload payload) {
        Connection mine = connections.get(remoteId);
        if (mine == null || !mine.connected) {
            return failure();
        }
        Connection theirs = mine.peer.connections.get(endpointId);
        long id = payload.getId();
        if (payload.getType() == Payload.Type.BYTES) {
            byte[] bytes = payload.asBytes();
            Payload received = new Payload(id, Payload.Type.BYTES, bytes, null);
            post(() -> {
                theirs.payloadCallback.onPayloadReceived(endpointId, received);
                update(mine, theirs, id, PayloadTransferUpdate.Status.SUCCESS, bytes.length, bytes.length);
            });
        } else {
            File dir = new File(mine.peer.context.getCacheDir(), "nearby");
            dir.mkdirs();
            File target = new File(dir, Long.toString(id));
            long size = payload.asFile().getSize();
            Payload received = new Payload(id, Payload.Type.FILE, null, new Payload.File(target, null, size));
            ParcelFileDescriptor source = payload.asFile().asParcelFileDescriptor();
            post(() -> theirs.payloadCallback.onPayloadReceived(endpointId, received));
            // The whole file is copied in one main-looper task, so every progress update reaches
            // the app in that single pass, whereas the real service transfers in the background.
            post(() -> {
                long done = 0;
                int status = PayloadTransferUpdate.Status.SUCCESS;
                // A plain stream on the descriptor: closing the ParcelFileDescriptor itself needs
                // java.io opened to Robolectric on this JDK.
                try (InputStream in = new FileInputStream(source.getFileDescriptor());
                     OutputStream out = new FileOutputStream(target)) {
                    byte[] buffer = new byte[64 * 1024];
                    for (int read = in.read(buffer); read >= 0; read = in.read(buffer)) {
                        out.write(buffer, 0, read);
                        done += read;
                        update(mine, theirs, id, PayloadTransferUpdate.Status.IN_PROGRESS, done, size);
                    }
                } catch (IOException e) {
                    status = PayloadTransferUpdate.Status.FAILURE;
                }
                update(mine, theirs, id, status, done, size);
            });
        }
        return Tasks.forResult(null);
    }

    /** Clients of an earlier application instance (an earlier test) are no peers. */
    private List<ConnectionsClient> peers() {
        List<ConnectionsClient> peers = new ArrayList<>();
        for (ConnectionsClient client : CLIENTS) {
            if (client != this && client.context.getApplicationContext() == context.getApplicationContext()) {
                peers.add(client);
            }
        }
        return peers;
    }

    private void found(ConnectionsClient advertiser) {
        EndpointDiscoveryCallback callback = discoveryCallback;
        DiscoveredEndpointInfo info = new DiscoveredEndpointInfo(advertiser.advertisedName);
        post(() -> callback.onEndpointFound(advertiser.endpointId, info));
    }

    private void result(Connection connection, String remoteId, int statusCode) {
        ConnectionResolution resolution = new ConnectionResolution(new Status(statusCode));
        post(() -> connection.lifecycle.onConnectionResult(remoteId, resolution));
    }

    /** Runs on the main looper; tells the sender (this client) and the receiver. */
    private void update(Connection mine, Connection theirs, long id, int status, long done, long total) {
        mine.payloadCallback.onPayloadTransferUpdate(mine.peer.endpointId,
                new PayloadTransferUpdate(id, status, done, total));
        theirs.payloadCallback.onPayloadTransferUpdate(endpointId, new PayloadTransferUpdate(id, status, done, total));
    }

    private static Task<Void> failure() {
        return Tasks.forException(new ApiException(new Status(ConnectionsStatusCodes.STATUS_ERROR)));
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** One side's view of a connection. */
    private static final class Connection {
        final ConnectionsClient peer;
        final ConnectionLifecycleCallback lifecycle;
        PayloadCallback payloadCallback;
        boolean accepted;
        boolean connected;

        Connection(ConnectionsClient peer, ConnectionLifecycleCallback lifecycle) {
            this.peer = peer;
            this.lifecycle = lifecycle;
        }
    }
}
