/*
 * Turns a map of sent items into rows: setAdapterItems copies the map's values into a list and
 * redraws, and binding writes only each row's title. Size, progress and the completion animation
 * are never touched here.
 */
package app.lock.hidedata.cleaner.filetransfer.ui.home.filetransfer.send;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.lock.hidedata.cleaner.filetransfer.R;
import app.lock.hidedata.cleaner.filetransfer.ui.home.filetransfer.library.SingleItem;

import com.airbnb.lottie.LottieAnimationView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * One row per sent item, in the map's order; SentItemsFragment fills in size, progress and the
 * animation through the public holder fields.
 */
public class SentItemsAdapter extends RecyclerView.Adapter<SentItemsAdapter.SentItemsViewHolder> {

    private Context mContext;
    private List<SingleItem> mItems = new ArrayList<>();

    public SentItemsAdapter(Context context) {
        mContext = context;
    }

    public void setAdapterItems(LinkedHashMap<Long, SingleItem> items) {
        // The values are copied into a new list, so later changes to the caller's map show only
        // after another call; the LinkedHashMap keeps rows in insertion order.
        mItems = new ArrayList<>(items.values());
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public SentItemsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with the context given to the constructor, with the parent used only for layout
        // params.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_sent_file, parent, false);
        return new SentItemsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SentItemsViewHolder holder, int position) {
        // Binding sets only the title, so a recycled holder keeps whatever size, progress and
        // animation state it last showed.
        holder.sentItemTitleTextView.setText(mItems.get(position).getItemTitle());
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * The fields are public so code outside the adapter can reach a row's views through its
     * holder.
     */
    public static class SentItemsViewHolder extends RecyclerView.ViewHolder {
        public TextView sentItemTitleTextView;
        public TextView sentItemSizeTextView;
        public ProgressBar sentProgressBar;
        public LottieAnimationView lottieAnimTransferComplete;

        public SentItemsViewHolder(@NonNull View itemView) {
            super(itemView);
            sentItemTitleTextView = itemView.findViewById(R.id.sent_item_title_textView);
            sentItemSizeTextView = itemView.findViewById(R.id.sent_item_size_textView);
            sentProgressBar = itemView.findViewById(R.id.sent_item_progressBar);
            lottieAnimTransferComplete = itemView.findViewById(R.id.sent_item_lottie);
        }
    }
}
