package app.sync;

import b.d.b.b.h.g.a4;
import b.d.b.b.h.g.d4;
import b.d.b.b.h.g.e4;
import b.d.b.b.h.g.g4;
import b.d.b.b.h.g.i4;
import b.d.b.b.h.g.z3;

/**
 * Helper methods that build protocol buffer messages.
 */
public final class ProtoMapper {

    // Builds an entry proto whose header carries the values of the given header
    public static a4 buildEntryProto(int productId, int quantity, Header header) {
        // Start a fresh Entry builder
        z3 entryBuilder = a4.y();

        // Start a fresh Header builder
        g4 headerBuilder = i4.x();

        // Copy the header's values into the header proto
        headerBuilder.r(header.getCode());
        headerBuilder.q(header.getMessage());
        // productId goes into the header proto; quantity is set on the entry itself below.
        headerBuilder.s(productId);

        entryBuilder.q(headerBuilder);
        entryBuilder.r(quantity);

        // The cast relies on z3's m() producing an a4; a mismatch throws ClassCastException at run
        // time.
        return (a4) entryBuilder.m();
    }

    /**
     * Creates a protocol buffer message holding a count value.
     *
     * @param count the value to store
     * @return the built proto
     */
    public static e4 buildCountProto(int count) {
        // Start a fresh Count builder
        d4 builder = e4.x();

        builder.q(count);

        return (e4) builder.m();
    }
}
