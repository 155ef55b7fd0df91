/*
 * Stand-in for the native media engine (libnhmm_*.so) that the video maker loads: the shared
 * part. Keeps the JavaVM for the player's event thread, the handle slots, and the raw 4:2:0
 * frame layouts (NV21 as the camera gives it, YV12 as frames are stored) with their conversions.
 */
#include <time.h>

#include "nhmm.h"

JavaVM *nhmm_vm;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    (void) reserved;
    nhmm_vm = vm;
    return JNI_VERSION_1_6;
}

jlong nhmm_put(void **slots, void *obj)
{
    for (int i = 0; i < NHMM_MAX_HANDLES; i++) {
        if (slots[i] == NULL) {
            slots[i] = obj;
            return i + 1;
        }
    }
    return 0;
}

void *nhmm_get(void **slots, jlong handle)
{
    if (handle <= 0 || handle > NHMM_MAX_HANDLES)
        return NULL;
    return slots[handle - 1];
}

void *nhmm_take(void **slots, jlong handle)
{
    void *obj = nhmm_get(slots, handle);
    if (obj != NULL)
        slots[handle - 1] = NULL;
    return obj;
}

int64_t nhmm_now_ms(void)
{
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return (int64_t) ts.tv_sec * 1000 + ts.tv_nsec / 1000000;
}

int nhmm_frame_size(int fmt, int width, int height)
{
    if (width <= 0 || height <= 0)
        return -1;
    if (fmt != NHMM_FMT_NV21 && fmt != NHMM_FMT_YV12)
        return -1;
    /* NV21: VU pairs in one plane; YV12: a V plane then a U plane. Same size either way. */
    return width * height + 2 * ((width + 1) / 2) * ((height + 1) / 2);
}

/* Where the samples of a frame lie: chroma sample (cx, cy) is at u/v + cy * cstride + cx * cstep. */
typedef struct {
    uint8_t *y, *u, *v;
    int ystride, cstride, cstep;
} planes;

static void frame_planes(int fmt, const uint8_t *buf, int width, int height, planes *p)
{
    int cw = (width + 1) / 2, ch = (height + 1) / 2;
    p->y = (uint8_t *) buf;
    p->ystride = width;
    p->v = (uint8_t *) buf + width * height;
    if (fmt == NHMM_FMT_NV21) {
        p->u = p->v + 1;
        p->cstride = cw * 2;
        p->cstep = 2;
    } else {
        p->u = p->v + cw * ch;
        p->cstride = cw;
        p->cstep = 1;
    }
}

/* The source pixel that lands on (x, y) after turning the frame clockwise by rotation. */
static void source_of(int rotation, int width, int height, int x, int y, int *sx, int *sy)
{
    switch (rotation) {
    case 90:
        *sx = y;
        *sy = height - 1 - x;
        break;
    case 180:
        *sx = width - 1 - x;
        *sy = height - 1 - y;
        break;
    case 270:
        *sx = width - 1 - y;
        *sy = x;
        break;
    default:
        *sx = x;
        *sy = y;
    }
}

void nhmm_convert(int src_fmt, const uint8_t *src, int dst_fmt, uint8_t *dst,
        int width, int height, int rotation)
{
    planes s, d;
    int sx, sy;
    int cw = (width + 1) / 2, ch = (height + 1) / 2;

    rotation = ((rotation % 360) + 360) % 360;
    if (rotation % 90 != 0 || ((rotation == 90 || rotation == 270) && width != height))
        rotation = 0;
    frame_planes(src_fmt, src, width, height, &s);
    frame_planes(dst_fmt, dst, width, height, &d);
    for (int y = 0; y < height; y++) {
        for (int x = 0; x < width; x++) {
            source_of(rotation, width, height, x, y, &sx, &sy);
            d.y[y * d.ystride + x] = s.y[sy * s.ystride + sx];
        }
    }
    for (int cy = 0; cy < ch; cy++) {
        for (int cx = 0; cx < cw; cx++) {
            int sxx = 2 * cx < width ? 2 * cx : width - 1;
            int syy = 2 * cy < height ? 2 * cy : height - 1;
            source_of(rotation, width, height, sxx, syy, &sx, &sy);
            int so = (sy / 2) * s.cstride + (sx / 2) * s.cstep;
            int dof = cy * d.cstride + cx * d.cstep;
            d.u[dof] = s.u[so];
            d.v[dof] = s.v[so];
        }
    }
}

static inline int clamp255(int v)
{
    return v < 0 ? 0 : (v > 255 ? 255 : v);
}

void nhmm_to_argb(int fmt, const uint8_t *src, int width, int height,
        int sx, int sy, int sw, int sh, jint *dst, int dw, int dh, int dst_stride)
{
    planes s;
    frame_planes(fmt, src, width, height, &s);
    for (int y = 0; y < dh; y++) {
        int py = sy + (int) ((int64_t) y * sh / dh);
        jint *row = dst + (int64_t) y * dst_stride;
        for (int x = 0; x < dw; x++) {
            int px = sx + (int) ((int64_t) x * sw / dw);
            int co = (py / 2) * s.cstride + (px / 2) * s.cstep;
            /* BT.601, video range */
            int c = 298 * (s.y[py * s.ystride + px] - 16);
            int du = s.u[co] - 128;
            int dv = s.v[co] - 128;
            int r = clamp255((c + 409 * dv + 128) >> 8);
            int g = clamp255((c - 100 * du - 208 * dv + 128) >> 8);
            int b = clamp255((c + 516 * du + 128) >> 8);
            row[x] = (jint) (0xff000000u | (uint32_t) r << 16 | (uint32_t) g << 8 | (uint32_t) b);
        }
    }
}
