/*
 * Shows installed apps as rows with an icon, a title and a lock or unlock status icon, and reports
 * row taps to a listener. The adapter owns one list that it never reassigns. That same list object
 * is handed to every view holder when the holder is created, so a tap reads the list that
 * addInstalledApps refills in place. Each holder also captures the listener that is current when
 * the holder is created.
 */
package app.lock.hidedata.cleaner.filetransfer.ui.home.applock.lockapps;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.lock.hidedata.cleaner.filetransfer.R;
import app.lock.hidedata.cleaner.filetransfer.db.InstalledApp;
import app.lock.hidedata.cleaner.filetransfer.utilities.APPsInfoExtractor;

import java.util.ArrayList;
import java.util.List;

class LockAppsAdapter extends RecyclerView.Adapter<LockAppsAdapter.LockUnlockAppsViewHolder> {
    private APPsInfoExtractor appsInfoExtractor;
    private OnItemClickListener mListener;
    /**
     * Starts empty and is never replaced, so getItemCount returns 0 until the first
     * addInstalledApps call, and the holders' reference stays valid.
     */
    private List<InstalledApp> mInstalledApps = new ArrayList<>();
    private Context mContext;

    public interface OnItemClickListener {
        void onItemClick(InstalledApp installedApp);
    }

    public LockAppsAdapter(Context context) {
        this.appsInfoExtractor = new APPsInfoExtractor(context);
        this.mContext = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    @Override
    public LockUnlockAppsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.apps_single_item_view, parent, false);
        // The holder gets this adapter's list object itself, not a snapshot. It also gets whatever
        // listener is set at this moment, which may be null.
        return new LockUnlockAppsViewHolder(view, this.mListener, this.mInstalledApps);
    }

    @Override
    public void onBindViewHolder(LockUnlockAppsViewHolder holder, int position) {
        // The icon is looked up by package name on every bind, including when a recycled row is
        // rebound.
        holder.appLockItemImage.setImageDrawable(APPsInfoExtractor.getAppIconByPackageName(this.mInstalledApps.get(position).getPackageName()));
        holder.appLockItemTitle.setText(this.mInstalledApps.get(position).getTitle());
        // The status icon shows the lock flag as it was at bind time. A changed flag appears only
        // after the row is bound again.
        if (this.mInstalledApps.get(position).getLockStatus()) {
            holder.appLockItemStatusImageView.setImageResource(R.drawable.ic_applock_lock_icon);
        } else {
            holder.appLockItemStatusImageView.setImageResource(R.drawable.ic_applock_unlocked_icon);
        }
    }

    @Override
    public int getItemCount() {
        return this.mInstalledApps.size();
    }

    public static class LockUnlockAppsViewHolder extends RecyclerView.ViewHolder {
        public ImageView appLockItemImage;
        public TextView appLockItemTitle;
        public ImageView appLockItemStatusImageView;

        /**
         * The list is read at tap time by index, so it must be the same list that the adapter
         * positions refer to.
         */
        public LockUnlockAppsViewHolder(View itemView, final OnItemClickListener listener, final List<InstalledApp> installedApps) {
            super(itemView);
            this.appLockItemImage = itemView.findViewById(R.id.app_item_image);
            this.appLockItemTitle = itemView.findViewById(R.id.app_item_title);
            this.appLockItemStatusImageView = itemView.findViewById(R.id.app_item_status_imageView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // NO_POSITION is returned while the row is being removed or
                    // the data changed and layout has not caught up; such taps are dropped.
                    if (listener != null && position != RecyclerView.NO_POSITION) {
                        // The position comes from the adapter, so it indexes the shared list as it
                        // stands after the most recent notifyDataSetChanged.
                        InstalledApp clickedItem = installedApps.get(position);
                        listener.onItemClick(clickedItem);
                    }
                }
            });
        }
    }

    /**
     * Replaces the contents of the one list that every row reads and redraws every row; the list
     * must not be null.
     */
    public void addInstalledApps(List<InstalledApp> installedApps) {
        // Clearing and refilling keeps the same list object that the existing holders hold.
        // Assigning a new list here would leave their clicks reading the old one.
        this.mInstalledApps.clear();
        this.mInstalledApps.addAll(installedApps);
        notifyDataSetChanged();
    }
}
