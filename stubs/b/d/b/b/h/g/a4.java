// Stand-in for one of the store client's message classes that app.sync.ProtoMapper builds, because
// no public API holds them; it keeps the short name ProtoMapper uses.
// a4: the entry message (a header and a quantity).
package b.d.b.b.h.g;

public final class a4 {

    public final i4 header;
    public final int quantity;

    a4(i4 header, int quantity) {
        this.header = header;
        this.quantity = quantity;
    }

    /** A fresh entry builder. */
    public static z3 y() {
        return new z3();
    }
}
