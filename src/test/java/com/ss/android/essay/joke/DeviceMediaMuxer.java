/*
 * Replaces MediaMuxer's native calls so that a muxed file can be read back through
 * ShadowMediaExtractor. The constructor records the path and an empty track list under the muxer's
 * native handle. nativeAddTrack appends each track's format in order. nativeWriteSampleData copies
 * every sample with its size and time into that track. nativeStop gives each track a duration,
 * registers it with the extractor for the path, and then overwrites the file with an MP4 built
 * from the same samples. Each call also forwards to ShadowMediaMuxer, and stop drops the handle's
 * entries.
 */
package com.ss.android.essay.joke;

import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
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
 * span (the last one lasting as long as the one before it). The file it leaves is an MP4 as the
 * device's muxer lays it out: the samples in an mdat, then a moov telling each video track's size,
 * format (raw video as I420, Android's planar 4:2:0) and sample times. Named in robolectric.properties.
 */
@Implements(MediaMuxer.class)
public class DeviceMediaMuxer extends ShadowMediaMuxer {

    /**
     * Keyed by native handle because the static native methods receive only the handle.
     */
    private static final Map<Long, String> paths = new ConcurrentHashMap<>();
    private static final Map<Long, List<Track>> tracks = new ConcurrentHashMap<>();

    @RealObject private MediaMuxer muxer;

    /**
     * last is the latest sample time, or -1 before any sample. gap is the difference between the
     * last two sample times, and it also serves as the final sample's length. For samples at 0,
     * 33333 and 66666 µs, gap is 33333 and the duration is 99999.
     */
    private static class Track {
        MediaFormat format;
        final ByteArrayOutputStream samples = new ByteArrayOutputStream();
        final List<Integer> sizes = new ArrayList<>();
        final List<Long> times = new ArrayList<>();
        long last = -1;
        long gap;
    }

    @Implementation
    @Override
    protected void __constructor__(String path, int format) throws IOException {
        super.__constructor__(path, format);
        // Read after super's constructor so that the handle it set is the key the native calls
        // will pass.
        long handle = ReflectionHelpers.getField(muxer, "mNativeObject");
        paths.put(handle, path);
        tracks.put(handle, new ArrayList<>());
    }

    @Implementation
    protected static int nativeAddTrack(long handle, String[] keys, Object[] values) {
        // keys and values are parallel arrays. They are rebuilt into a map because MediaFormat's
        // Map constructor is not public and is reached by reflection.
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keys.length; i++) {
            map.put(keys[i], values[i]);
        }
        Track track = new Track();
        track.format = ReflectionHelpers.callConstructor(MediaFormat.class,
                ReflectionHelpers.ClassParameter.from(Map.class, map));
        // Tracks are appended in the order added, and the write call looks them up by its track
        // index in that order.
        tracks.get(handle).add(track);
        return ShadowMediaMuxer.nativeAddTrack(handle, keys, values);
    }

    @Implementation
    protected static void nativeWriteSampleData(long handle, int trackIndex, ByteBuffer byteBuf,
            int offset, int size, long presentationTimeUs, int flags) {
        Track track = tracks.get(handle).get(trackIndex);
        byte[] sample = new byte[size];
        // A duplicate has its own position, so reading the sample leaves byteBuf as it was for
        // super's write.
        ByteBuffer view = byteBuf.duplicate();
        view.position(offset);
        view.get(sample);
        track.samples.write(sample, 0, size);
        track.sizes.add(size);
        track.times.add(presentationTimeUs);
        // With a single sample, gap stays 0 and the duration equals that sample's time.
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
        List<Track> list = tracks.remove(handle);
        for (Track track : list) {
            track.format.setLong(MediaFormat.KEY_DURATION, track.last + track.gap);
            ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), track.format, track.samples.toByteArray());
        }
        // Replaces whatever super's stop left at the path with the MP4 built below.
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(mp4(list));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static byte[] mp4(List<Track> list) {
        byte[] ftyp = box("ftyp", ints(0x69736f6d, 0x200, 0x69736f6d, 0x6d703431));
        ByteArrayOutputStream mdat = new ByteArrayOutputStream();
        ByteArrayOutputStream traks = new ByteArrayOutputStream();
        long movieMs = 0;
        for (int t = 0; t < list.size(); t++) {
            Track track = list.get(t);
            int w = track.format.getInteger(MediaFormat.KEY_WIDTH);
            int h = track.format.getInteger(MediaFormat.KEY_HEIGHT);
            // The duration in µs goes into mdhd, whose timescale is 1000000. tkhd and mvhd use a
            // timescale of 1000, so they get it in ms.
            long us = track.last + track.gap;
            long ms = us / 1000;
            movieMs = Math.max(movieMs, ms);
            int n = track.sizes.size();
            // One stts entry per sample, each with count 1 and the time to the next sample. The
            // last delta runs to the duration, so it equals gap.
            long[] stts = new long[2 + 2 * n];
            stts[1] = n;
            for (int i = 0; i < n; i++) {
                stts[2 + 2 * i] = 1;
                stts[3 + 2 * i] = (i + 1 < n ? track.times.get(i + 1) : us) - track.times.get(i);
            }
            // When every sample has the same size, stsz stores that size once and no table.
            // Otherwise the size field is 0 and the n sizes follow. With no samples, this is size
            // 0 and count 0.
            boolean even = track.sizes.stream().distinct().count() <= 1;
            long[] stsz = new long[3 + (even ? 0 : n)];
            stsz[1] = even && n > 0 ? track.sizes.get(0) : 0;
            stsz[2] = n;
            for (int i = 0; !even && i < n; i++) {
                stsz[3 + i] = track.sizes.get(i);
            }
            // The 78-byte visual sample entry carries the track's width and height at their fixed
            // offsets.
            ByteBuffer entry = ByteBuffer.allocate(78);
            entry.putShort(6, (short) 1).putShort(24, (short) w).putShort(26, (short) h).putInt(28, 0x480000)
                    .putInt(32, 0x480000).putShort(40, (short) 1).putShort(74, (short) 0x18).putShort(76, (short) -1);
            String mime = track.format.getString(MediaFormat.KEY_MIME);
            byte[] stbl = box("stbl",
                    box("stsd", ints(0, 1), box(MediaFormat.MIMETYPE_VIDEO_RAW.equals(mime) ? "I420" : "avc1", entry.array())),
                    box("stts", ints(stts)),
                    box("stsc", ints(0, 1, 1, n, 1)),
                    box("stsz", ints(stsz)),
                    box("stco", ints(0, 1, ftyp.length + 8 + mdat.size())));
            mdat.writeBytes(track.samples.toByteArray());
            byte[] minf = box("minf", box("vmhd", ints(1, 0, 0)),
                    box("dinf", box("dref", ints(0, 1), box("url ", ints(1)))), stbl);
            byte[] mdia = box("mdia", box("mdhd", ints(0, 0, 0, 1000000, us, 0x55c40000)),
                    box("hdlr", ints(0, 0, 0x76696465, 0, 0, 0), new byte[1]), minf);
            // Track ids count from 1. Width and height go in 16.16 fixed point, hence the shift by
            // 16.
            traks.writeBytes(box("trak", box("tkhd", ints(3, 0, 0, t + 1, 0, ms, 0, 0, 0, 0,
                    0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000, (long) w << 16, (long) h << 16)), mdia));
        }
        // The last field is the next free track id, one past the number of tracks.
        byte[] mvhd = box("mvhd", ints(0, 0, 0, 1000, movieMs, 0x10000, 0x01000000, 0, 0,
                0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000, 0, 0, 0, 0, 0, 0, list.size() + 1));
        // The empty type joins ftyp, mdat and moov without a header of its own.
        return box("", ftyp, box("mdat", mdat.toByteArray()), box("moov", mvhd, traks.toByteArray()));
    }

    /** A box of the given type holding the parts; with no type, the parts alone. */
    private static byte[] box(String type, byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.writeBytes(part);
        }
        if (type.isEmpty()) {
            return out.toByteArray();
        }
        return ByteBuffer.allocate(8 + out.size()).putInt(8 + out.size())
                .put(type.getBytes(java.nio.charset.StandardCharsets.US_ASCII)).put(out.toByteArray()).array();
    }

    /**
     * Writes the low 32 bits of each value, big-endian.
     */
    private static byte[] ints(long... values) {
        ByteBuffer b = ByteBuffer.allocate(4 * values.length);
        for (long v : values) {
            b.putInt((int) v);
        }
        return b.array();
    }
}
