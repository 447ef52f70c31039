/*
 * Holds one LiveData per key, each loaded lazily from a JSON array stored in SharedPreferences
 * under that key. setHiddenList builds a new list from the current value, writes it back as JSON
 * and then publishes it. getHiddenList hands out the same LiveData, so observers see those
 * updates.
 */
package app.lock.hidedata.cleaner.filetransfer.ui.home.hiddendata;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Keeps the lists of hidden files, one per key. Each list is stored as JSON in SharedPreferences
 * under its key, so it survives a restart, and is offered to the screen as LiveData.
 */
public class HiddenFilesViewModal extends AndroidViewModel {
    private static final String PREFS_NAME = "hidden_files";
    private final SharedPreferences sharedPreferences;
    /**
     * One entry per key, filled on first use by liveDataFor, so repeated calls return the same
     * LiveData.
     */
    private final HashMap<String, MutableLiveData<ArrayList<HideObject>>> hiddenLists = new HashMap<>();

    public HiddenFilesViewModal(@NonNull Application application) {
        super(application);
        sharedPreferences = application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public LiveData<ArrayList<HideObject>> getHiddenList(String key) {
        return liveDataFor(key);
    }

    /**
     * Adds the files just hidden to the list under {@code key}, or removes the files just unhidden
     * from it (matched by id, as unhiding swaps their paths).
     */
    public void setHiddenList(ArrayList<HideObject> list, StatusToDo status, String key) {
        MutableLiveData<ArrayList<HideObject>> liveData = liveDataFor(key);
        // A copy, so the list that observers already hold is not changed in place. The value is
        // never null here, because liveDataFor seeds it from fromJson, which returns a list.
        ArrayList<HideObject> hiddenList = new ArrayList<>(liveData.getValue());
        // Any status other than HIDE counts as unhide.
        if (status == StatusToDo.HIDE) {
            hiddenList.addAll(list);
        } else {
            for (HideObject unhidden : list) {
                // Runs backwards so that removing index i does not shift an unvisited entry into
                // i. Every entry with the id goes: ids [a, b, a] minus a leaves [b].
                for (int i = hiddenList.size() - 1; i >= 0; i--) {
                    if (hiddenList.get(i).getId().equals(unhidden.getId())) {
                        hiddenList.remove(i);
                    }
                }
            }
        }
        // Stored before publishing; apply writes to disk in the background.
        sharedPreferences.edit().putString(key, toJson(hiddenList)).apply();
        liveData.setValue(hiddenList);
    }

    private MutableLiveData<ArrayList<HideObject>> liveDataFor(String key) {
        MutableLiveData<ArrayList<HideObject>> liveData = hiddenLists.get(key);
        if (liveData == null) {
            // A key with no stored value reads as an empty array, giving an empty list.
            liveData = new MutableLiveData<>(fromJson(sharedPreferences.getString(key, "[]")));
            hiddenLists.put(key, liveData);
        }
        return liveData;
    }

    private static String toJson(ArrayList<HideObject> list) {
        JSONArray array = new JSONArray();
        try {
            for (HideObject hideObject : list) {
                array.put(new JSONObject()
                        .put("id", hideObject.getId())
                        .put("oldPath", hideObject.getOldPath())
                        .put("newPath", hideObject.getNewPath()));
            }
        } catch (JSONException e) {
            // Rethrown unchecked, so a JSON failure is not swallowed.
            throw new IllegalStateException(e);
        }
        return array.toString();
    }

    private static ArrayList<HideObject> fromJson(String json) {
        ArrayList<HideObject> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                list.add(new HideObject(object.getString("id"), object.getString("oldPath"), object.getString("newPath")));
            }
        } catch (JSONException e) {
            // A malformed stored list, or an entry missing one of the three keys, surfaces as an
            // exception rather than a shortened list.
            throw new IllegalStateException(e);
        }
        return list;
    }
}
