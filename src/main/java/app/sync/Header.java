package app.sync;

/**
 * Code and message carried by a {@link Snapshot} and copied into a header proto by
 * {@link ProtoMapper}.
 */
public interface Header {

    int getCode();

    String getMessage();
}
