// Stand-in for one of the store client's message classes that app.sync.ProtoMapper builds, because
// no public API holds them; it keeps the short name ProtoMapper uses.
// i4: the header message (code, message, product id).
package b.d.b.b.h.g;

public final class i4 {

    public final int code;
    public final String message;
    public final int productId;

    i4(int code, String message, int productId) {
        this.code = code;
        this.message = message;
        this.productId = productId;
    }

    /** A fresh header builder. */
    public static g4 x() {
        return new g4();
    }
}
