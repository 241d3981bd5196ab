package app.sync;

import java.util.List;

/**
 * Pair of a {@link Header} and a list of items.
 */
public final class Snapshot {

    public final Header   header;
    /**
     * Raw List with unchecked element types; the caller's list is kept, not copied.
     */
    public final List     items;

    /**
     * Creates a new {@code Snapshot} with the given header and item list.
     *
     * @param header header of this snapshot
     * @param items  list of items contained in this snapshot
     */
    public Snapshot(Header header, List items) {
        // Neither argument is checked; either field may be null.
        this.header = header;
        this.items  = items;
    }

    /**
     * Returns the header associated with this snapshot.
     *
     * @return the {@link Header} instance
     */
    public final Header getHeader() {
        return header;
    }

    /**
     * Returns the list of items contained in this snapshot.
     *
     * @return list of items
     */
    public final List getItems() {
        return items;
    }
}
