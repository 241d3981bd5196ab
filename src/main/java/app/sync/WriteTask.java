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
    public final List            value;  // values passed to the store
    public final Callback        listener;  // callback passed to the store

    /**
     * The String argument is dropped; no field keeps it, and it never reaches the store.
     */
    public WriteTask(DataStore store, String key, List value, String   unused, Callback listener) {
        this.store          = store;
        this.key    = key;
        this.value    = value;
        this.listener   = listener;
    }

    @Override
    public final Object call() {
        // The third argument is always null, whatever was passed to the constructor.
        store.writeValues(key, value, null, listener);
        return null;
    }
}
