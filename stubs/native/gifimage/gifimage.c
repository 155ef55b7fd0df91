/*
 * Stand-in for Fresco 0.9.0's native "gifimage" library on the host JVM: the native methods of
 * com.facebook.imagepipeline.gif.GifImage and GifFrame that the image pipeline calls
 * (AnimatedImageFactory.decodeGif, the animated drawable's backend and compositor). A GIF87a/89a
 * decoder written from the format: the whole file is decoded when the image is made (LZW,
 * interlaced rows, global and local colour tables, the graphic control extension's delay,
 * disposal and transparent index, the NETSCAPE loop count), each frame kept as ARGB pixels of its
 * own rectangle. A GifImage and each GifFrame handed out hold a reference to that data.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

typedef struct {
    int x, y, w, h, delay_ms, disposal;
    uint32_t *argb;
} Frame;

typedef struct {
    int refs, width, height, loops, count, bytes;
    Frame *frames;
} Gif;

typedef struct {
    Gif *gif;
    int index;
} FrameRef;

static jclass imageClass, frameClass;
static jmethodID newImage, newFrame, setPixels;
static jfieldID imageContext, frameContext;

static void release(Gif *g) {
    if (__atomic_sub_fetch(&g->refs, 1, __ATOMIC_ACQ_REL) == 0) {
        for (int i = 0; i < g->count; i++) {
            free(g->frames[i].argb);
        }
        free(g->frames);
        free(g);
    }
}

/* Reads through the input, any read past its end giving 0 and marking it short. */
typedef struct {
    const uint8_t *p;
    size_t len, pos;
    int bad;
} In;

static int byte1(In *in) {
    if (in->pos >= in->len) {
        in->bad = 1;
        return 0;
    }
    return in->p[in->pos++];
}

static int word(In *in) {
    int lo = byte1(in);
    return lo | byte1(in) << 8;
}

/* The data sub-blocks from here to their 0 terminator, joined (into *out when out is not NULL). */
static size_t subBlocks(In *in, uint8_t **out) {
    size_t n = 0;
    for (int size = byte1(in); size > 0 && !in->bad; size = byte1(in)) {
        if (out != NULL) {
            *out = realloc(*out, n + size);
            for (int i = 0; i < size; i++) {
                (*out)[n + i] = (uint8_t) byte1(in);
            }
        } else {
            in->pos += size;
        }
        n += size;
    }
    return n;
}

/* LZW-decodes codes of minSize+1 bits up (at most 12) into npix colour indexes. */
static void lzw(const uint8_t *data, size_t len, int minSize, uint8_t *out, size_t npix) {
    uint16_t prefix[4096], length[4096];
    uint8_t suffix[4096], first[4096];
    int clear = 1 << minSize, size = minSize + 1, next = clear + 2, prev = -1;
    size_t bitPos = 0, pos = 0;
    for (int i = 0; i < clear; i++) {
        suffix[i] = first[i] = (uint8_t) i;
        length[i] = 1;
    }
    while (pos < npix && bitPos + size <= len * 8) {
        int code = 0;
        for (int b = 0; b < size; b++, bitPos++) {
            code |= (data[bitPos >> 3] >> (bitPos & 7) & 1) << b;
        }
        if (code == clear) {
            size = minSize + 1;
            next = clear + 2;
            prev = -1;
            continue;
        }
        if (code == clear + 1 || code > next || (prev < 0 && code >= clear)) {
            break;
        }
        if (prev >= 0 && next < 4096) {
            prefix[next] = (uint16_t) prev;
            suffix[next] = first[code == next ? prev : code];
            first[next] = first[prev];
            length[next] = length[prev] + 1;
            if (++next == 1 << size && size < 12) {
                size++;
            }
        }
        size_t end = pos + length[code];
        for (int c = code; ; c = prefix[c]) {
            end--;
            if (end < npix) {
                out[end] = suffix[c];
            }
            if (end == pos) {
                break;
            }
        }
        pos += length[code];
        prev = code;
    }
}

