/*
 * Runs helper code directly, outside any screen. The first test records the calls a ReadTask and a
 * WriteTask make on a DataStore, then maps a Snapshot's header and item count through ProtoMapper.
 * The second test checks ImageSizeCalculator's sample sizes and scale for a 4000 by 3000 photo,
 * Logger's output as captured by ShadowLog, and StreamUtils.copyStream with and without a listener
 * that can stop it.
 */
package com.sytefen.android;

import android.util.Log;
import android.widget.ImageView;

import app.sync.Callback;
import app.sync.DataStore;
import app.sync.EmptyHolder;
import app.sync.Header;
import app.sync.ProtoMapper;
import app.sync.ReadListener;
import app.sync.ReadParams;
import app.sync.ReadTask;
import app.sync.Snapshot;
import app.sync.WriteTask;

import b.d.b.b.h.g.a4;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import imageloader.util.ImageSizeCalculator;
import imageloader.util.Logger;
import imageloader.util.StreamUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Helpers no screen calls yet, run through their own code. */
public class HelpersTest extends AppTest {

    // App.sync tasks call the store handed in; ProtoMapper maps header and counts.
    @Test
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void syncTasksCallTheStoreAndTheMapperBuildsProtos() throws Exception {
        // Each store call is recorded as its name followed by its arguments, so assertArrayEquals
        // can check both the order of the calls and that each argument arrived as the same object.
        List<Object[]> calls = new ArrayList<>();
        DataStore store = new DataStore() {
            public void readFormatted(ReadParams params, ReadListener listener) {
                calls.add(new Object[]{"read", params, listener});
            }

            public void writeValues(String key, List values, String extra, Callback callback) {
                calls.add(new Object[]{"write", key, values, extra, callback});
            }
        };
        // These empty implementations only serve as objects whose identity the store must receive
        // unchanged.
        ReadParams params = new ReadParams() { };
        ReadListener listener = new ReadListener() { };
        Callback callback = new Callback() { };
        Header header = new Header() {
            public int getCode() { return 200; }
            public String getMessage() { return "ok"; }
        };
        Snapshot snapshot = new Snapshot(header, Arrays.asList(new EmptyHolder(), new EmptyHolder()));

        // A single-thread executor runs the tasks one after another in list order, and invokeAll
        // returns only once both are done, so calls holds the read before the write when it is
        // checked.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        List<Callable<Object>> tasks = Arrays.asList(new ReadTask(store, params, listener),
                new WriteTask(store, "entries", snapshot.getItems(), "extra", callback));
        assertNull(executor.invokeAll(tasks).get(1).get());
        executor.shutdown();
        assertArrayEquals(new Object[]{"read", params, listener}, calls.get(0));
        assertArrayEquals(new Object[]{"write", "entries", snapshot.getItems(), null, callback}, calls.get(1));

        // The expected fields put the header's code 200 and message "ok" together with product id
        // 7 under header, and quantity 3 at the top level.
        a4 entry = ProtoMapper.buildEntryProto(7, 3, snapshot.getHeader());
        assertEquals(200, entry.header.code);
        assertEquals("ok", entry.header.message);
        assertEquals(7, entry.header.productId);
        assertEquals(3, entry.quantity);
        // The count 2 comes from the two EmptyHolder items in the snapshot.
        assertEquals(2, ProtoMapper.buildCountProto(snapshot.getItems().size()).count);
    }

    // Imageloader.util sample sizes, logging and stream copy.
    @Test
    public void imageLoaderUtilsSizeLogAndCopy() throws Exception {
        // The width ratio 4000/1000 is 4 and the height ratio 3000/1000 is 3; without power-of-two
        // rounding, FIT_INSIDE expects the larger (4) and CROP the smaller (3).
        ImageSize photo = new ImageSize(4000, 3000);
        ImageSize target = new ImageSize(1000, 1000);
        assertEquals(2, ImageSizeCalculator.calculateInSampleSize(photo, target, ViewScaleType.FIT_INSIDE, true));
        assertEquals(4, ImageSizeCalculator.calculateInSampleSize(photo, target, ViewScaleType.FIT_INSIDE, false));
        assertEquals(2, ImageSizeCalculator.calculateInSampleSize(photo, target, ViewScaleType.CROP, true));
        assertEquals(3, ImageSizeCalculator.calculateInSampleSize(photo, target, ViewScaleType.CROP, false));
        // Source and target are equal here, a ratio of 1, yet the expected sample is still 3.
        assertEquals(3, ImageSizeCalculator.calculateInSampleSize(new ImageSize(5000, 100), new ImageSize(5000, 100), ViewScaleType.CROP, false));
        assertEquals(3, ImageSizeCalculator.computeMaxSampleSize(new ImageSize(5000, 3000)));
        // 0.25 is 1000/4000, the smaller of the two target-to-source ratios.
        assertEquals(0.25f, ImageSizeCalculator.calculateScale(photo, target, ViewScaleType.FIT_INSIDE, false), 0f);
        // A new ImageView has not been measured, so the expected result is the target passed in.
        ImageSize resolved = ImageSizeCalculator.resolveTargetSize(new ImageViewAware(new ImageView(context)), target);
        assertEquals(1000, resolved.getWidth());
        assertEquals(1000, resolved.getHeight());

        // Clearing first keeps log lines from earlier steps out of the count. Only the warning and
        // the throwable reach the ImageLoader tag; the debug line does not.
        ShadowLog.clear();
        Logger.logDebug("hidden %d", 1);
        Logger.logWarning("loaded %d of %s", 3, "photos");
        Logger.logThrowable(new IllegalStateException("broken"));
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(ImageLoader.TAG);
        assertEquals(2, logs.size());
        assertEquals(Log.WARN, logs.get(0).type);
        assertEquals("loaded 3 of photos", logs.get(0).msg);
        // A throwable is logged as its message, a newline, and then its stack trace text.
        assertTrue(logs.get(1).msg.startsWith("broken\njava.lang.IllegalStateException: broken"));

        byte[] data = new byte[10000];
        Arrays.fill(data, (byte) 7);
        ByteArrayOutputStream copy = new ByteArrayOutputStream();
        assertTrue(StreamUtils.copyStream(new ByteArrayInputStream(data), copy, null, 1024));
        assertArrayEquals(data, copy.toByteArray());
        copy.reset();
        // With 1024-byte chunks, the listener sees 1024 (true, keep going) and then 2048 (false),
        // so the copy stops after two chunks and returns false.
        assertFalse(StreamUtils.copyStream(new ByteArrayInputStream(data), copy, (read, total) -> read < 2048, 1024));
        assertEquals(2048, copy.size());
    }
}
