package app.sync;

import java.util.concurrent.Callable;

/**
 * Wraps a single call to {@link DataStore#readFormatted} so it can be submitted to
 * an {@link java.util.concurrent.ExecutorService}.
 */
@SuppressWarnings("rawtypes")
public final class ReadTask implements Callable {

    public final DataStore store;
    public final ReadParams            params;
    /**
     * Handed to readFormatted as its second argument.
     */
    public final ReadListener          listener;

    /**
     * @param store     data store that performs the call
     * @param params    parameters passed to the store
     * @param listener  listener passed to the store
     */
    public ReadTask(DataStore store, ReadParams params, ReadListener listener) {
        this.store     = store;
        this.params    = params;
        this.listener  = listener;
    }

    @Override
    public final Object call() {
        store.readFormatted(params, listener);
        // Always returns null, so a Future for this task yields null.
        return null;
    }
}
