/*
 * Holds the chooser's shared state in a process-wide singleton: the media lists keyed by list
 * type, the loads still running for them, and the ordered selection. init(Context) must run before
 * getInstance. load submits a media-store query to a single worker thread and posts the result
 * back to the main thread. There, loads and lists are updated and the type listeners are told.
 * Selection changes notify the refresh listeners synchronously on the calling thread. None of the
 * collections is synchronized; the worker only runs queryItems and startPending tasks.
 */
package com.ss.android.essay.lib.media.chooser;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.SparseArray;

import com.ss.android.common.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Shared store of the chooser: the media lists read from the media store, one per list type, and
 * the current selection. List types are 1 (pictures, GIFs included), 2 (GIFs only) and 4
 * (videos). Loads run on one worker thread; listeners are called on the main thread.
 */
public class ChooserManager {

    /**
     * Keys of lists and loads. MediaChooserActivity maps choose modes 7 and 8 to LIST_VIDEOS, 6 to
     * LIST_GIFS and all others to LIST_IMAGES.
     */
    public static final int LIST_IMAGES = 1;
    public static final int LIST_GIFS = 2;
    public static final int LIST_VIDEOS = 4;

    /**
     * Told whenever the selection changes.
     */
    public interface ChooserRefreshListener {
        void onRefresh();
    }

    /**
     * Told when the list of a type has been (re)loaded.
     */
    public interface TypeChangeListener {
        void onTypeChosen(int type);
    }

    /**
     * Set once by init(Context) and never reset.
     */
    private static ChooserManager instance;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single thread, so loads and pending file tasks run one at a time in submission order.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    /**
     * A key is present only after its load has delivered, or until clear or a media-store change
     * drops it.
     */
    private final SparseArray<List<ChooserItem>> lists = new SparseArray<List<ChooserItem>>();
    /**
     * Futures of loads that have started but not yet delivered. load uses it to skip duplicate
     * loads, and the delivery runnable uses it to drop cancelled results.
     */
    private final SparseArray<Future<?>> loads = new SparseArray<Future<?>>();
    /**
     * Kept in pick order. contains and remove go through ChooserItem.equals, so entries are
     * matched by path.
     */
    private final List<ChooserItem> selectedItems = new ArrayList<ChooserItem>();
    private final List<ChooserRefreshListener> selectionListeners = new ArrayList<ChooserRefreshListener>();
    private final List<TypeChangeListener> typeListeners = new ArrayList<TypeChangeListener>();
    private Future<?> pending;
    private ContentObserver mediaObserver;

    private ChooserManager(Context context) {
        this.context = context.getApplicationContext();
        // getExternalCacheDir returns null when external storage is unavailable; the internal
        // cache is the fallback.
        File dir = this.context.getExternalCacheDir();
        if (dir == null) {
            dir = this.context.getCacheDir();
        }
        File mediaDir = new File(dir, "media");
        mediaDir.mkdirs();
        // Any code that reads ChooserCallbacks.cacheDirectory therefore depends on init having run
        // first.
        ChooserCallbacks.cacheDirectory = mediaDir.getAbsolutePath();
    }

    /**
     * Only the first call creates the instance; it also sets ChooserCallbacks.cacheDirectory.
     */
    public static synchronized void init(Context context) {
        // synchronized plus the null check means concurrent first calls build only one instance.
        // Contexts passed in later calls are ignored.
        if (instance == null) {
            instance = new ChooserManager(context);
        }
    }

    public static ChooserManager getInstance() {
        if (instance == null) {
            // Fails fast rather than returning null. Every caller needs init first, including
            // MediaChooserActivity's field initializer.
            throw new IllegalStateException("ChooserManager not init");
        }
        return instance;
    }

