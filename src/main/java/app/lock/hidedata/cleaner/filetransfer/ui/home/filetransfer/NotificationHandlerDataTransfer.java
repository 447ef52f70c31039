/*
 * Builds and posts a short notification for each incoming Nearby payload, telling a file apart
 * from a bytes message by the payload type. StartAdvertisingClass calls it from its receive
 * callback for every payload.
 */
package app.lock.hidedata.cleaner.filetransfer.ui.home.filetransfer;

import android.app.Notification;
import android.content.Context;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import app.lock.hidedata.cleaner.filetransfer.App;
import app.lock.hidedata.cleaner.filetransfer.R;

import com.google.android.gms.nearby.connection.Payload;

/**
 * Posts a notification on channel 1 for each payload that arrives from a connected device, one
 * notification per payload id.
 */
public class NotificationHandlerDataTransfer {

    private final Context mContext;

    public NotificationHandlerDataTransfer(Context context) {
        mContext = context;
    }

    public void showNotificationOnPayloadReceived(Payload payload) {
        // For a bytes payload the text gives its length; a 24-byte name message, for example,
        // reads "Received 24 bytes".
        String text = payload.getType() == Payload.Type.FILE
                ? "Receiving a file"
                : "Received " + payload.asBytes().length + " bytes";
        Notification notification = new NotificationCompat.Builder(mContext, App.CHANNEL_1_ID)
                .setSmallIcon(R.drawable.ic_locked_item_view)
                .setContentTitle("File transfer")
                .setContentText(text)
                .build();
        // The long payload id is narrowed to an int, keeping its low 32 bits, because notify takes
        // an int id.
        NotificationManagerCompat.from(mContext).notify((int) payload.getId(), notification);
    }
}
