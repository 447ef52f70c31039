/*
 * Shows two check-box lists: the plain files at the top of shared storage, and the entries already
 * hidden. Both lists are refilled from the activity-scoped HiddenFilesViewModal each time its list
 * under HIDDEN_FILES_KEY changes, and each refill clears every selection. The hide button sends
 * the chosen files to HiddenBottomSheetFragment, with the .hidden folder as destination. The
 * unhide button sends copies of the chosen hidden entries. The sheet gets the same key, so
 * whatever it reports lands in the list this screen observes.
 */
package app.lock.hidedata.cleaner.filetransfer.ui.home.hiddendata;

import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.lock.hidedata.cleaner.filetransfer.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Lists the files at the top of shared storage, which can be hidden, and the files hidden so far.
 * Chosen files are hidden into one folder, {@code <shared storage>/.hidden}, or moved back where
 * they came from, by {@link HiddenBottomSheetFragment}.
 */
public class HiddenDataFragment extends Fragment {
    public static final String HIDDEN_FILES_KEY = "hidden_files";
    private HiddenFilesViewModal hiddenFilesViewModal;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_hidden_data, container, false);
        FileAdapter filesAdapter = new FileAdapter();
        FileAdapter hiddenAdapter = new FileAdapter();
        RecyclerView recyclerViewFiles = root.findViewById(R.id.recyclerView_hiddenData_files);
        recyclerViewFiles.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerViewFiles.setAdapter(filesAdapter);
        RecyclerView recyclerViewHidden = root.findViewById(R.id.recyclerView_hiddenData_hidden);
        recyclerViewHidden.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerViewHidden.setAdapter(hiddenAdapter);

        // Activity scoped, like the one HiddenBottomSheetFragment reports to.
        hiddenFilesViewModal = new ViewModelProvider(requireActivity()).get(HiddenFilesViewModal.class);
        // Fires with the stored list when first observed and again after every change. Files moved
        // away by a hide therefore drop out of the upper list, and unhidden ones come back.
        hiddenFilesViewModal.getHiddenList(HIDDEN_FILES_KEY).observe(getViewLifecycleOwner(), hiddenList -> {
            filesAdapter.setItems(listFilesToHide());
            hiddenAdapter.setItems(hiddenList);
        });

        root.findViewById(R.id.button_hiddenData_hide).setOnClickListener(v -> {
            ArrayList<HideObject> chosen = filesAdapter.getChosen();
            // With nothing checked, no folder is made and no sheet is shown.
            if (chosen.isEmpty()) {
                return;
            }
            // Passed to the sheet as the destination folder; the hide objects themselves carry a
            // null new path.
            File hiddenFolder = new File(Environment.getExternalStorageDirectory(), ".hidden");
            hiddenFolder.mkdirs();
            new HiddenBottomSheetFragment(chosen, hiddenFolder.getPath(), StatusToDo.HIDE, HIDDEN_FILES_KEY)
                    .show(getChildFragmentManager(), "hide");
        });
        root.findViewById(R.id.button_hiddenData_unhide).setOnClickListener(v -> {
            // Copies, because unhiding swaps the paths of the objects it is given.
            ArrayList<HideObject> chosen = new ArrayList<>();
            for (HideObject hideObject : hiddenAdapter.getChosen()) {
                chosen.add(new HideObject(hideObject.getId(), hideObject.getOldPath(), hideObject.getNewPath()));
            }
            if (chosen.isEmpty()) {
                return;
            }
            new HiddenBottomSheetFragment(chosen, null, StatusToDo.UNHIDE, HIDDEN_FILES_KEY)
                    .show(getChildFragmentManager(), "unhide");
        });
        return root;
    }

    private List<HideObject> listFilesToHide() {
        List<HideObject> files = new ArrayList<>();
        File[] children = Environment.getExternalStorageDirectory().listFiles();
        // listFiles gives null when the folder cannot be listed, for example when storage is not
        // readable; the list then shows empty.
        if (children == null) {
            return files;
        }
        // File compares by path, so rows come in path order.
        Arrays.sort(children);
        for (File file : children) {
            // Folders are left out; only files directly in the storage root are offered.
            if (file.isFile()) {
                // A fresh random id is made each time the list is rebuilt, so the same file gets a
                // different id in each listing.
                files.add(new HideObject(UUID.randomUUID().toString(), file.getPath(), null));
            }
        }
        return files;
    }

    /**
     * One check box per file, named after the file's old path.
     */
    static class FileAdapter extends RecyclerView.Adapter<FileAdapter.ViewHolder> {
        private final List<HideObject> items = new ArrayList<>();
        /**
         * HideObject does not override equals or hashCode, so membership is by identity. A check
         * counts only for the exact object held in items, which is why setItems must clear this
         * set when new objects replace the old ones.
         */
        private final Set<HideObject> chosen = new HashSet<>();

        void setItems(List<HideObject> newItems) {
            items.clear();
            items.addAll(newItems);
            chosen.clear();
            notifyDataSetChanged();
        }

        /**
         * Walks items rather than the set, so the result is in display order: with rows A, B, C
         * and C then A checked, it returns [A, C].
         */
        ArrayList<HideObject> getChosen() {
            ArrayList<HideObject> list = new ArrayList<>();
            for (HideObject hideObject : items) {
                if (chosen.contains(hideObject)) {
                    list.add(hideObject);
                }
            }
            return list;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_view_hidden_data, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            HideObject hideObject = items.get(position);
            // Removed before setChecked, so showing the stored state on a recycled holder does not
            // fire the previous row's listener and change that row's selection.
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setText(new File(hideObject.getOldPath()).getName());
            holder.checkBox.setChecked(chosen.contains(hideObject));
            holder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked) {
                    chosen.add(hideObject);
                } else {
                    chosen.remove(hideObject);
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        static class ViewHolder extends RecyclerView.ViewHolder {
            final CheckBox checkBox;

            ViewHolder(View itemView) {
                super(itemView);
                checkBox = itemView.findViewById(R.id.checkBox_hiddenData_item);
            }
        }
    }
}
