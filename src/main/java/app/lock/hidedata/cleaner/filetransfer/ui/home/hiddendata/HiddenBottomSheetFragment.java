/*
 * Moves a batch of files into a hiding folder or back out of it while a non-cancelable bottom
 * sheet shows progress, then reports the moved files to a shared view model. The constructor
 * prepares target paths: for HIDE each new path is the folder plus the original file name, and
 * otherwise old and new paths are swapped so the same move code runs in reverse. onViewCreated
 * starts HideAsyncTask, which moves each file by copying it on a background thread and posts
 * progress through a main-looper handler. When it finishes, it dismisses the sheet and passes the
 * successfully moved objects, the status and the key to HiddenFilesViewModal.
 */
package app.lock.hidedata.cleaner.filetransfer.ui.home.hiddendata;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import app.lock.hidedata.cleaner.filetransfer.AdsImplementation.InMobiAds;
import app.lock.hidedata.cleaner.filetransfer.R;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class HiddenBottomSheetFragment extends BottomSheetDialogFragment  {
    private HiddenFilesViewModal hiddenFilesViewModal;
    /**
     * Holds only the objects that moved successfully; it is written on the background thread and
     * read in onPostExecute.
     */
    private ArrayList<HideObject> list;
    private ArrayList<HideObject> hideObjectList;
    private StatusToDo statusToDo;
    private String sharedPrefKey;
    /**
     * Tied to the main looper because the background thread cannot touch views, so text and
     * progress changes are posted here.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private TextView mInfoTextView;
    private TextView mHideFileNameTextView;
    private ProgressBar mProgressBar;

    /**
     * Paths are prepared before any view exists, and the HideObject instances passed in are
     * changed in place.
     */
    public HiddenBottomSheetFragment(ArrayList<HideObject> listOfFiles, String path, StatusToDo status, String key){
        this.statusToDo = status;
        this.sharedPrefKey = key;
        if(status == StatusToDo.HIDE){
            hideObjectList = prepareHide(listOfFiles, path);
        }else {
            hideObjectList = prepareUnHide(listOfFiles);
        }

    }

    /** The system restores a sheet with this one; it has no files to move and closes itself. */
    public HiddenBottomSheetFragment() {
    }

    /**
     * Example: old "/sd/a.jpg" and new "/hide/a.jpg" become old "/hide/a.jpg" and new "/sd/a.jpg",
     * so moveFile copies from the hidden location back.
     */
    private ArrayList<HideObject> prepareUnHide(ArrayList<HideObject> listOfFiles) {
        ArrayList<HideObject> newList = new ArrayList<>();
        for (HideObject hideObject: listOfFiles){
            String temp = hideObject.getNewPath();
            hideObject.setNewPath(hideObject.getOldPath());
            hideObject.setOldPath(temp);
            newList.add(hideObject);
        }
        return newList;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setCancelable(false);
        return inflater.inflate(R.layout.fragment_hidden_bottom_sheet, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Scoped to the host activity, which must be a ViewModelStoreOwner for this cast to work.
        hiddenFilesViewModal = new ViewModelProvider((ViewModelStoreOwner) getContext()).get(HiddenFilesViewModal.class);
        mInfoTextView = view.findViewById(R.id.hiding_files_textView);
        mHideFileNameTextView = view.findViewById(R.id.hiding_file_name_textView);
        mProgressBar = view.findViewById(R.id.hiding_files_progress_bar);
        // The list is null only for a sheet built with the no-argument constructor.
        if (hideObjectList == null) {
            dismiss();
            return;
        }
        new HideAsyncTask().execute();
    }

    /**
     * Example: toHide "/x/.hide" and old path "/sd/DCIM/a.jpg" give the new path "/x/.hide/a.jpg".
     */
    public ArrayList<HideObject> prepareHide(ArrayList<HideObject> list, String toHide){
        ArrayList<HideObject> newList = new ArrayList<>();
        for(HideObject hideObject: list){
            hideObject.setNewPath(toHide + File.separator + new File(hideObject.getOldPath()).getName());
            newList.add(hideObject);
        }
        return newList;
    }

    /**
     * Runs on the background thread and returns only the objects for which moveFile reported
     * success.
     */
    public ArrayList<HideObject> hideAllFiles(ArrayList<HideObject> list){
        Log.d("moveFiles", "////////////////////////////////////////////////////////////////");
        Log.d("moveFiles", "hideAllFiles() method called");
        ArrayList<HideObject> hiddenObject = new ArrayList<>();
        for(int i = 0; i<list.size() ; i++){
            HideObject hideObject = list.get(i);
            Log.d("moveFiles", hideObject.getId() + " :: " + hideObject.getOldPath());
            // The counter is one-based, so the third of five files shows "Hiding 3/5 Files".
            String hidingFileInfo = "Hiding "+ (i + 1) +"/"+list.size() +" Files";
            handler.post(new Runnable() {
                @Override
                public void run() {
                    mInfoTextView.setText(hidingFileInfo);
                    mHideFileNameTextView.setText(new File(hideObject.getOldPath()).getName());
                }
            });
            if(moveFile(hideObject.getOldPath(), hideObject.getNewPath())){
                hiddenObject.add(hideObject);
                // Both the vacated path and the new path are sent to the media scanner so each
                // location is rescanned.
                hiddenFilesViewModal.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(hideObject.getOldPath()))));
                hiddenFilesViewModal.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(hideObject.getNewPath()))));
                Log.d("fileHidden", "File deleted : "  + hiddenObject.size() + "true");

            }

        }
        return hiddenObject;
    }

    /**
     * Moves a file by copying it in 1024-byte chunks and then deleting the source; it returns true
     * only when that delete succeeds, and an IOException returns false with the source left in
     * place.
     */
    public boolean moveFile(String inputPath, String outputPath) {
        Log.d("moveFiles", "////////////////////////////////////////////////////////////");
        Log.d("moveFiles", "moveFile() method called");
        boolean movedSuccessfully = false;

        try {

            InputStream in = new FileInputStream(inputPath);
            OutputStream out = new FileOutputStream(outputPath);
            int read;
            byte[] buffer = new byte[1024];
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer,0, read);
                Log.d("moveFiles", read + "  ::  " + in.available());
                // The percentage is recomputed after every chunk and posted to the main thread.
                int percent = getPercent(in, inputPath);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mProgressBar.setProgress(percent);
                    }
                });
            }

            out.flush();
            out.close();
            in.close();

            // Delete the original file
            File file = new File(inputPath);
            // If the source no longer exists after copying, movedSuccessfully stays false.
            if(file.exists()) {
                boolean delete = file.delete();
                Log.e("File deleted ", "    " + delete);
                movedSuccessfully = delete;
                // Not moved: the copy goes, so the file is not left twice.
                if (!delete) {
                    new File(outputPath).delete();
                }
            }
        } catch (FileNotFoundException fnfe1) {
            fnfe1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return movedSuccessfully;
    }

    /**
     * Returns 100 minus the share of bytes still unread, based on available(); for example, a
     * 10240-byte file with 9216 bytes left gives 100 - 90 = 10.
     */
    public int getPercent(InputStream in, String path) {
        long downloadedBytes = 0;
        long totalBytes = 0;
        try {
            downloadedBytes = in.available();
            totalBytes = new File(path).length();
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }

        return 100 -  (int) (((downloadedBytes/(double) totalBytes)) * 100.0);
    }

    class HideAsyncTask extends AsyncTask<Void,Void,Void>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Assigned on the background thread, and onPostExecute reads it on the main thread
            // only after doInBackground returns.
            list = hideAllFiles(hideObjectList);
            setCancelable(false);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // A sheet whose screen was turned meanwhile is gone already; the files are still
            // recorded in the activity's view model.
            if (isAdded()) {
                // Allows dismissal even after the host has saved its state.
                dismissAllowingStateLoss();
            }
            if(InMobiAds.getInstance().isLoaded()){
                InMobiAds.getInstance().showInMobiInterstitialAds();
            }
            // Runs whether or not the sheet is still added, so the result always reaches the
            // activity's view model.
            hiddenFilesViewModal.setHiddenList(list, statusToDo, sharedPrefKey);
        }
    }
}
