/*
 * Sends formatted messages to the Android log under ImageLoader.TAG, and every level passes
 * through println. enabled silences all output, and verbose also gates debug messages. Both fields
 * are volatile, so a change made on one thread is seen by logging on others.
 */
package imageloader.util;

import android.util.Log;

import com.nostra13.universalimageloader.core.ImageLoader;

public final class Logger {

	public static volatile boolean enabled = true;
	public static volatile boolean verbose = false;

	public static void logDebug(String format, Object... args) {
		if (verbose) {
			println(Log.DEBUG, null, format, args);
		}
	}

	public static void logError(String format, Object... args) {
		println(Log.ERROR, null, format, args);
	}

	public static void logThrowable(Throwable e) {
		println(Log.ERROR, e, null);
	}

	public static void logInfo(String format, Object... args) {
		println(Log.INFO, null, format, args);
	}

	public static void println(int priority, Throwable throwable, String format, Object... args) {
		if (!enabled) {
			return;
		}

		String msg = format;
		// Formatting happens only when arguments are given, so a message without arguments is
		// logged literally, even if it contains %.
		if (args.length > 0) {
			msg = String.format(format, args);
		}

		if (throwable != null) {
			// logThrowable passes no text, so the throwable's own message heads the entry and the
			// stack trace follows on new lines.
			if (msg == null) {
				msg = throwable.getMessage();
			}
			msg = String.format("%1$s\n%2$s", msg, Log.getStackTraceString(throwable));
		}
		Log.println(priority, ImageLoader.TAG, msg);
	}

	public static void logWarning(String format, Object... args) {
		println(Log.WARN, null, format, args);
	}

	public static void setVerbose(final boolean verbose) {
		Logger.verbose = verbose;
	}
}