/* The row an interlaced image's n-th stored row belongs on. */
static int interlacedRow(int n, int h) {
    static const int start[] = {0, 4, 2, 1}, step[] = {8, 8, 4, 2};
    for (int pass = 0; pass < 4; pass++) {
        int rows = (h - start[pass] + step[pass] - 1) / step[pass];
        if (n < rows) {
            return start[pass] + n * step[pass];
        }
        n -= rows;
    }
    return 0;
}

static void readTable(In *in, uint32_t *table, int entries) {
    for (int i = 0; i < entries; i++) {
        int r = byte1(in), g = byte1(in), b = byte1(in);
        table[i] = 0xff000000u | r << 16 | g << 8 | b;
    }
}

static Gif *decode(const uint8_t *p, size_t len) {
    In in = {p, len, 0, 0};
    if (len < 13 || memcmp(p, "GIF8", 4) != 0) {
        return NULL;
    }
    in.pos = 6;
    Gif *g = calloc(1, sizeof(Gif));
    g->refs = 1;
    g->width = word(&in);
    g->height = word(&in);
    g->loops = 1;
    int packed = byte1(&in);
    in.pos += 2;
    uint32_t global[256], local[256];
    int globalSize = packed & 0x80 ? 2 << (packed & 7) : 0;
    readTable(&in, global, globalSize);
    int delay = 0, disposal = 0, transparent = -1;
    while (!in.bad) {
        int block = byte1(&in);
        if (block == 0x21) {
            int label = byte1(&in);
            uint8_t *ext = NULL;
            size_t n = subBlocks(&in, &ext);
            if (label == 0xf9 && n >= 4) {
                disposal = ext[0] >> 2 & 7;
                delay = (ext[1] | ext[2] << 8) * 10;
                transparent = ext[0] & 1 ? ext[3] : -1;
            } else if (label == 0xff && n >= 14 && memcmp(ext, "NETSCAPE2.0", 11) == 0 && ext[11] == 1) {
                // Times to play it again after the first; 0 is for ever, which the caller takes as <= 0.
                int again = ext[12] | ext[13] << 8;
                g->loops = again == 0 ? 0 : again + 1;
            }
            free(ext);
        } else if (block == 0x2c) {
            Frame f = {0, 0, 0, 0, delay, disposal, NULL};
            f.x = word(&in);
            f.y = word(&in);
            f.w = word(&in);
            f.h = word(&in);
            int fp = byte1(&in), localSize = fp & 0x80 ? 2 << (fp & 7) : 0;
            readTable(&in, local, localSize);
            uint32_t *table = localSize ? local : global;
            int entries = localSize ? localSize : globalSize, minSize = byte1(&in);
            uint8_t *data = NULL;
            size_t n = subBlocks(&in, &data);
            if (in.bad || minSize < 1 || minSize > 11 || f.w <= 0 || f.h <= 0) {
                free(data);
                break;
            }
            uint8_t *indexes = calloc((size_t) f.w * f.h, 1);
            lzw(data, n, minSize, indexes, (size_t) f.w * f.h);
            free(data);
            // Kept within the picture, as the caller draws each frame into a bitmap of its size.
            int w = f.x + f.w > g->width ? g->width - f.x : f.w, h = f.y + f.h > g->height ? g->height - f.y : f.h;
            w = w < 0 ? 0 : w;
            h = h < 0 ? 0 : h;
            uint32_t *argb = calloc((size_t) (w ? w : 1) * (h ? h : 1), 4);
            for (int row = 0; row < f.h; row++) {
                int y = fp & 0x40 ? interlacedRow(row, f.h) : row;
                for (int x = 0; y < h && x < w; x++) {
                    int i = indexes[(size_t) row * f.w + x];
                    argb[(size_t) y * w + x] = i == transparent || i >= entries ? 0 : table[i];
                }
            }
            free(indexes);
            f.w = w;
            f.h = h;
            f.argb = argb;
            g->frames = realloc(g->frames, sizeof(Frame) * (g->count + 1));
            g->frames[g->count++] = f;
            g->bytes += w * h * 4;
            delay = disposal = 0;
            transparent = -1;
        } else {
            break;
        }
    }
    if (g->count == 0) {
        release(g);
        return NULL;
    }
    return g;
}

