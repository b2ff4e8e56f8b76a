package com.veltabex.nation;

import android.util.Log;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The DataManager class manages data between the application and data saved in the storage.
 */
public class DataManager {
    /**
     * Singleton DataManager instance.
     */
    private static DataManager mDataManager = new DataManager();

    /**
     * Every mutation below ends with save(), which rewrites the whole list to the file.
     */
    private ArrayList<HashMap<String, String>> mBookmark;

    /**
     * Initialize DataManager instance.
     */
    private DataManager() {
        // Runs during class initialization. MainActivity.getContext() must already return a
        // context the first time getInstance() is called.
        refresh();
    }

    /**
     * Return a single instance of DataManager class.
     *
     * @return the single instance of DataManager class.
     */
    public static DataManager getInstance() {
        return mDataManager;
    }

    /**
     * Add a new Bookmark.
     *
     * @param url the bookmark url
     * @param title the bookmark title
     */
    public void addBookmark(String url, String title) {
        HashMap<String, String> link = new HashMap<>();
        link.put("url", url);
        link.put("title", title);

        // Adding a URL that already exists writes nothing, and the stored title is not updated.
        if (!isDuplicate(url)) {
            mBookmark.add(link);
            save();
        }
    }

    /**
     * Remove the Bookmark from array at the specified position.
     *
     * @param position the position of the bookmark
     */
    public void removeBookmark(int position) {
        // Throws IndexOutOfBoundsException for a position outside the list.
        mBookmark.remove(position);
        save();
    }

    /**
     * Remove the Bookmark with the specified url.
     *
     * @param url the bookmark url
     */
    public void removeBookmark(String url) {
        for (int i = 0; i < mBookmark.size(); i++) {
            if (mBookmark.get(i).get("url").equals(url)) {
                mBookmark.remove(i);
            }
        }
        save();
    }

    /**
     * Check whether the Bookmark associated with the specified url is exist.
     *
     * @param url the bookmark url
     * @return true if the Boomark exists, false otherwise.
     */
    public boolean isDuplicate(String url) {
        for (int i = 0; i < mBookmark.size(); i++) {
            // Assumes every stored entry has a non-null "url".
            if (mBookmark.get(i).get("url").equals(url)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Return the Bookmark list.
     *
     * @return the Bookmark list.
     */
    public ArrayList<HashMap<String, String>> getBookmarkList() {
        // Returns the live list, not a copy. Changes made through it are saved only when a later
        // DataManager mutation calls save().
        return mBookmark;
    }

    /**
     * Refresh the Bookmark list from storage file.
     */
    @SuppressWarnings("unchecked")
    private void refresh() {
        // Must name the same file as save().
        try (FileInputStream fis = new FileInputStream(MainActivity.getContext().getFilesDir().getPath() + "bookmark.dat")) {
            ObjectInputStream ois = new ObjectInputStream(fis);
            mBookmark = (ArrayList<HashMap<String, String>>) ois.readObject();
            ois.close();
        } catch (ClassNotFoundException e) {
            Log.d("NationNews", "Error refreshing DataManager: " + e.getMessage());
        } catch (FileNotFoundException e) {
            Log.d("NationNews", "Error refreshing DataManager: " + e.getMessage());
        } catch (IOException e) {
            Log.d("NationNews", "Error refreshing DataManager: " + e.getMessage());
        }
        // Any read failure, including a missing file on first run, leaves an empty list.
        if (mBookmark == null) {
            mBookmark = new ArrayList<>();
        }
    }

    /**
     * Save the data to file.
     */
    private void save() {
        // Failures are only logged, and the in-memory list keeps the change.
        try (FileOutputStream fos = new FileOutputStream(MainActivity.getContext().getFilesDir().getPath() + "bookmark.dat")) {
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(mBookmark);
            oos.close();
        } catch (FileNotFoundException e) {
            Log.d("NationNews", "Error saving file: " + e.getMessage());
        } catch (IOException e) {
            Log.d("NationNews", "Error saving file: " + e.getMessage());
        }
    }
}
