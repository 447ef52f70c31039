/*
 * Shows the progress of outgoing items, driven by two LiveData streams from an activity-scoped
 * ViewModel. One stream carries a map from payload id to item. The other carries
 * PayloadTransferUpdate events. A payload's position among the map's keys gives its row and an
 * "n/total files" counter. Each update refreshes that row's size text, progress bar and Lottie
 * animation, and once the last key's payload reports SUCCESS an interstitial ad is shown through
 * InMobiAds. The observers are registered in onCreate and rely on mContext, which onAttach sets
 * first.
 */
package app.lock.hidedata.cleaner.filetransfer.ui.home.filetransfer.send;

import android.content.Context;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.lock.hidedata.cleaner.filetransfer.AdsImplementation.InMobiAds;
import app.lock.hidedata.cleaner.filetransfer.R;
import app.lock.hidedata.cleaner.filetransfer.ui.home.filetransfer.library.SingleItem;

import com.airbnb.lottie.LottieDrawable;
import com.google.android.gms.nearby.connection.PayloadTransferUpdate;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class SentItemsFragment extends Fragment {

    private RecyclerView sentItemsRecyclerView;
    private TextView transferredFilesCount;
    private Context mContext;

    private SentItemsAdapter sentItemsAdapter;
    private LinkedHashMap<Long, SingleItem> mSentItemsMap;
    /**
     * Both key fields are rebuilt on each new map. mListKeys fixes the key order, and its index is
     * used as the RecyclerView layout position.
     */
    private Set<Long> mKeySet;
    private List<Long> mListKeys;
    /**
     * Starts at 0, so the first update for any payload whose id is not 0 starts the looping
     * animation.
     */
    private long lastPayloadId;

    private ViewModelSentItems viewModelSentItems;
    private ArrayList<SingleItem> mSendList;

    public SentItemsFragment() {
    }


    public static SentItemsFragment newInstance() {
        SentItemsFragment fragment = new SentItemsFragment();

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Swallows back presses while this screen is shown
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {

            @Override
            public void handleOnBackPressed() {

            }
        };

        requireActivity().getOnBackPressedDispatcher().addCallback(SentItemsFragment.this,callback);


        // onAttach runs before onCreate, so mContext is already set here. It is cast to
        // ViewModelStoreOwner, which makes the ViewModel belong to the host activity: it outlives
        // this fragment and is shared with anything else using the same activity.
        viewModelSentItems = new ViewModelProvider((ViewModelStoreOwner) mContext).get(ViewModelSentItems.class);

        // The fragment owns this observer, so it receives values only while started, after
        // onViewCreated has built the adapter. On becoming active it gets the latest value.
        viewModelSentItems.getSentItemsMutableLiveData().observe(SentItemsFragment.this, new Observer<LinkedHashMap<Long, SingleItem>>() {
            @Override
            public void onChanged(LinkedHashMap<Long, SingleItem> sentItemsMap) {
                mSentItemsMap = sentItemsMap;
                mKeySet = mSentItemsMap.keySet();
                // A LinkedHashMap keeps insertion order, so this snapshot lists keys in the order
                // the items were put in.
                mListKeys = new ArrayList<>(mKeySet);

                sentItemsAdapter.setAdapterItems(mSentItemsMap);

                int totalFilesCount = mSentItemsMap.size();

                // Each new map resets the counter to "0/N".
                transferredFilesCount.setText("0"+"/"+totalFilesCount+" files");

            }
        });

        viewModelSentItems.getPayloadTransferUpdateMutableLiveData().observe(SentItemsFragment.this, new Observer<PayloadTransferUpdate>() {
            @Override
            public void onChanged(PayloadTransferUpdate payloadTransferUpdate) {
                long payloadID = payloadTransferUpdate.getPayloadId();

                // Updates for ids that are not in the current map are ignored.
                if (mSentItemsMap.containsKey(payloadID)) {
                    // The long id is boxed to Long, so indexOf matches by value. With keys [7, 9,
                    // 12], an update for 9 gives index 1 and "2/3 files".
                    int payloadIdIndex = mListKeys.indexOf(payloadID);

                    int totalCount = mSentItemsMap.size();

                    transferredFilesCount.setText((payloadIdIndex+1)+"/"+totalCount+" files");


                    // This returns null for a row that is not laid out, such as one scrolled off
                    // screen. The row is then left unchanged, but the counter above is still
                    // updated.
                    SentItemsAdapter.SentItemsViewHolder sentItemsViewHolder = (SentItemsAdapter.SentItemsViewHolder) sentItemsRecyclerView.findViewHolderForLayoutPosition(payloadIdIndex);
                    // Truncates toward zero, so 999 of 1000 bytes gives 99. Only an exact match of
                    // bytes gives 100, as does an empty file.
                    int progress = payloadTransferUpdate.getTotalBytes() == 0 ? 100 : (int) ((double) payloadTransferUpdate.getBytesTransferred() / (double) payloadTransferUpdate.getTotalBytes() * 100.0);

                    if (sentItemsViewHolder != null) {
                        sentItemsViewHolder.sentItemSizeTextView.setText(Formatter.formatFileSize(mContext, payloadTransferUpdate.getBytesTransferred()) + "/" + Formatter.formatFileSize(mContext, payloadTransferUpdate.getTotalBytes()));
                        sentItemsViewHolder.sentProgressBar.setProgress(progress);

                        // A new payload started: loop the in-progress animation
                        if (lastPayloadId  != payloadID){
                            // The loop restarts only when the payload id changes, not on each
                            // update for the same payload.
                            lastPayloadId = payloadID;
                            sentItemsViewHolder.lottieAnimTransferComplete.setAnimation(R.raw.anim_done2);
                            sentItemsViewHolder.lottieAnimTransferComplete.setRepeatCount(LottieDrawable.INFINITE);
                            sentItemsViewHolder.lottieAnimTransferComplete.playAnimation();
                        }


                        // At 100 the loop gives way to the one-shot done animation. Each further
                        // update at 100 for the same payload plays it again.
                        if (progress == 100){
                            sentItemsViewHolder.lottieAnimTransferComplete.setRepeatCount(0);
                            sentItemsViewHolder.lottieAnimTransferComplete.setAnimation(R.raw.anim_done);
                            sentItemsViewHolder.lottieAnimTransferComplete.playAnimation();
                        }
                    }

                    // Runs once, when the last key's transfer has succeeded.
                    if (payloadIdIndex+1 >= totalCount && payloadTransferUpdate.getStatus() == PayloadTransferUpdate.Status.SUCCESS){
                        InMobiAds.getInstance().showInMobiInterstitialAds();

                    }


                }

            }
        });
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // Stored here because onCreate needs it before any view exists.
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sent_items, container, false);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        sentItemsRecyclerView = view.findViewById(R.id.sent_items_recyclerView);

        TextView totalSize_and_title = view.findViewById(R.id.transferred_dataSize_TextView);
        transferredFilesCount = view.findViewById(R.id.transferred_filesCount_textView);

        totalSize_and_title.setText("Transferring files...");

        Button sendMore = view.findViewById(R.id.send_more_button);
        sendMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigates back to the picking screen with the nav graph action, using the view
                // captured from onViewCreated.
                Navigation.findNavController(view).navigate(R.id.action_sentItemsFragment_to_fileToSendFragment);
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        sentItemsRecyclerView.setLayoutManager(layoutManager);

        // A new adapter is made for each view, so it has to be refilled from the last known map
        // below.
        sentItemsAdapter = new SentItemsAdapter(getContext());
        sentItemsRecyclerView.setAdapter(sentItemsAdapter);
        // A view made again, back from send-more, shows the items already sent.
        if (mSentItemsMap != null) {
            sentItemsAdapter.setAdapterItems(mSentItemsMap);
        }

    }

    public ArrayList<SingleItem> getDataToSend() {
        return mSendList;
    }

    public void updateSentData() {
    }


}
