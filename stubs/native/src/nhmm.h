/*
 * Stand-in for the native media engine (libnhmm_*.so) that the video maker loads; built for the
 * host JVM that runs the app under Robolectric. It has no camera, microphone, codec or GPU: it
 * keeps raw frames and raw PCM in files and reads them back, and keeps playback time by the
 * clock. This header is shared by its parts: handles, raw frame layouts and colour conversion.
 */
#ifndef NHMM_H
#define NHMM_H

#include <jni.h>
#include <stdint.h>

/* android.graphics.ImageFormat values the Java side passes */
#define NHMM_FMT_NV21 17
#define NHMM_FMT_YV12 0x32315659

#define NHMM_MAX_HANDLES 64

#define NHMM_HIDDEN __attribute__((visibility("hidden")))

extern NHMM_HIDDEN JavaVM *nhmm_vm;

/*
 * A handle is a slot number plus one, so 0 stays "not open". The caller holds the lock that
 * guards its own slot array.
 */
NHMM_HIDDEN jlong nhmm_put(void **slots, void *obj);
NHMM_HIDDEN void *nhmm_get(void **slots, jlong handle);
NHMM_HIDDEN void *nhmm_take(void **slots, jlong handle);

/* Bytes of one unpadded 4:2:0 frame, or -1 for a format the stand-in does not know. */
NHMM_HIDDEN int nhmm_frame_size(int fmt, int width, int height);

/*
 * Copies a frame from one format to the other, turned clockwise by rotation degrees. Quarter
 * turns are done only for square frames, since every reader takes frames at the recorded width
 * and height.
 */
NHMM_HIDDEN void nhmm_convert(int src_fmt, const uint8_t *src, int dst_fmt, uint8_t *dst,
        int width, int height, int rotation);

/*
 * ARGB pixels of the region (sx, sy, sw, sh) of a frame, scaled to dw x dh into dst, whose rows
 * are dst_stride ints apart.
 */
NHMM_HIDDEN void nhmm_to_argb(int fmt, const uint8_t *src, int width, int height,
        int sx, int sy, int sw, int sh, jint *dst, int dw, int dh, int dst_stride);

/* Milliseconds of a monotonic clock. */
NHMM_HIDDEN int64_t nhmm_now_ms(void);

#endif