    /**
     * Starts watching the media store, so the loaded lists are read again after the gallery
     * changes. Repeated calls watch once.
     */
    public void init() {
        if (mediaObserver != null) {
            return;
        }
        // mainHandler makes onChange run on the main thread, so it can touch lists without a lock.
        mediaObserver = new ContentObserver(mainHandler) {
            @Override
            public void onChange(boolean selfChange) {
                // Keys are copied before lists.clear, so exactly the previously loaded types are
                // queried again. For example, with {1, 4} loaded both reload and 2 stays unloaded.
                // A type still loading is not in lists and keeps its running load.
                int[] types = new int[lists.size()];
                for (int i = 0; i < types.length; i++) {
                    types[i] = lists.keyAt(i);
                }
                lists.clear();
                preload(types);
            }
        };
        ContentResolver resolver = context.getContentResolver();
        // notifyForDescendants is true, so changes to individual rows under each URI are reported
        // too.
        resolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, mediaObserver);
        resolver.registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, mediaObserver);
    }

    /**
     * Loads each list type that is neither loaded nor loading.
     */
    public void preload(int[] types) {
        for (int type : types) {
            load(type);
        }
    }

    void load(final int type) {
        // Skips a type that is already loaded or in flight.
        if (lists.get(type) != null || loads.get(type) != null) {
            return;
        }
        loads.put(type, worker.submit(new Runnable() {
            @Override
            public void run() {
                // Runs on the worker thread. queryItems swallows query errors, so items may hold
                // only the capture entry, or be empty for the GIF list.
                final List<ChooserItem> items = queryItems(type);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A load cancelled meanwhile is no longer in loads and is dropped.
                        if (loads.get(type) == null) {
                            return;
                        }
                        // loads is cleared before the list is stored, so a type is never in both
                        // maps once delivery finishes.
                        loads.remove(type);
                        lists.put(type, items);
                        // A copy is iterated so a listener can add or remove itself during the
                        // callback.
                        for (TypeChangeListener listener : new ArrayList<TypeChangeListener>(typeListeners)) {
                            listener.onTypeChosen(type);
                        }
                    }
                });
            }
        }));
    }

    /**
     * Newest first. The picture list starts with the take-picture entry and the video list with
     * the record entry.
     */
    private List<ChooserItem> queryItems(int type) {
        List<ChooserItem> items = new ArrayList<ChooserItem>();
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            if (type == LIST_VIDEOS) {
                // The capture entry has id -1 and no path, which is how the activity and
                // setItemState recognise it.
                items.add(new ChooserItem(-1, ChooserItem.TYPE_VIDEO, null, null, 0, 0, 0));
                cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,
                                MediaStore.Video.Media.DURATION, MediaStore.Video.Media.WIDTH,
                                MediaStore.Video.Media.HEIGHT},
                        null, null, MediaStore.Video.Media.DATE_ADDED + " DESC");
                // A null cursor leaves only the capture entry.
                while (cursor != null && cursor.moveToNext()) {
                    items.add(new ChooserItem(cursor.getLong(0), ChooserItem.TYPE_VIDEO, cursor.getString(1),
                            null, cursor.getLong(2), cursor.getInt(3), cursor.getInt(4)));
                }
            } else {
                String selection = null;
                String[] args = null;
                // The GIF list is filtered by MIME type and gets no capture entry.
                if (type == LIST_GIFS) {
                    selection = MediaStore.Images.Media.MIME_TYPE + "=?";
                    args = new String[]{"image/gif"};
                } else {
                    items.add(new ChooserItem(-1, ChooserItem.TYPE_IMAGE, null, null, 0, 0, 0));
                }
                cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                                MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT,
                                MediaStore.Images.Media.MIME_TYPE},
                        selection, args, MediaStore.Images.Media.DATE_ADDED + " DESC");
                while (cursor != null && cursor.moveToNext()) {
                    String path = cursor.getString(1);
                    // Each row is typed by its MIME type, so GIFs also appear as TYPE_GIF in the
                    // picture list.
                    int itemType = "image/gif".equals(cursor.getString(4)) ? ChooserItem.TYPE_GIF : ChooserItem.TYPE_IMAGE;
                    items.add(new ChooserItem(cursor.getLong(0), itemType, path, path, 0,
                            cursor.getInt(2), cursor.getInt(3)));
                }
            }
        } catch (RuntimeException e) {
            // The error is logged and the items gathered so far are returned, so a failed query
            // still yields a usable list.
            Logger.d("ChooserManager", "query media error " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return items;
    }

    /**
     * The loaded list of a type, or an empty list while it is not loaded.
     */
    public List<ChooserItem> getItems(int type) {
        List<ChooserItem> items = lists.get(type);
        // Returns a copy, so callers cannot change the stored list; setItemState is the way to
        // change it.
        return items == null ? new ArrayList<ChooserItem>() : new ArrayList<ChooserItem>(items);
    }

    /**
     * Puts item into the list of type, in place of the entry with the same path or else first
     * after the capture entry, and gives it the status state.
     */
    public void setItemState(int state, int type, ChooserItem item) {
        // The status is set even when the list is not loaded, in which case the item is not
        // inserted anywhere.
        item.setStatus(state);
        List<ChooserItem> items = lists.get(type);
        if (items == null) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            String path = items.get(i).getPath();
            // A row for the same file is replaced rather than listed twice, for example a fresh
            // capture that the media store has already indexed.
            if (path != null && path.equals(item.getPath())) {
                items.set(i, item);
                return;
            }
        }
        // Index 1 keeps the capture entry first: [capture, A, B] becomes [capture, new, A, B]. The
        // GIF list has no capture entry, so the item goes to index 0.
        int index = !items.isEmpty() && items.get(0).getId() == -1 ? 1 : 0;
        items.add(index, item);
    }

    /**
     * A copy of the selection in the order it was made.
     */
    public List<ChooserItem> getSelectedItems() {
        return new ArrayList<ChooserItem>(selectedItems);
    }

    public int getSelectedCount() {
        return selectedItems.size();
    }

    public void addSelected(ChooserItem item) {
        // An item whose path is already selected is ignored and causes no notification.
        if (!selectedItems.contains(item)) {
            selectedItems.add(item);
            notifySelectionChanged();
        }
    }

    public void removeSelected(ChooserItem item) {
        if (selectedItems.remove(item)) {
            notifySelectionChanged();
        }
    }

    public void removeByPath(String path) {
        // Walks backwards so removals do not shift the indexes still to be visited. Listeners are
        // told even when nothing matched.
        for (int i = selectedItems.size() - 1; i >= 0; i--) {
            if (path != null && path.equals(selectedItems.get(i).getPath())) {
                selectedItems.remove(i);
            }
        }
        notifySelectionChanged();
    }

    public void replaceItem(int index, ChooserItem item) {
        // index must lie within the selection, or set throws IndexOutOfBoundsException.
        selectedItems.set(index, item);
        notifySelectionChanged();
    }

    /**
     * Selects exactly these files, in this order. A file missing from the loaded lists is read
     * from disk.
     */
    public void setSelectedPaths(List<String> paths) {
        // The selection is cleared first, so an empty list empties it. Null paths are skipped.
        selectedItems.clear();
        for (String path : paths) {
            if (path == null) {
                continue;
            }
            ChooserItem item = findLoaded(path);
            if (item == null) {
                // A path that is not loaded yet is probed by fromFile as a picture or GIF.
                item = ChooserItem.fromFile(path, false);
            }
            selectedItems.add(item);
        }
        notifySelectionChanged();
    }

    private ChooserItem findLoaded(String path) {
        for (int i = 0; i < lists.size(); i++) {
            // Searches the loaded lists in ascending key order and returns the first match. A file
            // loaded under several types therefore yields the instance from the lowest key.
            for (ChooserItem item : lists.valueAt(i)) {
                if (path.equals(item.getPath())) {
                    return item;
                }
            }
        }
        return null;
    }

    public void clearSelection() {
        selectedItems.clear();
        notifySelectionChanged();
    }

    /**
     * Drops the loaded lists and the selection.
     */
    public void clear() {
        // Loads in flight are not cancelled; when one finishes, it stores its list again.
        lists.clear();
        clearSelection();
    }

    /**
     * Cancels the loads in progress and the pending file task.
     */
    public void cancelAll() {
        // cancel(true) interrupts a running query. The delivery runnable then finds loads empty
        // and drops any result it still posts.
        for (int i = 0; i < loads.size(); i++) {
            loads.valueAt(i).cancel(true);
        }
        loads.clear();
        if (pending != null) {
            pending.cancel(true);
            pending = null;
        }
    }

    /**
     * Runs a file task on the worker thread; it stays pending until finishPending.
     */
    void startPending(Runnable task) {
        // Queued behind any load already on the single worker thread.
        pending = worker.submit(task);
    }

    public void finishPending() {
        // Only forgets the future; it neither cancels nor waits for the task.
        pending = null;
    }

    public void addSelectionListener(ChooserRefreshListener listener) {
        // contains uses equals, so a listener added twice is called once.
        if (!selectionListeners.contains(listener)) {
            selectionListeners.add(listener);
        }
    }

    public void removeSelectionListener(ChooserRefreshListener listener) {
        selectionListeners.remove(listener);
    }

    public void addTypeChangeListener(TypeChangeListener listener) {
        if (!typeListeners.contains(listener)) {
            typeListeners.add(listener);
        }
    }

    public void removeTypeChangeListener(TypeChangeListener listener) {
        typeListeners.remove(listener);
    }

    private void notifySelectionChanged() {
        // A copy is iterated so a listener can unregister itself inside onRefresh.
        for (ChooserRefreshListener listener : new ArrayList<ChooserRefreshListener>(selectionListeners)) {
            listener.onRefresh();
        }
    }
}
