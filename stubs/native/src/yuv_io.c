/*
 * Stand-in for the native media engine (libnhmm_*.so) that the video maker loads: the natives of
 * YuvWriter and YuvReader. The writer appends camera frames to a raw file, converted to the
 * file's format and turned upright; the reader takes frames back out of such a file by index as
 * ARGB pixels. It decodes no compressed video: whatever the decode model, a file is read as raw
 * frames of the given size and format.
 */
#define _FILE_OFFSET_BITS 64
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>

#include "nhmm.h"

/* YuvReader.CROP_FRAME: the frame is cut to the target's aspect ratio instead of squeezed */
#define CROP_FRAME 1

typedef struct {
    FILE *file;
    int width, height, fmt, frame_size;
    uint8_t *frame;
} reader;

typedef struct {
    FILE *file;
    int width, height, in_fmt, out_fmt, in_size;
    uint8_t *out;
} writer;

static pthread_mutex_t reader_lock = PTHREAD_MUTEX_INITIALIZER;
static void *readers[NHMM_MAX_HANDLES];
static pthread_mutex_t writer_lock = PTHREAD_MUTEX_INITIALIZER;
static void *writers[NHMM_MAX_HANDLES];

/* Reads frame index into the reader's buffer; -1 when the file holds no such whole frame. */
static int read_frame(reader *r, int index)
{
    struct stat st;
    if (index < 0 || fstat(fileno(r->file), &st) != 0)
        return -1;
    off_t offset = (off_t) index * r->frame_size;
    if (offset + r->frame_size > st.st_size)
        return -1;
    if (fseeko(r->file, offset, SEEK_SET) != 0
            || fread(r->frame, 1, r->frame_size, r->file) != (size_t) r->frame_size)
        return -1;
    return 0;
}

/* The part of the frame that fills a dw x dh target: all of it, or with crop a centred cut. */
static void source_region(reader *r, int dw, int dh, int model, int *sx, int *sy, int *sw, int *sh)
{
    *sx = 0;
    *sy = 0;
    *sw = r->width;
    *sh = r->height;
    if (model != CROP_FRAME)
        return;
    if ((int64_t) r->width * dh > (int64_t) r->height * dw) {
        *sw = (int) ((int64_t) r->height * dw / dh);
        *sx = (r->width - *sw) / 2;
    } else {
        *sh = (int) ((int64_t) r->width * dh / dw);
        *sy = (r->height - *sh) / 2;
    }
}

JNIEXPORT jlong JNICALL Java_com_ss_android_essay_media_io_YuvReader__1open(JNIEnv *env,
        jobject thiz, jstring path, jint width, jint height, jint pix_fmt, jint model)
{
    (void) thiz;
    (void) model;
    int size = nhmm_frame_size(pix_fmt, width, height);
    if (path == NULL || size < 0)
        return 0;
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    FILE *file = fopen(p, "rb");
    (*env)->ReleaseStringUTFChars(env, path, p);
    if (file == NULL)
        return 0;
    reader *r = calloc(1, sizeof(reader));
    r->file = file;
    r->width = width;
    r->height = height;
    r->fmt = pix_fmt;
    r->frame_size = size;
    r->frame = malloc(size);
    pthread_mutex_lock(&reader_lock);
    jlong handle = nhmm_put(readers, r);
    pthread_mutex_unlock(&reader_lock);
    if (handle == 0) {
        fclose(file);
        free(r->frame);
        free(r);
    }
    return handle;
}

/* Draws frame frameIndex into the bitmap, scaled to its size. 0, or -1 without such a frame. */
JNIEXPORT jint JNICALL Java_com_ss_android_essay_media_io_YuvReader__1readFrame__JILandroid_graphics_Bitmap_2I(
        JNIEnv *env, jobject thiz, jlong handle, jint frameIndex, jobject bmp, jint model)
{
    (void) thiz;
    if (bmp == NULL)
        return -1;
    jclass cls = (*env)->GetObjectClass(env, bmp);
    jmethodID get_width = (*env)->GetMethodID(env, cls, "getWidth", "()I");
    jmethodID get_height = (*env)->GetMethodID(env, cls, "getHeight", "()I");
    jmethodID set_pixels = (*env)->GetMethodID(env, cls, "setPixels", "([IIIIIII)V");
    if (get_width == NULL || get_height == NULL || set_pixels == NULL)
        return -1;
    int bw = (*env)->CallIntMethod(env, bmp, get_width);
    if ((*env)->ExceptionCheck(env))
        return -1;
    int bh = (*env)->CallIntMethod(env, bmp, get_height);
    if ((*env)->ExceptionCheck(env) || bw <= 0 || bh <= 0)
        return -1;

    jint *pixels = malloc(sizeof(jint) * bw * bh);
    int res = -1;
    pthread_mutex_lock(&reader_lock);
    reader *r = nhmm_get(readers, handle);
    if (r != NULL && read_frame(r, frameIndex) == 0) {
        int sx, sy, sw, sh;
        source_region(r, bw, bh, model, &sx, &sy, &sw, &sh);
        nhmm_to_argb(r->fmt, r->frame, r->width, r->height, sx, sy, sw, sh, pixels, bw, bh, bw);
        res = 0;
    }
    pthread_mutex_unlock(&reader_lock);
    if (res == 0) {
        jintArray array = (*env)->NewIntArray(env, bw * bh);
        if (array == NULL) {
            res = -1;
        } else {
            (*env)->SetIntArrayRegion(env, array, 0, bw * bh, pixels);
            (*env)->CallVoidMethod(env, bmp, set_pixels, array, 0, bw, 0, 0, bw, bh);
            (*env)->DeleteLocalRef(env, array);
            if ((*env)->ExceptionCheck(env))
                res = -1;
        }
    }
    free(pixels);
    return res;
}

