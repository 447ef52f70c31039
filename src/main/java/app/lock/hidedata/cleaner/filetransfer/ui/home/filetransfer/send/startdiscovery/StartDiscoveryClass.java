/*
 * Runs the sending side of a Nearby Connections transfer: it discovers nearby endpoints under a
 * fixed service id, lists them in the search screen, requests a connection when one is tapped, and
 * once connected sends the chosen files. startDiscovery must be called first, because it registers
 * the click listeners on SearchFragment and FileToSendFragment that drive every later step. A
 * successful connection result stores the endpoint id in a static field, and the send listener
 * reads it later. Transfer progress and incoming payloads pass through SendWithProgressCallback to
 * the shared ViewModelSentItems and to a notification handler.
 */
package app.lock.hidedata.cleaner.filetransfer.ui.home.filetransfer.send.startdiscovery;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.collection.SimpleArrayMap;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.navigation.Navigation;

import app.lock.hidedata.cleaner.filetransfer.R;
import app.lock.hidedata.cleaner.filetransfer.ui.home.filetransfer.NotificationHandlerDataTransfer;
import app.lock.hidedata.cleaner.filetransfer.ui.home.filetransfer.library.SingleItem;
import app.lock.hidedata.cleaner.filetransfer.ui.home.filetransfer.send.AdapterSearchDevices;
import app.lock.hidedata.cleaner.filetransfer.ui.home.filetransfer.send.FileToSendFragment;
import app.lock.hidedata.cleaner.filetransfer.ui.home.filetransfer.send.SearchFragment;
import app.lock.hidedata.cleaner.filetransfer.ui.home.filetransfer.send.SendFilesButtonClickListener;
import app.lock.hidedata.cleaner.filetransfer.ui.home.filetransfer.send.ViewModelSentItems;

import com.google.android.gms.nearby.Nearby;
import com.google.android.gms.nearby.connection.ConnectionInfo;
import com.google.android.gms.nearby.connection.ConnectionLifecycleCallback;
import com.google.android.gms.nearby.connection.ConnectionResolution;
import com.google.android.gms.nearby.connection.ConnectionsStatusCodes;
import com.google.android.gms.nearby.connection.DiscoveredEndpointInfo;
import com.google.android.gms.nearby.connection.DiscoveryOptions;
import com.google.android.gms.nearby.connection.EndpointDiscoveryCallback;
import com.google.android.gms.nearby.connection.Payload;
import com.google.android.gms.nearby.connection.PayloadCallback;
import com.google.android.gms.nearby.connection.PayloadTransferUpdate;
import com.google.android.gms.nearby.connection.Strategy;

