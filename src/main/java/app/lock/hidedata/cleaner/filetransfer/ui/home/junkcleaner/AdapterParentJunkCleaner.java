/*
 * Binds each JunkType to a row whose nested RecyclerView lists its AppCache items through a
 * per-row ChildAdapter. Check boxes write their state into the model objects and report sizes to
 * the JunkCleanerItemClickListener, which keeps the running total. The group and item handlers
 * together keep that total equal to the sizes of the checked items. Unchecking a group first
 * restores the sizes of its unchecked items, then removes the whole group. Item boxes are disabled
 * while their group is off.
 */
package app.lock.hidedata.cleaner.filetransfer.ui.home.junkcleaner;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.lock.hidedata.cleaner.filetransfer.R;
import app.lock.hidedata.cleaner.filetransfer.interfaces.JunkCleanerItemClickListener;

import java.util.ArrayList;

/**
 * Lists the junk groups, each with its title, size and check box, and under it its items in a
 * nested list, each with name, size and check box. Checking or unchecking tells the listener.
 * While a group is unchecked its items show unchecked and cannot be toggled.
 */
public class AdapterParentJunkCleaner extends RecyclerView.Adapter<AdapterParentJunkCleaner.ParentViewHolder> {

    private final Context context;
    private final ArrayList<JunkType> junkTypes;
    /**
     * May stay null; in that case check-box changes update neither the model nor any total.
     */
    private JunkCleanerItemClickListener listener;

    public AdapterParentJunkCleaner(Context context, ArrayList<JunkType> junkTypes) {
        this.context = context;
        this.junkTypes = junkTypes;
    }

    public void setOnParentClickListener(JunkCleanerItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ParentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_junk_cleaner_parent, parent, false);
        return new ParentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ParentViewHolder holder, int position) {
        JunkType junkType = junkTypes.get(position);
        holder.textViewTitle.setText(junkType.getmTitle());
        holder.textViewSize.setText(Formatter.formatFileSize(context, junkType.getmTotalCacheSize()));
        // Detached first, so showing the stored state does not count as a click.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(junkType.ismChecked());
        holder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> onParentChecked(holder, isChecked));
        // The row's child adapter is reused across binds, so it is pointed at the new group and
        // redrawn.
        holder.childAdapter.junkType = junkType;
        holder.childAdapter.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return junkTypes.size();
    }

    /**
     * The listener moves the group's whole size, so when a group is unchecked the items that were
     * already unchecked are first added back, and when it is checked all its items are checked.
     */
    private void onParentChecked(ParentViewHolder holder, boolean isChecked) {
        // Read at click time rather than captured at bind, since the row may have moved. It is
        // NO_POSITION while the row is being removed or laid out.
        int position = holder.getAdapterPosition();
        if (listener == null || position == RecyclerView.NO_POSITION) {
            return;
        }
        JunkType junkType = junkTypes.get(position);
        junkType.setmChecked(isChecked);
        if (isChecked) {
            for (AppCache appCache : junkType.getmChildren()) {
                appCache.setmChecked(true);
            }
            listener.parentItemClickAdd(position);
        } else {
            // Example: a group of 300 has items of 100 and 200, and the 100 item was unchecked
            // earlier, leaving a total of 200. Unchecking the group adds the 100 back (300), then
            // removing the group takes the total to 0.
            for (AppCache appCache : junkType.getmChildren()) {
                if (!appCache.ismChecked()) {
                    listener.childItemClickAdd(appCache.getmSize());
                }
            }
            listener.parentItemClickRemove(position);
        }
        // Redraws the items so they show checked and enabled along with the group, or unchecked
        // and disabled without it.
        holder.childAdapter.notifyDataSetChanged();
    }

    public class ParentViewHolder extends RecyclerView.ViewHolder {
        TextView textViewTitle;
        TextView textViewSize;
        CheckBox checkBox;
        /**
         * Created with the holder and attached in its constructor; it has no group until the first
         * bind.
         */
        ChildAdapter childAdapter = new ChildAdapter();

        public ParentViewHolder(View itemView) {
            super(itemView);
            textViewTitle = itemView.findViewById(R.id.textView_junk_parent_title);
            textViewSize = itemView.findViewById(R.id.textView_junk_parent_size);
            checkBox = itemView.findViewById(R.id.checkBox_junk_parent);
            RecyclerView recyclerViewChild = itemView.findViewById(R.id.recyclerview_junk_cleaner_child);
            recyclerViewChild.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
            // Turned off so the nested list scrolls with the outer one.
            recyclerViewChild.setNestedScrollingEnabled(false);
            recyclerViewChild.setAdapter(childAdapter);
        }
    }

    /**
     * The items of one group.
     */
    class ChildAdapter extends RecyclerView.Adapter<ChildViewHolder> {
        JunkType junkType;

        @NonNull
        @Override
        public ChildViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_junk_cleaner_child, parent, false);
            return new ChildViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ChildViewHolder holder, int position) {
            AppCache appCache = junkType.getmChildren().get(position);
            holder.textViewName.setText(appCache.getmName());
            holder.textViewSize.setText(Formatter.formatFileSize(context, appCache.getmSize()));
            holder.checkBox.setOnCheckedChangeListener(null);
            // Only the box shows unchecked while the group is off; the item's own flag is kept.
            holder.checkBox.setChecked(junkType.ismChecked() && appCache.ismChecked());
            // Disabled while the group is off, so item changes cannot alter a total from which the
            // group has already been cleared.
            holder.checkBox.setEnabled(junkType.ismChecked());
            holder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (listener == null) {
                    return;
                }
                // The flag is stored so that a later group uncheck knows which sizes to restore.
                appCache.setmChecked(isChecked);
                if (isChecked) {
                    listener.childItemClickAdd(appCache.getmSize());
                } else {
                    listener.childItemClickRemove(appCache.getmSize());
                }
            });
        }

        @Override
        public int getItemCount() {
            // Zero until the first bind sets a group.
            return junkType == null ? 0 : junkType.getmChildren().size();
        }
    }

    static class ChildViewHolder extends RecyclerView.ViewHolder {
        TextView textViewName;
        TextView textViewSize;
        CheckBox checkBox;

        ChildViewHolder(View itemView) {
            super(itemView);
            textViewName = itemView.findViewById(R.id.textView_junk_child_name);
            textViewSize = itemView.findViewById(R.id.textView_junk_child_size);
            checkBox = itemView.findViewById(R.id.checkBox_junk_child);
        }
    }
}
