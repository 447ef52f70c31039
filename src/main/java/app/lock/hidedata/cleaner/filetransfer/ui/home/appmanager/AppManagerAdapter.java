/*
 * Lists apps with their title, size text and icon. Each row has an options view that opens a popup
 * menu to open the app, show its system details screen or start uninstalling it, and each choice
 * starts a system activity for that row's package. The list lives in a static field that
 * setAdapterData replaces by reference, so every instance of this adapter and every holder reads
 * the same list. Holders look up the package at tap time rather than at bind time.
 */
package app.lock.hidedata.cleaner.filetransfer.ui.home.appmanager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.lock.hidedata.cleaner.filetransfer.R;
import app.lock.hidedata.cleaner.filetransfer.db.InstalledApp;
import app.lock.hidedata.cleaner.filetransfer.utilities.APPsInfoExtractor;

import java.util.List;

class AppManagerAdapter extends RecyclerView.Adapter<AppManagerAdapter.AppManagerViewHolder> {
    /**
     * Being static, this is shared by all adapter instances and outlives any one of them. It stays
     * null until setAdapterData is first called.
     */
    private static List<InstalledApp> installedApps = null;

    @Override
    public AppManagerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_appmanager, parent, false);
        return new AppManagerViewHolder(view, parent.getContext());
    }

    @Override
    public void onBindViewHolder(AppManagerViewHolder holder, int position) {
        // This runs only when getItemCount is above 0, so the list is non-null here.
        InstalledApp currentInstalledApp = installedApps.get(position);
        holder.itemTitleTextView.setText(currentInstalledApp.getTitle());
        holder.itemDescTextView.setText(currentInstalledApp.getAppSize());
        holder.itemIconImageView.setImageDrawable(APPsInfoExtractor.getAppIconByPackageName(currentInstalledApp.getPackageName()));
    }

    @Override
    public int getItemCount() {
        // A null list and an empty list both yield 0 rows, so binding never touches a null list.
        if (installedApps == null || installedApps.isEmpty()) {
            return 0;
        }
        return installedApps.size();
    }

    public void setAdapterData(List<InstalledApp> installed) {
        // The caller's list is stored as is. Later changes made to it without another call here
        // are not announced to the view.
        installedApps = installed;
        notifyDataSetChanged();
    }

    /**
     * The class is static, so it cannot reach the adapter's fields. It gets the context through
     * its constructor and reads the list through the class name.
     */
    public static class AppManagerViewHolder extends RecyclerView.ViewHolder {
        private Context mContext;
        ImageView itemIconImageView;
        TextView itemTitleTextView;
        TextView itemDescTextView;
        TextView itemOptionsTextView;

        public AppManagerViewHolder(View itemView, final Context context) {
            super(itemView);
            this.mContext = context;
            this.itemIconImageView = itemView.findViewById(R.id.imageView_manager_itemIcon);
            this.itemTitleTextView = itemView.findViewById(R.id.textView_manager_itemTitle);
            this.itemDescTextView = itemView.findViewById(R.id.textView_manager_itemDesc);
            this.itemOptionsTextView = itemView.findViewById(R.id.textView_manager_options);
            this.itemOptionsTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup is anchored to the options view that was tapped.
                    PopupMenu menu = new PopupMenu(context, itemOptionsTextView);
                    menu.inflate(R.menu.menu_item_app_manager);
                    // The position is read at tap time so the package matches the row as it is
                    // now; NO_POSITION means the menu is never shown.
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        // The package name is fixed when the menu opens, so the chosen item acts
                        // on that package even if the list changes while the menu is showing.
                        final String pack = AppManagerAdapter.installedApps.get(position).getPackageName();
                        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                // The three known menu ids are reported as handled. Any other id
                                // returns false, so the menu treats it as not consumed.
                                switch (item.getItemId()) {
                                    case R.id.manager_open:
                                        launchAnApp(pack);
                                        return true;
                                    case R.id.manager_properties:
                                        showProperties(pack);
                                        return true;
                                    case R.id.manager_uninstall:
                                        uninstallApp(pack);
                                        return true;
                                    default:
                                        return false;
                                }
                            }
                        });
                        menu.show();
                    }
                }
            });
        }

        public void launchAnApp(String packageName) {
            // The launch intent is resolved through the application context's package manager. The
            // activity itself is started from the holder's context.
            Intent mIntent = this.mContext.getApplicationContext().getPackageManager().getLaunchIntentForPackage(packageName);
            // An app with no launcher activity has no launch intent and is not opened.
            if (mIntent != null) {
                this.mContext.startActivity(mIntent);
            }
        }

        public void uninstallApp(String packageName) {
            // A delete action with a package URI passes the package to the system uninstall flow
            // rather than removing it directly.
            Intent intent = new Intent(Intent.ACTION_DELETE);
            Uri data = Uri.parse("package:" + packageName);
            intent.setData(data);
            Log.d("uninstallPackage", "" + Uri.parse("package:" + packageName));
            this.mContext.startActivity(intent);
        }

        public void showProperties(String packageName) {
            // Opens the system settings page that shows details for the given package.
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri data = Uri.parse("package:" + packageName);
            intent.setData(data);
            this.mContext.startActivity(intent);
        }
    }
}