import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public class StartDiscoveryClass {
    /**
     * Discovery only reports endpoints that advertise this same service id, so the receiving side
     * must use an identical string.
     */
    private static final String SERVICE_ID = "com.example.filetransferapp";
    /**
     * Static, so it is shared by all instances: it is set only on STATUS_OK in onConnectionResult
     * and read in onSendClick, and it is null until a connection succeeds.
     */
    private static String mEndPointId;
    private final EndpointDiscoveryCallback endpointDiscoveryCallback = new EndpointDiscoveryCallback() {
        @Override
        public void onEndpointFound(String endpointId, DiscoveredEndpointInfo discoveredEndpointInfo) {
            Log.d("discovery", "EndpointDiscoveryCallback :: onEndpointFound() called" + discoveredEndpointInfo.getEndpointName());
            String endpointName = discoveredEndpointInfo.getEndpointName();
            // Only the first report of an endpoint id is stored, so a repeated report leaves the
            // existing name in place and does not refresh the list.
            if (!deviceList.containsKey(endpointId)) {
                deviceList.put(endpointId, endpointName);
                // The whole map is handed over each time, and onDeviceNameClick maps a tapped row
                // back with keyAt(position), so rows are expected in this map's index order.
                mSearchFragment.setDevicesList(deviceList);
            }
        }
        @Override
        public void onEndpointLost(String endpointId) { }
    };
    private final SearchFragment.OnDeviceNameClickListener devicesNameClickListener = new SearchFragment.OnDeviceNameClickListener() {
        @Override
        public void onDeviceNameClick(int position){
            // This manufacturer-plus-model string is the local name sent with the connection
            // request.
            String name = Build.MANUFACTURER + " " + Build.MODEL;
            String endPointIdentification = deviceList.keyAt(position);
            // The request is asynchronous and the progress dialog below is shown right away; the
            // failure listener closes that dialog again.
            Nearby.getConnectionsClient(mContext)
                    .requestConnection(name, endPointIdentification, connectionLifecycleCallback)
                    .addOnSuccessListener(unused -> Log.d("discovery", "EndpointDiscoveryCallback :: addOnSuccessListener() called"))
                    .addOnFailureListener(e -> {
                        Log.d("discovery", "EndpointDiscoveryCallback :: addOnFailureListener() called" + e.getMessage());
                        alertDialog.dismiss();
                    });
            AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            View view = inflater.inflate(R.layout.connection_dialog_box, null);
            alert.setView(view);
            alert.setCancelable(false);
            Button buttonAccept = view.findViewById(R.id.dialogue_button_accept);
            Button buttonDecline = view.findViewById(R.id.dialogue_button_decline);
            TextView senderLetter = view.findViewById(R.id.dialog_textView_letter);
            TextView senderDeviceName = view.findViewById(R.id.dialog_textView_device_name);
            // Kept in a field so onConnectionInitiated can later replace the placeholder text with
            // the authentication token.
            textViewConnectionId = view.findViewById(R.id.dialogue_textView_connection_id);
            senderDeviceName.setText("Connecting to " + deviceList.get(endPointIdentification));
            textViewConnectionId.setText("Generating connection id...");
            // Both buttons are hidden because the sender accepts automatically in
            // onConnectionInitiated, so this dialog only shows progress and the token.
            buttonAccept.setVisibility(View.INVISIBLE);
            buttonDecline.setVisibility(View.INVISIBLE);
            alertDialog = alert.create();
            alertDialog.show();
        }
    };
    /**
     * Created in onDeviceNameClick and dismissed on request failure and on each of the three
     * handled connection results.
     */
    private AlertDialog alertDialog;
    private TextView textViewConnectionId;
    /**
     * Keyed by endpoint id, with the advertised endpoint name as the value.
     */
    private SimpleArrayMap<String, String> deviceList = new SimpleArrayMap<>();
    private Context mContext;
    private SearchFragment mSearchFragment;
    private AdapterSearchDevices mAdapterSearchDevices;
    private SendWithProgressCallback sendWithProgressCallback;
    private NotificationHandlerDataTransfer notificationHandlerDataTransfer;
    private ViewModelSentItems viewModelSentItems;
    private final ConnectionLifecycleCallback connectionLifecycleCallback = new ConnectionLifecycleCallback() {
        @Override
        public void onConnectionInitiated(String endpointId, ConnectionInfo connectionInfo) {
            Log.d("discovery", "ConnectionLifecycleCallback :: onConnectionInitiated() called");
            // Every initiated connection is accepted without asking the user, and the shared
            // SendWithProgressCallback receives all payload events on it.
            Nearby.getConnectionsClient(mContext).acceptConnection(endpointId, sendWithProgressCallback);
            // The token is shown so the users can compare it on both devices.
            textViewConnectionId.setText("Connection ID: " + connectionInfo.getAuthenticationToken());
        }
        @Override
        public void onConnectionResult(String endpointId, ConnectionResolution connectionResolution) {
            Log.d("discovery", "ConnectionLifecycleCallback :: onConnectionResult() called");
            // Status codes other than the three below leave the dialog open.
            switch (connectionResolution.getStatus().getStatusCode()) {
                case ConnectionsStatusCodes.STATUS_OK:
                    // We're connected! Can now start sending and receiving data.
                    alertDialog.dismiss();
                    // Discovery stops once connected, so no further endpoints are added while the
                    // file picker is open.
                    Nearby.getConnectionsClient(mContext).stopDiscovery();
                    Log.d("discovery", "We are connected lets transfer data.:: " + endpointId);
                    Navigation.findNavController((Activity) mContext, R.id.nav_host_fragment).navigate(R.id.action_searchFragment_to_fileToSendFragment);
                    // The id is stored here and used only after the user taps send on the next
                    // screen.
                    mEndPointId = endpointId;
                    break;
                case ConnectionsStatusCodes.STATUS_CONNECTION_REJECTED:
                    // The connection was rejected by one or both sides.
                    alertDialog.dismiss();
                    Log.d("discovery", "ConnectionLifecycleCallback :: onConnectionResult() called ----- ConnectionsStatusCodes.STATUS_CONNECTION_REJECTED");
                    break;
                case ConnectionsStatusCodes.STATUS_ERROR:
                    // The connection broke before it was able to be accepted.
                    alertDialog.dismiss();
                    Log.d("discovery", "ConnectionLifecycleCallback :: onConnectionResult() called ----- ConnectionsStatusCodes.STATUS_ERROR");
                    break;
            }
        }
        @Override
        public void onDisconnected(String endpointId) {
            // We've been disconnected from this endpoint. No more data can be
            // sent or received.
            Log.d("discovery", "ConnectionLifecycleCallback :: onDisconnected()");
        }
    };
    /**
     * Installed as FileToSendFragment's listener in startDiscovery.
     */
    private SendFilesButtonClickListener sendFilesButtonClickListener = new SendFilesButtonClickListener() {
        @Override
        public void onSendClick(ArrayList<SingleItem> singleItemArrayList) {
            // Keys are file payload ids, so transfer updates, which carry a payload id, can be
            // matched back to the item they belong to.
            LinkedHashMap<Long,SingleItem> mSentItems = new LinkedHashMap<>();
            String endPointIdentification = mEndPointId;
            // Navigation comes before sending so the sent-items screen is already shown when
            // progress updates arrive.
            Navigation.findNavController((Activity) mContext, R.id.nav_host_fragment).navigate(R.id.action_fileToSendFragment_to_sentItemsFragment);
            for (SingleItem singleItem : singleItemArrayList) {
                Log.d("discovery", "File which is about to transfer::::::::  " + singleItem.getItemUri());
                Uri returnUri = Uri.parse(singleItem.getItemUri());
                Payload filePayload;
                try {
                    // The uri is opened read-only through the ContentResolver; one that cannot be
                    // opened is logged and skipped, so it never enters mSentItems.
                    filePayload = Payload.fromFile(mContext.getContentResolver().openFileDescriptor(returnUri, "r"));
                } catch (FileNotFoundException e){
                    Log.e("MyApp", "File not found", e);
                    continue;
                }
                // For example, a file payload with id 42 and title "a.jpg" gives the message
                // "42:a.jpg", which pairs the file payload's id with its title for the other side.
                String filenameMessage = filePayload.getId() + ":" + singleItem.getItemTitle();
                Log.d("discovery", "Sending Payload for:: Bytes ::with payload ID :: " + filenameMessage);
                Payload filePayloadBytes = Payload.fromBytes(filenameMessage.getBytes(StandardCharsets.UTF_8));
                // The bytes payload is sent before the file payload of the same item.
                Nearby.getConnectionsClient(mContext).sendPayload(endPointIdentification, filePayloadBytes);
                Log.d("discovery", "Sending Payload for:: Bytes ::with payload ID :: " + filePayloadBytes.getId());
                Nearby.getConnectionsClient(mContext).sendPayload(endPointIdentification, filePayload);
                mSentItems.put(filePayload.getId(),singleItem);
                Log.d("discoveryLongString", "Sending Payload :: "+ filePayload.getId() + " :: "+ mSentItems.toString());
            }
            // Posted once after the loop and only with the items that could be opened; an empty
            // selection posts an empty map.
            viewModelSentItems.setSentItemsMutableLiveData(mSentItems);
        }
    };

    /**
     * The context must be an Activity that is also a ViewModelStoreOwner, since it is cast to
     * Activity for dialogs and navigation and to ViewModelStoreOwner here, which scopes
     * ViewModelSentItems to that activity.
     */
    public StartDiscoveryClass(Context context) {
        mContext = context;
        sendWithProgressCallback = new SendWithProgressCallback();
        notificationHandlerDataTransfer = new NotificationHandlerDataTransfer(mContext);
        viewModelSentItems = new ViewModelProvider((ViewModelStoreOwner) context).get(ViewModelSentItems.class);
    }

    public void startDiscovery(SearchFragment pSearchFragment) {
        mSearchFragment = pSearchFragment;
        pSearchFragment.setOnClickListener(devicesNameClickListener);
        FileToSendFragment.setOnClickListener(sendFilesButtonClickListener);
        DiscoveryOptions discoveryOptions =
                new DiscoveryOptions.Builder().setStrategy(Strategy.P2P_POINT_TO_POINT).build();
        // Uses P2P_POINT_TO_POINT, so the resulting connection is one-to-one.
        Nearby.getConnectionsClient(mContext)
                .startDiscovery(SERVICE_ID, endpointDiscoveryCallback, discoveryOptions)
                .addOnSuccessListener((unused) -> Log.d("discovery", "Discoverer :: addOnSuccessListener called"))
                .addOnFailureListener((e) -> Log.d("discovery", "Discoverer :: addOnFailureListener called:: " +e.getMessage()));
    }

    public void stopDiscovery() {
        Nearby.getConnectionsClient(mContext).stopDiscovery();
    }

    /**
     * Given to acceptConnection: incoming payloads raise a notification, and updates for both the
     * bytes and the file payloads are forwarded to the view model.
     */
    class SendWithProgressCallback extends PayloadCallback {
        @Override
        public void onPayloadReceived(@NonNull String endpointId, @NonNull Payload payload) {
            notificationHandlerDataTransfer.showNotificationOnPayloadReceived(payload);
        }
        @Override
        public void onPayloadTransferUpdate(@NonNull String endpointId, @NonNull PayloadTransferUpdate payloadTransfer) {
            Log.d("discovery", "onPayloadTransferUpdate : " + payloadTransfer.getBytesTransferred());
            // Each update carries a payload id that can be matched against the keys of the
            // sent-items map.
            viewModelSentItems.setPayloadTransferUpdateMutableLiveData(payloadTransfer);
        }
    }
}
