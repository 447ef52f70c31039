/*
 * Lists apps with their icon and title. Tapping any row, on Android M and later, asks the system
 * to exempt this app itself from battery optimizations, unless it is already exempt. The row's own
 * package is not used by the tap. The list is held in a static field that setAdapterData replaces
 * by reference and redraws, so all instances share it, and a null or empty list shows no rows.
 */
package app.lock.hidedata.cleaner.filetransfer.ui.home.battery;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.lock.hidedata.cleaner.filetransfer.R;
import app.lock.hidedata.cleaner.filetransfer.db.InstalledApp;
import app.lock.hidedata.cleaner.filetransfer.utilities.APPsInfoExtractor;

import java.util.List;

class AdapterBatteryUsingStats extends RecyclerView.Adapter<AdapterBatteryUsingStats.ViewHolderBatteryUsingStats> {
    /**
     * The list is static and therefore shared across instances and kept after an adapter is
     * discarded. It is null until the first setAdapterData call.
     */
    private static List<InstalledApp> installedApps = null;
    Context context;

    public AdapterBatteryUsingStats(Context context) {
        this.context = context;
    }

    @Override
    public ViewHolderBatteryUsingStats onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_battery_saver, parent, false);
        return new ViewHolderBatteryUsingStats(view);
    }

    @Override
    public void onBindViewHolder(ViewHolderBatteryUsingStats holder, int position) {
        // Reached only when getItemCount is above 0, so the list is non-null here.
        InstalledApp currentApp = installedApps.get(position);
        holder.textViewTitle.setText(currentApp.getTitle());
        holder.imageViewIcon.setImageDrawable(APPsInfoExtractor.getAppIconByPackageName(currentApp.getPackageName()));
    }

    @Override
    public int getItemCount() {
        if (installedApps == null || installedApps.isEmpty()) {
            return 0;
        }
        return installedApps.size();
    }

    public void setAdapterData(List<InstalledApp> installed) {
        installedApps = installed;
        notifyDataSetChanged();
    }

    /**
     * This is an inner class, so the click handler can use the adapter's context field.
     */
    public class ViewHolderBatteryUsingStats extends RecyclerView.ViewHolder {
        ImageView imageViewIcon;
        TextView textViewTitle;

        public ViewHolderBatteryUsingStats(View itemView) {
            super(itemView);
            this.imageViewIcon = itemView.findViewById(R.id.imageView_battery_saver_app_icon);
            this.textViewTitle = itemView.findViewById(R.id.textView_battery_saver_title);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The version check guards isIgnoringBatteryOptimizations and the request
                    // action, which exist only from M on. On older versions a tap does nothing.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Intent intent = new Intent();
                        // This is the package of the context, which is the same for every row, not
                        // the tapped app's package.
                        String packageName = context.getPackageName();
                        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                        // When the app is already exempt, no intent is started and the tap has no
                        // visible effect.
                        if (!pm.isIgnoringBatteryOptimizations(packageName)) {
                            intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                            intent.setData(Uri.parse("package:" + packageName));
                            context.startActivity(intent);
                        }
                    }
                }
            });
        }
    }
}
