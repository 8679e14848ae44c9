package com.dalladex.clonefoto;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Helpers shared by the tests: waiting on the app's background work, pictures and touches. */
final class TestSupport {

    /** Runs the main looper until the condition holds, while the app's AsyncTasks work. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The limit is 200 rounds: 10 s of looper time and about 5 s of real time before "timed
        // out". The sleep lets background threads progress, since idling only runs the main
        // looper.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(25);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * Waits until the AsyncTasks queued so far, and those their onPostExecute queues, have run
     * (they run one at a time, so a marker queued after them runs after them).
     */
    static void drainAsyncTasks() throws InterruptedException {
        // Three rounds: tasks queued by one round's onPostExecute are caught by the next round's
        // marker. Anything nested deeper is not waited for.
        for (int round = 0; round < 3; round++) {
            java.util.concurrent.atomic.AtomicBoolean done = new java.util.concurrent.atomic.AtomicBoolean();
            android.os.AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
            waitFor(done::get);
            // Delivers the onPostExecute calls that the finished tasks posted.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Live threads of java.util.Timer, which the screens use to keep their orientation. */
    static long timerThreads() {
        // "Timer-" is java.util.Timer's default thread name, so timers given their own names are
        // not counted.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A solid w x h PNG file, as a file:// URI. */
    static Uri png(File dir, int w, int h, int colour) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        File file = File.createTempFile("picture", ".png", dir);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** A finger going down at the first point, moving through the others, and up at the last. */
    static void drag(View view, float... xy) {
        long t = SystemClock.uptimeMillis();
        // The coordinates need an even count and at least one pair. For four values: down at (x0,
        // y0), move to (x1, y1), and up at (x1, y1) again, since the last step reuses the final
        // pair.
        for (int i = 0; i <= xy.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            int at = Math.min(i, xy.length - 2);
            MotionEvent event = MotionEvent.obtain(t, t + i, action, xy[at], xy[at + 1], 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /** The view as drawn now. */
    static Bitmap render(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new android.graphics.Canvas(bitmap));
        return bitmap;
    }

    static boolean contains(Bitmap bitmap, int colour) {
        // A pixel matches only when its ARGB value, alpha included, equals colour exactly.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        for (int pixel : pixels) {
            if (pixel == colour) {
                return true;
            }
        }
        return false;
    }
}
