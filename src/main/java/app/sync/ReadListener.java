package app.sync;

/**
 * Listener handed to {@link DataStore#readFormatted}.
 */
public interface ReadListener {
}
