// Stand-in for one of the store client's message classes that app.sync.ProtoMapper builds, because
// no public API holds them; it keeps the short name ProtoMapper uses.
// e4: the count message.
package b.d.b.b.h.g;

public final class e4 {

    public final int count;

    e4(int count) {
        this.count = count;
    }

    /** A fresh count builder. */
    public static d4 x() {
        return new d4();
    }
}
