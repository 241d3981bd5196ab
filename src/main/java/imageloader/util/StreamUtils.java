/*
 * Small stream helpers for copying with progress reports, draining and closing quietly. copyStream
 * consults a ProgressListener through shouldAbort before the first read and after each chunk. It
 * flushes the destination but never closes either stream.
 */
package imageloader.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream utils
 */
public final class StreamUtils {

	public static void closeQuietly(final java.io.Closeable closeable) {
		if (closeable != null) try {
			closeable.close();
		} catch (final Exception ignore) {}
	}

	public static boolean copyStream( final InputStream src, final OutputStream dst, final ProgressListener progressListener, final int readBufferSize ) throws IOException {
		// available() is only an estimate. When it reports 0 or less, 500 << 10 = 512000 bytes is
		// used as the total for progress.
		int totalSize = src.available();
		if ( totalSize <= 0 ) {
			totalSize = 500 << 10 /* 500 Kb */;
		}
		final byte bytes[] = new byte[readBufferSize];
		int count;

		int progress = 0;

		// The listener can stop the copy at progress 0, before any byte is read. A false return
		// leaves dst holding whatever was written so far.
		if ( shouldAbort( progressListener, progress, totalSize ) ) {
			return false;
		}

		while ((count = src.read(bytes, 0, readBufferSize)) != -1) {
			dst.write(bytes, 0, count);

			progress += count;

			if ( shouldAbort( progressListener, progress, totalSize ) ) {
				return false;
			}
		}

		dst.flush();

		return true;
	}

	public static void drain( final InputStream in ) {
		final int buffSize = 0x8000;
		final byte[] buffer = new byte[ buffSize ];

		try {
			while( true ) {
				final int readCount = in.read( buffer, 0, buffSize );

				if ( readCount == -1 ) {
					break;
				}
			}
		}
		catch ( IOException ignore ) {}
		finally {
			// The stream is closed even after a read error, and the error itself is ignored.
			closeQuietly( in );
		}
	}

	// Stops only when the listener declines to continue before 75% has been copied
	public static boolean shouldAbort( ProgressListener progressListener, int progress, int totalSize ) {
		// Example: at 400000 of 512000 bytes the progress is 78%, so a declining listener no
		// longer stops the copy; at 300000 bytes (58%) it does.
		return progressListener != null &&
				!progressListener.shouldContinue( progress, totalSize ) &&
				(progress * 100 / totalSize) < 75;
	}

	public static interface ProgressListener {

		boolean shouldContinue( int bytesRead, int totalBytes );

	}
}
