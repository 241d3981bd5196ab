// Stand-in for one of the store client's message classes that app.sync.ProtoMapper builds, because
// no public API holds them; it keeps the short name ProtoMapper uses.
// z3: the builder of the entry message a4.
package b.d.b.b.h.g;

public final class z3 {

    private g4 header;
    private int quantity;

    z3() {}

    /** Sets the header from its builder. */
    public z3 q(g4 header) {
        this.header = header;
        return this;
    }

    /** Sets the quantity. */
    public z3 r(int quantity) {
        this.quantity = quantity;
        return this;
    }

    /** Builds the entry message. */
    public a4 m() {
        return new a4(header == null ? null : header.build(), quantity);
    }
}
