package app.lock.hidedata.cleaner.filetransfer.ui.home.filetransfer.send;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.lock.hidedata.cleaner.filetransfer.ui.home.filetransfer.library.SingleItem;

import com.google.android.gms.nearby.connection.PayloadTransferUpdate;

import java.util.LinkedHashMap;

/**
 * Activity-scoped state of the current transfer: the sent items by payload id and the latest
 * transfer update. The setters run on the main thread (Nearby callbacks), so every update is
 * delivered rather than only the last one.
 */
public class ViewModelSentItems extends ViewModel {

    private final MutableLiveData<LinkedHashMap<Long, SingleItem>> sentItemsMutableLiveData = new MutableLiveData<>();
    private final MutableLiveData<PayloadTransferUpdate> payloadTransferUpdateMutableLiveData = new MutableLiveData<>();

    public MutableLiveData<LinkedHashMap<Long, SingleItem>> getSentItemsMutableLiveData() {
        return sentItemsMutableLiveData;
    }

    public void setSentItemsMutableLiveData(LinkedHashMap<Long, SingleItem> sentItems) {
        sentItemsMutableLiveData.setValue(sentItems);
    }

    public MutableLiveData<PayloadTransferUpdate> getPayloadTransferUpdateMutableLiveData() {
        return payloadTransferUpdateMutableLiveData;
    }

    public void setPayloadTransferUpdateMutableLiveData(PayloadTransferUpdate payloadTransferUpdate) {
        payloadTransferUpdateMutableLiveData.setValue(payloadTransferUpdate);
    }
}
