package app.sync;

/**
 * Parameters handed to {@link DataStore#readFormatted}.
 */
public interface ReadParams {
}
