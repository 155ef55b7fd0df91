package com.ss.android.essay.joke;

import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMuxer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stands in for the device's MP4 muxer as the device's media extractor sees its files.
 * Robolectric's muxer writes the samples to the file but tells its extractor nothing, so a video
 * the app writes could not be read back. This one keeps each track's format and samples and, when
 * the muxer stops, hands them to the extractor for the file's path, with the duration the samples
 * span (the last one lasting as long as the one before it). Named in robolectric.properties.
 */
@Implements(MediaMuxer.class)
public class DeviceMediaMuxer extends ShadowMediaMuxer {

    private static final Map<Long, String> paths = new ConcurrentHashMap<>();
    private static final Map<Long, List<Track>> tracks = new ConcurrentHashMap<>();

    @RealObject private MediaMuxer muxer;

    private static class Track {
        MediaFormat format;
        final ByteArrayOutputStream samples = new ByteArrayOutputStream();
        long last = -1;
        long gap;
    }

    @Implementation
    @Override
    protected void __constructor__(String path, int format) throws IOException {
        super.__constructor__(path, format);
        long handle = ReflectionHelpers.getField(muxer, "mNativeObject");
        paths.put(handle, path);
        tracks.put(handle, new ArrayList<>());
    }

    @Implementation
    protected static int nativeAddTrack(long handle, String[] keys, Object[] values) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keys.length; i++) {
            map.put(keys[i], values[i]);
        }
        Track track = new Track();
        track.format = ReflectionHelpers.callConstructor(MediaFormat.class,
                ReflectionHelpers.ClassParameter.from(Map.class, map));
        tracks.get(handle).add(track);
        return ShadowMediaMuxer.nativeAddTrack(handle, keys, values);
    }

    @Implementation
    protected static void nativeWriteSampleData(long handle, int trackIndex, ByteBuffer byteBuf,
            int offset, int size, long presentationTimeUs, int flags) {
        Track track = tracks.get(handle).get(trackIndex);
        byte[] sample = new byte[size];
        ByteBuffer view = byteBuf.duplicate();
        view.position(offset);
        view.get(sample);
        track.samples.write(sample, 0, size);
        if (track.last >= 0) {
            track.gap = presentationTimeUs - track.last;
        }
        track.last = presentationTimeUs;
        ShadowMediaMuxer.nativeWriteSampleData(handle, trackIndex, byteBuf, offset, size, presentationTimeUs, flags);
    }

    @Implementation
    protected static void nativeStop(long handle) {
        ShadowMediaMuxer.nativeStop(handle);
        String path = paths.remove(handle);
        for (Track track : tracks.remove(handle)) {
            track.format.setLong(MediaFormat.KEY_DURATION, track.last + track.gap);
            ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), track.format, track.samples.toByteArray());
        }
    }
}