/*
 * Puts frame frameIndex into rgba with its top-left at (x, y), rows stride ints apart, clipped
 * to the array. With crop only the centred square of the frame is taken.
 */
JNIEXPORT jint JNICALL Java_com_ss_android_essay_media_io_YuvReader__1readFrame__JII_3IIII(
        JNIEnv *env, jobject thiz, jlong handle, jint frameIndex, jint stride, jintArray rgba,
        jint x, jint y, jint model)
{
    (void) thiz;
    if (rgba == NULL || x < 0 || y < 0 || stride <= x)
        return -1;
    int len = (*env)->GetArrayLength(env, rgba);
    int res = -1;
    pthread_mutex_lock(&reader_lock);
    reader *r = nhmm_get(readers, handle);
    if (r != NULL && read_frame(r, frameIndex) == 0) {
        int side = r->width < r->height ? r->width : r->height;
        int dw = model == CROP_FRAME ? side : r->width;
        int dh = model == CROP_FRAME ? side : r->height;
        int sx, sy, sw, sh;
        source_region(r, dw, dh, model, &sx, &sy, &sw, &sh);
        int cols = stride - x < dw ? stride - x : dw;
        jint *frame = malloc(sizeof(jint) * dw * dh);
        nhmm_to_argb(r->fmt, r->frame, r->width, r->height, sx, sy, sw, sh, frame, dw, dh, dw);
        for (int row = 0; row < dh; row++) {
            int64_t start = (int64_t) (y + row) * stride + x;
            if (start >= len)
                break;
            int n = start + cols > len ? (int) (len - start) : cols;
            (*env)->SetIntArrayRegion(env, rgba, (jsize) start, n, frame + row * dw);
        }
        free(frame);
        res = 0;
    }
    pthread_mutex_unlock(&reader_lock);
    return res;
}

JNIEXPORT void JNICALL Java_com_ss_android_essay_media_io_YuvReader__1close(JNIEnv *env,
        jobject thiz, jlong handle)
{
    (void) env;
    (void) thiz;
    pthread_mutex_lock(&reader_lock);
    reader *r = nhmm_take(readers, handle);
    pthread_mutex_unlock(&reader_lock);
    if (r != NULL) {
        fclose(r->file);
        free(r->frame);
        free(r);
    }
}

/*
 * Opens the raw file that frames of width x height in format input are written to, stored in
 * format fmt; rec 1 appends to the takes already in it, 0 starts it anew. Turning is per frame.
 */
JNIEXPORT jlong JNICALL Java_com_ss_android_essay_media_io_YuvWriter__1open(JNIEnv *env,
        jobject thiz, jstring path, jint input, jint width, jint height, jint rotate, jint fmt,
        jint rec)
{
    (void) thiz;
    (void) rotate;
    int in_size = nhmm_frame_size(input, width, height);
    int out_size = nhmm_frame_size(fmt, width, height);
    if (path == NULL || in_size < 0 || out_size < 0)
        return 0;
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    FILE *file = fopen(p, rec ? "ab" : "wb");
    (*env)->ReleaseStringUTFChars(env, path, p);
    if (file == NULL)
        return 0;
    writer *w = calloc(1, sizeof(writer));
    w->file = file;
    w->width = width;
    w->height = height;
    w->in_fmt = input;
    w->out_fmt = fmt;
    w->in_size = in_size;
    w->out = malloc(out_size);
    pthread_mutex_lock(&writer_lock);
    jlong handle = nhmm_put(writers, w);
    pthread_mutex_unlock(&writer_lock);
    if (handle == 0) {
        fclose(file);
        free(w->out);
        free(w);
    }
    return handle;
}

/*
 * Appends one frame: the first size bytes of data hold it, turned clockwise by rotation degrees
 * on the way. YuvWriter passes the frame's size and rotation in these two places. 0, or -1 when
 * data is shorter than a frame or the file cannot be written.
 */
JNIEXPORT jint JNICALL Java_com_ss_android_essay_media_io_YuvWriter__1write(JNIEnv *env,
        jobject thiz, jlong handle, jbyteArray data, jint size, jint rotation)
{
    (void) thiz;
    if (data == NULL)
        return -1;
    int len = (*env)->GetArrayLength(env, data);
    if (size > len)
        size = len;
    int res = -1;
    pthread_mutex_lock(&writer_lock);
    writer *w = nhmm_get(writers, handle);
    if (w != NULL && size >= w->in_size) {
        jbyte *in = (*env)->GetPrimitiveArrayCritical(env, data, NULL);
        if (in != NULL) {
            nhmm_convert(w->in_fmt, (const uint8_t *) in, w->out_fmt, w->out, w->width, w->height,
                    rotation);
            (*env)->ReleasePrimitiveArrayCritical(env, data, in, JNI_ABORT);
            int out_size = nhmm_frame_size(w->out_fmt, w->width, w->height);
            if (fwrite(w->out, 1, out_size, w->file) == (size_t) out_size && fflush(w->file) == 0)
                res = 0;
        }
    }
    pthread_mutex_unlock(&writer_lock);
    return res;
}

JNIEXPORT void JNICALL Java_com_ss_android_essay_media_io_YuvWriter__1close(JNIEnv *env,
        jobject thiz, jlong handle)
{
    (void) env;
    (void) thiz;
    pthread_mutex_lock(&writer_lock);
    writer *w = nhmm_take(writers, handle);
    pthread_mutex_unlock(&writer_lock);
    if (w != NULL) {
        fclose(w->file);
        free(w->out);
        free(w);
    }
}
