package app.sync;

import java.util.concurrent.Callable;

/**
 * Wraps a single call to {@link DataStore#readFormatted} so it can be submitted to
 * an {@link java.util.concurrent.ExecutorService}.
 */
@SuppressWarnings("rawtypes")
public final class ReadTask implements Callable {

    public final DataStore store;
    public final ReadParams            formatter;
    /**
     * Holds the ReadListener passed in as id and handed to readFormatted as its second argument.
     */
    public final ReadListener          attributeId;

    /**
     * @param store     data store that performs the call
     * @param formatter parameters passed to the store
     * @param id        listener passed to the store
     */
    public ReadTask(DataStore store, ReadParams formatter, ReadListener id) {
        this.store     = store;
        this.formatter = formatter;
        this.attributeId    = id;
    }

    @Override
    public final Object call() {
        store.readFormatted(formatter, attributeId);
        // Always returns null, so a Future for this task yields null.
        return null;
    }
}
