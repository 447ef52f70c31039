/*
 * Lets the user pick items from four tabbed pages and gathers them in sendList before a send. The
 * pages get itemClickListener through FileToSendAdapter and report each add or delete. Each report
 * updates the count text and enables the send button only while the list holds at least one item.
 * The send and select-all buttons hand off to static listeners, which must be set through the two
 * static setters before the buttons are tapped. Back presses are swallowed while the fragment is
 * shown.
 */
package app.lock.hidedata.cleaner.filetransfer.ui.home.filetransfer.send;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import app.lock.hidedata.cleaner.filetransfer.R;
import app.lock.hidedata.cleaner.filetransfer.ui.home.filetransfer.library.SingleItem;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;

public class FileToSendFragment extends Fragment {

    private ViewPager2 viewPager2;
    FileToSendAdapter fileToSendAdapter;
    private TextView countTextView;
    private Button mSendButton;
    /**
     * Static, so one listener serves every instance of this fragment and stays set after the
     * fragment is gone.
     */
    private static SendFilesButtonClickListener mSendFilesButtonClickListener;

    private static SelectAllButtonClickListener mSelectAllButtonClickListener;
    private Button mSelectAllButton;

    /**
     * The selection owned by this fragment: the list itself, not a copy, is what the send button
     * passes on.
     */
    private ArrayList<SingleItem> sendList = new ArrayList<>();

    public FileToSendFragment() {
    }


    public static void setOnClickListener(SendFilesButtonClickListener mListener) {
        mSendFilesButtonClickListener = mListener;
    }

    public static void setOnSelectAllClickListener(SelectAllButtonClickListener selectAllListener) {
        mSelectAllButtonClickListener = selectAllListener;
    }


    public static FileToSendFragment newInstance() {
        FileToSendFragment fragment = new FileToSendFragment();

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

        // Bound to this fragment's lifecycle, so the callback is active only while the fragment is
        // started and is removed when it is destroyed.
        requireActivity().getOnBackPressedDispatcher().addCallback(FileToSendFragment.this, callback);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_file_to_send, container, false);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        // itemClickListener is a field initializer, so it is already set when the adapter is built
        // here.
        fileToSendAdapter = new FileToSendAdapter(this,itemClickListener);
        viewPager2 = view.findViewById(R.id.viewPager2_fileToSend);
        viewPager2.setAdapter(fileToSendAdapter);

        countTextView = view.findViewById(R.id.send_item_count_textView);
        // The count display starts at zero for each newly created view.
        countTextView.setText("0");

        mSendButton = view.findViewById(R.id.send_button);
        mSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSendFilesButtonClickListener.onSendClick(sendList);
            }
        });

        mSelectAllButton = view.findViewById(R.id.selectAll_button);
        mSelectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSelectAllButtonClickListener.onSelectAllClick();
                v.setTag("select");
            }
        });

        TabLayout tabLayout = view.findViewById(R.id.tabLayout_fileToSend);

        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.blue));
        tabLayout.setTabTextColors(getResources().getColor(R.color.black),getResources().getColor(R.color.blue));

        // The mediator names the tabs by page position: 0 Videos, 1 Apps, 2 Images, 3 Audios. Any
        // other position gets no text, and attach() is what links the tabs to the pager.
        new TabLayoutMediator(tabLayout, viewPager2, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                switch (position){
                    case 0: {
                        tab.setText("Videos");
                        break;
                    }
                    case 1: {
                        tab.setText("Apps");
                        break;
                    }
                    case 2: {
                        tab.setText("Images");
                        break;
                    }
                    case 3: {
                        tab.setText("Audios");
                        break;
                    }
                }
            }
        }).attach();
    }

    /**
     * ArrayList allows duplicates, so adding the same item twice counts it twice. Adding A, then
     * B, shows "2", and deleting A then shows "1".
     */
    private ItemClickListener itemClickListener = new ItemClickListener() {
        @Override
        public void onItemClickAdd(SingleItem singleItem) {
            sendList.add(singleItem);
            Log.d("files","Adding ::: :::: "+singleItem.getItemTitle());

            countTextView.setText(""+sendList.size());

            if (sendList.size() > 0){
                mSendButton.setBackgroundColor(getResources().getColor(R.color.button_color));
                mSendButton.setEnabled(true);
            }else {
                mSendButton.setBackgroundColor(getResources().getColor(R.color.gray_button));
                mSendButton.setEnabled(false);
            }
        }

        @Override
        public void onItemClickDelete(SingleItem singleItem) {
            // remove() drops the first equal element only. If the item is absent, the list and the
            // count stay as they were.
            sendList.remove(singleItem);
            Log.d("files","Deleting ::: :::: "+singleItem.getItemTitle());
            countTextView.setText(""+sendList.size());

            // Deleting the last item leaves the size at 0, which turns the button gray and
            // disables it.
            if (sendList.size() > 0){
                mSendButton.setBackgroundColor(getResources().getColor(R.color.button_color));
                mSendButton.setEnabled(true);
            }else {
                mSendButton.setBackgroundColor(getResources().getColor(R.color.gray_button));
                mSendButton.setEnabled(false);
            }

        }
    };


}