static Gif *gifOf(JNIEnv *env, jobject image) {
    return (Gif *) (intptr_t) (*env)->GetLongField(env, image, imageContext);
}

static FrameRef *frameOf(JNIEnv *env, jobject frame) {
    return (FrameRef *) (intptr_t) (*env)->GetLongField(env, frame, frameContext);
}

static Frame *frameData(JNIEnv *env, jobject frame) {
    FrameRef *f = frameOf(env, frame);
    return &f->gif->frames[f->index];
}

static jobject JNICALL nativeCreateFromNativeMemory(JNIEnv *env, jclass cls, jlong address, jint size) {
    Gif *g = decode((const uint8_t *) (intptr_t) address, size > 0 ? (size_t) size : 0);
    if (g == NULL) {
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/IllegalArgumentException"), "not a GIF");
        return NULL;
    }
    return (*env)->NewObject(env, imageClass, newImage, (jlong) (intptr_t) g);
}

static jint JNICALL imageWidth(JNIEnv *env, jobject thiz) {
    return gifOf(env, thiz)->width;
}

static jint JNICALL imageHeight(JNIEnv *env, jobject thiz) {
    return gifOf(env, thiz)->height;
}

static jint JNICALL frameCount(JNIEnv *env, jobject thiz) {
    return gifOf(env, thiz)->count;
}

static jintArray JNICALL frameDurations(JNIEnv *env, jobject thiz) {
    Gif *g = gifOf(env, thiz);
    jintArray a = (*env)->NewIntArray(env, g->count);
    for (jint i = 0; a != NULL && i < g->count; i++) {
        (*env)->SetIntArrayRegion(env, a, i, 1, &g->frames[i].delay_ms);
    }
    return a;
}

static jint JNICALL loopCount(JNIEnv *env, jobject thiz) {
    return gifOf(env, thiz)->loops;
}

static jobject JNICALL getFrame(JNIEnv *env, jobject thiz, jint index) {
    Gif *g = gifOf(env, thiz);
    if (index < 0 || index >= g->count) {
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/IndexOutOfBoundsException"), "frame");
        return NULL;
    }
    FrameRef *f = malloc(sizeof(FrameRef));
    f->gif = g;
    f->index = index;
    __atomic_add_fetch(&g->refs, 1, __ATOMIC_ACQ_REL);
    return (*env)->NewObject(env, frameClass, newFrame, (jlong) (intptr_t) f);
}

static jint JNICALL sizeInBytes(JNIEnv *env, jobject thiz) {
    Gif *g = gifOf(env, thiz);
    return (jint) sizeof(Gif) + g->count * (jint) sizeof(Frame) + g->bytes;
}

static void JNICALL imageFinalize(JNIEnv *env, jobject thiz) {
    Gif *g = gifOf(env, thiz);
    if (g != NULL) {
        (*env)->SetLongField(env, thiz, imageContext, 0);
        release(g);
    }
}

static void JNICALL renderFrame(JNIEnv *env, jobject thiz, jint w, jint h, jobject bitmap) {
    Frame *f = frameData(env, thiz);
    w = w < f->w ? w : f->w;
    h = h < f->h ? h : f->h;
    if (w <= 0 || h <= 0) {
        return;
    }
    jintArray pixels = (*env)->NewIntArray(env, f->w * h);
    if (pixels == NULL) {
        return;
    }
    (*env)->SetIntArrayRegion(env, pixels, 0, f->w * h, (const jint *) f->argb);
    (*env)->CallVoidMethod(env, bitmap, setPixels, pixels, 0, f->w, 0, 0, w, h);
    (*env)->DeleteLocalRef(env, pixels);
}

