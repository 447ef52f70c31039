/*
 * Drives the receiving side of a Nearby Connections transfer. startAdvertising registers the
 * lifecycle callback; an incoming request shows a dialog, and accepting it attaches the payload
 * callback, which records names from bytes payloads and file payloads in two maps keyed by payload
 * id. When a file's transfer reports success, its temporary file is moved into the Received folder
 * under the recorded name and both map entries are dropped. The name message is therefore expected
 * before that file's transfer completes.
 */
package app.lock.hidedata.cleaner.filetransfer.ui.home.filetransfer.receive;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.collection.SimpleArrayMap;

import app.lock.hidedata.cleaner.filetransfer.R;
import app.lock.hidedata.cleaner.filetransfer.ui.home.filetransfer.NotificationHandlerDataTransfer;

import com.google.android.gms.nearby.Nearby;
import com.google.android.gms.nearby.connection.AdvertisingOptions;
import com.google.android.gms.nearby.connection.ConnectionInfo;
import com.google.android.gms.nearby.connection.ConnectionLifecycleCallback;
import com.google.android.gms.nearby.connection.ConnectionResolution;
import com.google.android.gms.nearby.connection.Payload;
import com.google.android.gms.nearby.connection.PayloadCallback;
import com.google.android.gms.nearby.connection.PayloadTransferUpdate;
import com.google.android.gms.nearby.connection.Strategy;

import java.io.File;
import java.nio.charset.StandardCharsets;

/**
 * Makes this device visible to senders under the service id StartDiscoveryClass discovers, lets
 * the user accept or decline an incoming connection and keeps each received file under the name
 * the sender gave it, in the Received folder of the app's external files dir.
 */
public class StartAdvertisingClass {
    private static final String SERVICE_ID = "com.example.filetransferapp";

    private final Context mContext;
    private final NotificationHandlerDataTransfer notificationHandlerDataTransfer;
    // File payload id -> name, from the bytes payload "<filePayloadId>:<fileName>" sent before each file.
    private final SimpleArrayMap<Long, String> fileNames = new SimpleArrayMap<>();
    /**
     * Holds file payloads from arrival until their transfer completes, since Nearby hands over a
     * FILE payload in onPayloadReceived before all of its data has arrived.
     */
    private final SimpleArrayMap<Long, Payload> incomingFiles = new SimpleArrayMap<>();

    private final PayloadCallback receiveCallback = new PayloadCallback() {
        @Override
        public void onPayloadReceived(@NonNull String endpointId, @NonNull Payload payload) {
            // A bytes payload here carries a name message: "42:photo.jpg" is split at the first
            // colon into id 42 and name photo.jpg, so the name itself may contain colons.
            if (payload.getType() == Payload.Type.BYTES) {
                String message = new String(payload.asBytes(), StandardCharsets.UTF_8);
                int colon = message.indexOf(':');
                fileNames.put(Long.parseLong(message.substring(0, colon)), message.substring(colon + 1));
            } else if (payload.getType() == Payload.Type.FILE) {
                incomingFiles.put(payload.getId(), payload);
            }
            notificationHandlerDataTransfer.showNotificationOnPayloadReceived(payload);
        }

        @Override
        public void onPayloadTransferUpdate(@NonNull String endpointId, @NonNull PayloadTransferUpdate update) {
            long payloadId = update.getPayloadId();
            // Updates also arrive for bytes payloads and for transfers still in progress or
            // failed; only a completed file payload still waiting in the map is handled.
            if (update.getStatus() == PayloadTransferUpdate.Status.SUCCESS && incomingFiles.containsKey(payloadId)) {
                File receivedDir = new File(mContext.getExternalFilesDir(null), "Received");
                // mkdirs returns false and changes nothing when the folder already exists, so it
                // can run for every file.
                receivedDir.mkdirs();
                File file = incomingFiles.remove(payloadId).asFile().asJavaFile();
                // renameTo moves the file without copying and reports failure as false instead of
                // throwing; the result is only logged.
                boolean saved = file.renameTo(new File(receivedDir, fileNames.remove(payloadId)));
                Log.d("advertising", "Saved " + payloadId + " into " + receivedDir + ": " + saved);
            }
        }
    };

    private final ConnectionLifecycleCallback connectionLifecycleCallback = new ConnectionLifecycleCallback() {
        @Override
        public void onConnectionInitiated(String endpointId, ConnectionInfo connectionInfo) {
            // Inflated without a parent, since a dialog's custom view has none to attach to yet.
            View view = LayoutInflater.from(mContext).inflate(R.layout.connection_dialog_box, null);
            String senderName = connectionInfo.getEndpointName();
            TextView senderLetter = view.findViewById(R.id.dialog_textView_letter);
            TextView senderDeviceName = view.findViewById(R.id.dialog_textView_device_name);
            TextView connectionId = view.findViewById(R.id.dialogue_textView_connection_id);
            Button buttonAccept = view.findViewById(R.id.dialogue_button_accept);
            Button buttonDecline = view.findViewById(R.id.dialogue_button_decline);
            // The first letter of the sender's endpoint name serves as its avatar.
            senderLetter.setText(senderName.substring(0, 1));
            senderDeviceName.setText(senderName);
            // Both ends of a Nearby connection get the same authentication token, so users can
            // compare it before accepting.
            connectionId.setText("Connection ID: " + connectionInfo.getAuthenticationToken());

            // Not cancelable, so the dialog closes only through Accept or Decline and every
            // request gets an answer.
            AlertDialog alertDialog = new AlertDialog.Builder(mContext).setView(view).setCancelable(false).create();
            buttonAccept.setOnClickListener(v -> {
                // Accepting registers receiveCallback for this endpoint, so payloads flow only
                // after this click.
                Nearby.getConnectionsClient(mContext).acceptConnection(endpointId, receiveCallback);
                alertDialog.dismiss();
            });
            buttonDecline.setOnClickListener(v -> {
                Nearby.getConnectionsClient(mContext).rejectConnection(endpointId);
                alertDialog.dismiss();
            });
            alertDialog.show();
        }

        @Override
        public void onConnectionResult(String endpointId, ConnectionResolution connectionResolution) {
            Log.d("advertising", "onConnectionResult: " + connectionResolution.getStatus().getStatusCode());
        }

        @Override
        public void onDisconnected(String endpointId) {
            Log.d("advertising", "onDisconnected: " + endpointId);
        }
    };

    public StartAdvertisingClass(Context context) {
        mContext = context;
        notificationHandlerDataTransfer = new NotificationHandlerDataTransfer(context);
    }

    public void startAdvertising() {
        // Manufacturer and model joined by a space form the endpoint name the other device sees.
        String name = Build.MANUFACTURER + " " + Build.MODEL;
        // Point-to-point allows one connection at a time and gives the highest bandwidth of the
        // Nearby strategies.
        AdvertisingOptions advertisingOptions =
                new AdvertisingOptions.Builder().setStrategy(Strategy.P2P_POINT_TO_POINT).build();
        Nearby.getConnectionsClient(mContext)
                .startAdvertising(name, SERVICE_ID, connectionLifecycleCallback, advertisingOptions)
                .addOnSuccessListener(unused -> Log.d("advertising", "Advertising started"))
                .addOnFailureListener(e -> Log.d("advertising", "Advertising failed: " + e.getMessage()));
    }

    /**
     * Stops advertising only; a connection already accepted stays open.
     */
    public void stopAdvertising() {
        Nearby.getConnectionsClient(mContext).stopAdvertising();
    }
}
