// Stand-in for one of the store client's message classes that app.sync.ProtoMapper builds, because
// no public API holds them; it keeps the short name ProtoMapper uses.
// g4: the builder of the header message i4.
package b.d.b.b.h.g;

public final class g4 {

    private int code;
    private String message;
    private int productId;

    g4() {}

    /** Sets the code. */
    public g4 r(int code) {
        this.code = code;
        return this;
    }

    /** Sets the message. */
    public g4 q(String message) {
        this.message = message;
        return this;
    }

    /** Sets the product id. */
    public g4 s(int productId) {
        this.productId = productId;
        return this;
    }

    i4 build() {
        return new i4(code, message, productId);
    }
}