static jint JNICALL frameWidth(JNIEnv *env, jobject thiz) {
    return frameData(env, thiz)->w;
}

static jint JNICALL frameHeight(JNIEnv *env, jobject thiz) {
    return frameData(env, thiz)->h;
}

static jint JNICALL frameX(JNIEnv *env, jobject thiz) {
    return frameData(env, thiz)->x;
}

static jint JNICALL frameY(JNIEnv *env, jobject thiz) {
    return frameData(env, thiz)->y;
}

static jint JNICALL disposalMode(JNIEnv *env, jobject thiz) {
    return frameData(env, thiz)->disposal;
}

/* Disposing and finalizing both let go of the frame; whichever comes second finds nothing. */
static void JNICALL frameDispose(JNIEnv *env, jobject thiz) {
    FrameRef *f = frameOf(env, thiz);
    if (f != NULL) {
        (*env)->SetLongField(env, thiz, frameContext, 0);
        release(f->gif);
        free(f);
    }
}

static const JNINativeMethod imageMethods[] = {
    {"nativeCreateFromNativeMemory", "(JI)Lcom/facebook/imagepipeline/gif/GifImage;",
        (void *) nativeCreateFromNativeMemory},
    {"nativeGetWidth", "()I", (void *) imageWidth},
    {"nativeGetHeight", "()I", (void *) imageHeight},
    {"nativeGetFrameCount", "()I", (void *) frameCount},
    {"nativeGetFrameDurations", "()[I", (void *) frameDurations},
    {"nativeGetLoopCount", "()I", (void *) loopCount},
    {"nativeGetFrame", "(I)Lcom/facebook/imagepipeline/gif/GifFrame;", (void *) getFrame},
    {"nativeGetSizeInBytes", "()I", (void *) sizeInBytes},
    {"nativeFinalize", "()V", (void *) imageFinalize},
};

static const JNINativeMethod frameMethods[] = {
    {"nativeRenderFrame", "(IILandroid/graphics/Bitmap;)V", (void *) renderFrame},
    {"nativeGetWidth", "()I", (void *) frameWidth},
    {"nativeGetHeight", "()I", (void *) frameHeight},
    {"nativeGetXOffset", "()I", (void *) frameX},
    {"nativeGetYOffset", "()I", (void *) frameY},
    {"nativeGetDisposalMode", "()I", (void *) disposalMode},
    {"nativeDispose", "()V", (void *) frameDispose},
    {"nativeFinalize", "()V", (void *) frameDispose},
};

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    JNIEnv *env;
    if ((*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6) != JNI_OK) {
        return -1;
    }
    jclass image = (*env)->FindClass(env, "com/facebook/imagepipeline/gif/GifImage");
    jclass frame = image == NULL ? NULL : (*env)->FindClass(env, "com/facebook/imagepipeline/gif/GifFrame");
    jclass bitmap = frame == NULL ? NULL : (*env)->FindClass(env, "android/graphics/Bitmap");
    if (bitmap == NULL
        || (*env)->RegisterNatives(env, image, imageMethods, sizeof(imageMethods) / sizeof(imageMethods[0])) != 0
        || (*env)->RegisterNatives(env, frame, frameMethods, sizeof(frameMethods) / sizeof(frameMethods[0])) != 0) {
        return -1;
    }
    imageClass = (*env)->NewGlobalRef(env, image);
    frameClass = (*env)->NewGlobalRef(env, frame);
    newImage = (*env)->GetMethodID(env, image, "<init>", "(J)V");
    newFrame = (*env)->GetMethodID(env, frame, "<init>", "(J)V");
    imageContext = (*env)->GetFieldID(env, image, "mNativeContext", "J");
    frameContext = (*env)->GetFieldID(env, frame, "mNativeContext", "J");
    setPixels = (*env)->GetMethodID(env, bitmap, "setPixels", "([IIIIIII)V");
    return JNI_VERSION_1_6;
}
