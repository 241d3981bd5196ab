package app.sync;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Calls {@link DataStore#writeValues} when run, for example on a background thread.
 * The fourth constructor argument is accepted but not used.
 */
@SuppressWarnings("rawtypes")
public final class WriteTask implements Callable {

    public final DataStore store;  // The store this task will write to
    public final String          key;    // key passed to the store
    public final List            values; // values passed to the store
    public final Callback        callback;  // callback passed to the store

    /**
     * The String argument is dropped; no field keeps it, and it never reaches the store.
     */
    public WriteTask(DataStore store, String key, List values, String   unused, Callback callback) {
        this.store          = store;
        this.key    = key;
        this.values   = values;
        this.callback   = callback;
    }

    @Override
    public final Object call() {
        // The third argument is always null, whatever was passed to the constructor.
        store.writeValues(key, values, null, callback);
        return null;
    }
}
