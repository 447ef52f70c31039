/*
 * Shows this device's name and a two-ring pulse while a discovery helper runs from onResume to
 * onStop. The helper is handed this fragment. setDevicesList fills the first found-device slot
 * with the first name in the map it is given. Taps on the two slots report a fixed index, 0 or 1,
 * to the listener set through setOnClickListener. The pulse runnable reposts itself on a
 * main-looper handler made in onCreate, and onDestroyView removes it.
 */
package app.lock.hidedata.cleaner.filetransfer.ui.home.filetransfer.send;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.SimpleArrayMap;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.lock.hidedata.cleaner.filetransfer.R;
import app.lock.hidedata.cleaner.filetransfer.ui.home.filetransfer.send.startdiscovery.StartDiscoveryClass;

public class SearchFragment extends Fragment {

    private Context mContext;

    private ImageView imageAnim1;
    private ImageView imageAnim2;
    /**
     * Created in onCreate, so it exists before onViewCreated first runs the pulse.
     */
    private Handler handler;


    ConstraintLayout constraintLayout_1;
    ConstraintLayout constraintLayout_2;
    TextView textViewLetter_1;
    TextView textViewLetter_2;
    TextView textViewTitle_1;
    TextView textViewTitle_2;

    private StartDiscoveryClass startDiscoveryClass;
    private AdapterSearchDevices adapterSearchDevices;


    /**
     * Its values are the device names shown in the slots.
     */
    SimpleArrayMap<String,String> devicesList = new SimpleArrayMap<>();

    OnDeviceNameClickListener mListener;

    private RecyclerView recyclerView;

    // Repeating pulse animation, rescheduled every 2.5 seconds
    Runnable runnableAnim = new Runnable() {
        @Override
        public void run() {


            // Ring 1 grows to five times its size and fades out over 2000 ms, then snaps back to
            // full size and opacity. Ring 2 does the same in 1100 ms, so the rings move out of
            // step. With the 2500 ms repost, ring 1 rests 500 ms and ring 2 rests 1400 ms.
            imageAnim1.animate()
                    .scaleX(5f)
                    .scaleY(5f)
                    .alpha(0f)
                    .setDuration(2000)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            imageAnim1.setScaleX(1f);
                            imageAnim1.setScaleY(1f);
                            imageAnim1.setAlpha(1f);
                        }
                    });

            imageAnim2.animate()
                    .scaleX(5f)
                    .scaleY(5f)
                    .alpha(0f)
                    .setDuration(1100)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            imageAnim2.setScaleX(1f);
                            imageAnim2.setScaleY(1f);
                            imageAnim2.setAlpha(1f);
                        }
                    });

            // Reschedules itself on the main-thread handler, so one call in onViewCreated keeps
            // the pulse going until onDestroyView.
            handler.postDelayed(this,2500);
        }
    };


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);



        return view;
    }




    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        String manufacturerName = Build.MANUFACTURER;
        String modelName = Build.MANUFACTURER+" "+Build.MODEL;

        TextView deviceNameTextView = view.findViewById(R.id.textView_device_name);
        TextView firstLetter = view.findViewById(R.id.textView_device_letter);
        // Only the first character of the manufacturer is shown, so it needs at least one
        // character.
        firstLetter.setText(manufacturerName.toCharArray(),0,1);
        deviceNameTextView.setText(modelName);

        // These slot views are kept in fields because setDevicesList fills them after the view
        // exists.
        constraintLayout_1 = view.findViewById(R.id.cons_layout_searched_device_1);
        constraintLayout_2 = view.findViewById(R.id.cons_layout_searched_device_2);

        textViewLetter_1 = view.findViewById(R.id.image_textView_searched_device_1);
        textViewLetter_2 = view.findViewById(R.id.image_textView_searched_device_2);

        textViewTitle_1 = view.findViewById(R.id.textView_searched_device_1);
        textViewTitle_2 = view.findViewById(R.id.textView_searched_device_2);

        imageAnim1 = view.findViewById(R.id.imageAnim1);
        imageAnim2 = view.findViewById(R.id.imageAnim2);

        // The first run is a direct call, and every later run comes from the handler.
        runnableAnim.run();

        constraintLayout_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is the slot's position. Slot 0 shows the map entry at index 0, so
                // index 0 matches it.
                mListener.onDeviceNameClick(0);
            }
        });

        constraintLayout_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onDeviceNameClick(1);
            }
        });

    }

    public interface OnDeviceNameClickListener{
        void onDeviceNameClick(int i);
    }

    public void setOnClickListener(OnDeviceNameClickListener listener){
        mListener = listener;
    }

    /**
     * This needs the view to have been created and the map to hold at least one entry.
     * SimpleArrayMap orders its entries by key hash, so index 0 is the entry with the lowest key
     * hash, not the first one put in.
     */
    public void setDevicesList(SimpleArrayMap<String,String> devices){
        this.devicesList = devices;

        String name = devices.get(devices.keyAt(0));
        textViewLetter_1.setText(name.toCharArray(),0,1);
        textViewTitle_1.setText(name);
        constraintLayout_1.setVisibility(View.VISIBLE);

    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;

        // Built in onAttach so the helper exists before onResume uses it.
        startDiscoveryClass = new StartDiscoveryClass(context);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The helper gets this fragment itself, and onStop ends discovery each time.
        startDiscoveryClass.startDiscovery(SearchFragment.this);


    }

    @Override
    public void onStop() {
        super.onStop();
        startDiscoveryClass.stopDiscovery();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The pulse started in onViewCreated ends with the view it animates.
        handler.removeCallbacks(runnableAnim);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }






}
