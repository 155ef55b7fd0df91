// Stand-in for android-gif-drawable's GifDrawable (pl.droidsonroids.gif). The real library decodes
// through native code that does not load on this host; this one plays the GIF with Android's own
// android.graphics.Movie, scaled to its bounds. It plays the loop count the file gives (its
// NETSCAPE2.0 block; once when there is none, 0 meaning forever) unless setLoopCount changes it, and
// tells its listeners, on the main thread, when each loop ends and when the last one has.
package pl.droidsonroids.gif;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Unlike the library's GifDrawable, this class is not Animatable or MediaPlayerControl, so it
 * cannot be stopped or paused and plays whenever it is drawn.
 */
public class GifDrawable extends Drawable {
    private static final byte[] LOOP_BLOCK = "NETSCAPE2.0".getBytes(StandardCharsets.US_ASCII);

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<h> listeners = new CopyOnWriteArrayList<h>();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Movie movie;
    private int loopCount;
    private long startTime = -1;
    private int loopsReported;
    private boolean ended;

    public GifDrawable(String filePath) throws IOException {
        byte[] data = Files.readAllBytes(new File(filePath).toPath());
        movie = Movie.decodeByteArray(data, 0, data.length);
        if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
            throw new IOException("not a GIF that can be played: " + filePath);
        }
        loopCount = readLoopCount(data);
    }

    private static int readLoopCount(byte[] data) {
        search:
        for (int i = 0; i + LOOP_BLOCK.length + 4 <= data.length; i++) {
            for (int j = 0; j < LOOP_BLOCK.length; j++) {
                if (data[i + j] != LOOP_BLOCK[j]) {
                    continue search;
                }
            }
            int at = i + LOOP_BLOCK.length + 2;
            return (data[at] & 0xff) | (data[at + 1] & 0xff) << 8;
        }
        return 1;
    }

    public void addAnimationListener(h listener) {
        listeners.add(listener);
    }

    /** How many loops to play; 0 plays forever. */
    public void setLoopCount(int loopCount) {
        this.loopCount = loopCount;
    }

    /** Lets the frames go; the drawable draws nothing afterwards. */
    public void recycle() {
        movie = null;
    }

    @Override
    public void draw(Canvas canvas) {
        Movie current = movie;
        if (current == null) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        // Playback time counts from the first draw here, not from when the drawable is made as in
        // the library.
        if (startTime < 0) {
            startTime = now;
        }
        int duration = current.duration();
        long elapsed = now - startTime;
        int time = 0;
        if (duration > 0 && !ended) {
            int loops = (int) (elapsed / duration);
            if (loopCount > 0 && loops >= loopCount) {
                ended = true;
                time = duration;
            } else {
                time = (int) (elapsed % duration);
            }
            // When several loops pass between two draws, listeners get a single report for all of
            // them, so they can hear of fewer loop ends than were played.
            if (loops > loopsReported) {
                loopsReported = loops;
                report(ended);
            }
        } else if (ended) {
            time = duration;
        }
        current.setTime(time);
        canvas.save();
        canvas.translate(getBounds().left, getBounds().top);
        canvas.scale((float) getBounds().width() / current.width(), (float) getBounds().height() / current.height());
        current.draw(canvas, 0, 0, paint);
        canvas.restore();
        if (duration > 0 && !ended) {
            invalidateSelf();
        }
    }

    private void report(final boolean last) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (h listener : listeners) {
                    listener.b();
                    if (last) {
                        listener.a();
                    }
                }
            }
        });
    }

    @Override
    public int getIntrinsicWidth() {
        return movie != null ? movie.width() : -1;
    }

    @Override
    public int getIntrinsicHeight() {
        return movie != null ? movie.height() : -1;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
