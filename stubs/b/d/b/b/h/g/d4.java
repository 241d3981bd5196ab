// Stand-in for one of the store client's message classes that app.sync.ProtoMapper builds, because
// no public API holds them; it keeps the short name ProtoMapper uses.
// d4: the builder of the count message e4.
package b.d.b.b.h.g;

public final class d4 {

    private int count;

    d4() {}

    /** Sets the count. */
    public d4 q(int count) {
        this.count = count;
        return this;
    }

    /** Builds the count message. */
    public e4 m() {
        return new e4(count);
    }
}
