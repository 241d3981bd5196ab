package app.sync;

/**
 * Callback handed to {@link DataStore#writeValues}.
 */
public interface Callback {
}
