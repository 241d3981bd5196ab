package app.sync;

import java.util.List;

/**
 * The store ReadTask and WriteTask call; the caller hands it in.
 */
@SuppressWarnings("rawtypes")
public interface DataStore {

    void readFormatted(ReadParams params, ReadListener listener);

    void writeValues(String key, List values, String extra, Callback callback);
}
