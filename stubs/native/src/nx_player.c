/*
 * Stand-in for the native media engine (libnhmm_*.so) that the video maker loads: the natives of
 * NXPlayer. It plays the raw frames of a media file by the clock: the position runs from 0 to
 * the end position (or the file's duration), skipping the frames marked deleted, and at the end
 * a thread of its own calls NXPlayer.playerEvent(3, endPosition), as the engine does. Drawing
 * puts the current frame, with the muxer's stickers on it, into a pixel buffer in place of a GL
 * texture; no sound is played, so the dub track and the volumes are only kept. It decodes no
 * compressed media: in the range model it copies the range's raw frames from the media file into
 * the raw video file, and writes the range's length of silence into the raw audio file.
 */
#define _FILE_OFFSET_BITS 64
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <time.h>
#include <unistd.h>

#include "nhmm.h"

enum { PLAY_STOPPED = 0, PLAY_PAUSED = 1, PLAY_PLAYING = 2, PLAY_ENDED = 3 };

/* MediaFile.DECODE_RANGE_MODEL */
#define DECODE_RANGE_MODEL 2
/* EditFile.FRAME_IS_DELETED, the state in the first int of each three */
#define FRAME_IS_DELETED 1
/* frames a second when the file tells neither rate nor duration */
#define DEFAULT_RATE 12.0

typedef struct {
    jobject self;
    jmethodID on_event;
    int closed;
    pthread_t thread;
    int thread_on;
    pthread_cond_t wake;

    FILE *video;
    int width, height, fmt, frame_size;
    int64_t frames;
    double rate;
    uint8_t *frame;

    int duration, end_pos, cover_time;
    char *dub_path;
    float volume[2];
    int *frames_info;
    int frames_info_count;

    int status;
    int64_t pos_ms;         /* position when the clock last stopped or was set */
    int64_t started_at;     /* clock time the position last started running */

    jint *texture;
    int tex_w, tex_h;
    jobject muxer;
    jobject canvas;         /* Bitmap the muxer draws stickers into */
    jintArray pixels;
} player;

static pthread_mutex_t player_lock = PTHREAD_MUTEX_INITIALIZER;
static void *players[NHMM_MAX_HANDLES];

/* A Java exception from a getter is reported and dropped; the value is then 0 or NULL. */
static int failed(JNIEnv *env)
{
    if (!(*env)->ExceptionCheck(env))
        return 0;
    (*env)->ExceptionDescribe(env);
    (*env)->ExceptionClear(env);
    return 1;
}

/* The method of o's class, or NULL (reported) when it has none such. */
static jmethodID method(JNIEnv *env, jobject o, const char *name, const char *sig)
{
    jmethodID id = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, o), name, sig);
    failed(env);
    return id;
}

static jobject call_obj(JNIEnv *env, jobject o, const char *name, const char *sig)
{
    jmethodID id = o != NULL ? method(env, o, name, sig) : NULL;
    if (id == NULL)
        return NULL;
    jobject res = (*env)->CallObjectMethod(env, o, id);
    return failed(env) ? NULL : res;
}

static jint call_int(JNIEnv *env, jobject o, const char *name)
{
    jmethodID id = method(env, o, name, "()I");
    if (id == NULL)
        return 0;
    jint res = (*env)->CallIntMethod(env, o, id);
    return failed(env) ? 0 : res;
}

/* o.getPath() as a malloc'd string, or NULL */
static char *call_path(JNIEnv *env, jobject o)
{
    jstring s = call_obj(env, o, "getPath", "()Ljava/lang/String;");
    if (s == NULL)
        return NULL;
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    char *copy = strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return copy;
}

static int play_limit(player *p)
{
    return p->end_pos > 0 ? p->end_pos : p->duration;
}

static int64_t position(player *p)
{
    int64_t pos = p->pos_ms;
    if (p->status == PLAY_PLAYING)
        pos += nhmm_now_ms() - p->started_at;
    return pos < play_limit(p) ? pos : play_limit(p);
}

/* The raw frame shown at pos ms: the kept frames in order, those marked deleted skipped. */
static int64_t frame_at(player *p, int64_t pos)
{
    int64_t f = (int64_t) (pos * p->rate / 1000);
    for (int i = 0; i < p->frames_info_count; i++) {
        int *info = p->frames_info + i * 3;
        if (info[0] == FRAME_IS_DELETED && info[1] <= f)
            f += info[2] - info[1] + 1;
    }
    return f < p->frames ? f : p->frames - 1;
}

static void free_player(JNIEnv *env, player *p)
{
    if (p->video != NULL)
        fclose(p->video);
    free(p->frame);
    free(p->dub_path);
    free(p->frames_info);
    free(p->texture);
    (*env)->DeleteGlobalRef(env, p->self);
    if (p->muxer != NULL)
        (*env)->DeleteGlobalRef(env, p->muxer);
    if (p->canvas != NULL)
        (*env)->DeleteGlobalRef(env, p->canvas);
    if (p->pixels != NULL)
        (*env)->DeleteGlobalRef(env, p->pixels);
    pthread_cond_destroy(&p->wake);
    free(p);
}

/* Runs while the player is open: waits for the end of play and reports it. Frees the player once closed. */
static void *play_loop(void *arg)
{
    player *p = arg;
    JNIEnv *env;
    JavaVMAttachArgs args = { JNI_VERSION_1_6, "NXPlayer", NULL };
    pthread_mutex_lock(&player_lock);
    if ((*nhmm_vm)->AttachCurrentThreadAsDaemon(nhmm_vm, (void **) &env, &args) != JNI_OK) {
        /* no events then; closing frees the player itself */
        p->thread_on = 0;
        pthread_mutex_unlock(&player_lock);
        return NULL;
    }
    while (!p->closed) {
        if (p->status != PLAY_PLAYING) {
            pthread_cond_wait(&p->wake, &player_lock);
            continue;
        }
        int64_t pos = position(p);
        int limit = play_limit(p);
        if (pos >= limit) {
            p->status = PLAY_ENDED;
            p->pos_ms = limit;
            pthread_mutex_unlock(&player_lock);
            (*env)->CallVoidMethod(env, p->self, p->on_event, PLAY_ENDED, limit);
            failed(env);
            pthread_mutex_lock(&player_lock);
            continue;
        }
        struct timespec until;
        clock_gettime(CLOCK_REALTIME, &until);
        int64_t ns = until.tv_nsec + (limit - pos) * 1000000L;
        until.tv_sec += ns / 1000000000L;
        until.tv_nsec = ns % 1000000000L;
        pthread_cond_timedwait(&p->wake, &player_lock, &until);
    }
    free_player(env, p);
    pthread_mutex_unlock(&player_lock);
    (*nhmm_vm)->DetachCurrentThread(nhmm_vm);
    return NULL;
}

/* Closes the player under player_lock: its thread frees it, or it is freed here. */
static void close_player(JNIEnv *env, jlong handle)
{
    player *p = nhmm_take(players, handle);
    if (p == NULL)
        return;
    p->closed = 1;
    if (p->thread_on)
        pthread_cond_signal(&p->wake);
    else
        free_player(env, p);
}

/*
 * Range model: frames of start..end ms of the media file, read as raw frames, go to the raw
 * video file, and as much silence to the raw audio file. -1 when the media file can't be read.
 */
static int copy_range(JNIEnv *env, jobject file, const char *video_path, int size, double rate)
{
    char *src_path = call_path(env, file);
    FILE *src = src_path != NULL ? fopen(src_path, "rb") : NULL;
    free(src_path);
    if (src == NULL)
        return -1;
    int start = call_int(env, file, "getStartTime");
    int end = call_int(env, file, "getEndTime");
    FILE *dst = fopen(video_path, "wb");
    if (dst == NULL) {
        fclose(src);
        return -1;
    }
    uint8_t *buf = malloc(size);
    int64_t last = (int64_t) (end * rate / 1000);
    for (int64_t i = (int64_t) (start * rate / 1000); i < last; i++) {
        if (fseeko(src, (off_t) i * size, SEEK_SET) != 0 || fread(buf, 1, size, src) != (size_t) size)
            break;
        fwrite(buf, 1, size, dst);
    }
    free(buf);
    fclose(dst);
    fclose(src);

    jobject af = call_obj(env, file, "getAudioFile", "()Lcom/ss/android/essay/media/io/AudioFile;");
    char *audio_path = af != NULL ? call_path(env, af) : NULL;
    FILE *audio = audio_path != NULL ? fopen(audio_path, "wb") : NULL;
    free(audio_path);
    if (audio != NULL) {
        static const char zeros[4096];
        int64_t bytes = (int64_t) (end - start) * call_int(env, af, "getSamplingHz") / 1000
                * call_int(env, af, "getChannel") * (call_int(env, af, "getBitsPerSampling") / 8);
        while (bytes > 0) {
            size_t n = bytes > (int64_t) sizeof(zeros) ? sizeof(zeros) : (size_t) bytes;
            fwrite(zeros, 1, n, audio);
            bytes -= n;
        }
        fclose(audio);
    }
    return 0;
}

/* Opens the media file for playing, closing the player first if one is open. */
JNIEXPORT jlong JNICALL Java_com_ss_android_essay_media_play_NXPlayer__1open(JNIEnv *env,
        jobject thiz, jlong old, jobject file)
{
    if (old != 0) {
        pthread_mutex_lock(&player_lock);
        close_player(env, old);
        pthread_mutex_unlock(&player_lock);
    }
    jobject vf = call_obj(env, file, "getVideoFile", "()Lcom/ss/android/essay/media/io/VideoFile;");
    if (vf == NULL)
        return 0;
    int width = call_int(env, vf, "getWidth");
    int height = call_int(env, vf, "getHeight");
    int fmt = call_int(env, vf, "getFmt");
    int size = nhmm_frame_size(fmt, width, height);
    char *video_path = call_path(env, vf);
    if (size < 0 || video_path == NULL) {
        free(video_path);
        return 0;
    }
    jmethodID get_rate = method(env, vf, "getRate", "()F");
    jmethodID get_frames = method(env, vf, "getFrames", "()J");
    jmethodID on_event = method(env, thiz, "playerEvent", "(II)V");
    if (get_rate == NULL || get_frames == NULL || on_event == NULL) {
        free(video_path);
        return 0;
    }
    double rate = (*env)->CallFloatMethod(env, vf, get_rate);
    if (failed(env))
        rate = 0;
    int64_t frames = (*env)->CallLongMethod(env, vf, get_frames);
    if (failed(env))
        frames = 0;
    int duration = call_int(env, file, "getDuration");
    if (rate <= 0)
        rate = frames > 0 && duration > 0 ? frames * 1000.0 / duration : DEFAULT_RATE;

    if (call_int(env, file, "getModel") == DECODE_RANGE_MODEL
            && copy_range(env, file, video_path, size, rate) < 0) {
        free(video_path);
        return 0;
    }
    FILE *video = fopen(video_path, "rb");
    free(video_path);
    struct stat st;
    if (video == NULL || fstat(fileno(video), &st) != 0 || st.st_size < size) {
        if (video != NULL)
            fclose(video);
        return 0;
    }

    player *p = calloc(1, sizeof(player));
    p->video = video;
    p->width = width;
    p->height = height;
    p->fmt = fmt;
    p->frame_size = size;
    p->frame = malloc(size);
    p->frames = st.st_size / size;
    p->rate = rate;
    p->duration = duration > 0 ? duration : (int) (p->frames * 1000 / rate);
    p->cover_time = call_int(env, file, "getCoverTime");
    p->volume[0] = p->volume[1] = 1.0f;
    p->status = PLAY_STOPPED;
    p->self = (*env)->NewGlobalRef(env, thiz);
    p->on_event = on_event;
    pthread_cond_init(&p->wake, NULL);

    pthread_mutex_lock(&player_lock);
    jlong handle = nhmm_put(players, p);
    if (handle != 0)
        p->thread_on = pthread_create(&p->thread, NULL, play_loop, p) == 0;
    if (handle != 0 && p->thread_on)
        pthread_detach(p->thread);
    pthread_mutex_unlock(&player_lock);
    if (handle == 0)
        free_player(env, p);
    return handle;
}

JNIEXPORT void JNICALL Java_com_ss_android_essay_media_play_NXPlayer__1close(JNIEnv *env,
        jobject thiz, jlong handle)
{
    (void) thiz;
    pthread_mutex_lock(&player_lock);
    close_player(env, handle);
    pthread_mutex_unlock(&player_lock);
}

/* Sets the clock to run from pos, or to stand at pos, and wakes the player's thread. Caller holds player_lock. */
static void set_clock(player *p, int status, int64_t pos)
{
    p->pos_ms = pos;
    p->started_at = nhmm_now_ms();
    p->status = status;
    pthread_cond_signal(&p->wake);
}

/* Plays on from where it stands: from the start when stopped or ended, else from the position. */
JNIEXPORT void JNICALL Java_com_ss_android_essay_media_play_NXPlayer__1play(JNIEnv *env,
        jobject thiz, jlong handle)
{
    (void) env;
    (void) thiz;
    pthread_mutex_lock(&player_lock);
    player *p = nhmm_get(players, handle);
    if (p != NULL && p->status != PLAY_PLAYING)
        set_clock(p, PLAY_PLAYING, p->status == PLAY_PAUSED ? position(p) : 0);
    pthread_mutex_unlock(&player_lock);
}

JNIEXPORT void JNICALL Java_com_ss_android_essay_media_play_NXPlayer__1rePlay(JNIEnv *env,
        jobject thiz, jlong handle)
{
    (void) env;
    (void) thiz;
    pthread_mutex_lock(&player_lock);
    player *p = nhmm_get(players, handle);
    if (p != NULL)
        set_clock(p, PLAY_PLAYING, 0);
    pthread_mutex_unlock(&player_lock);
}

JNIEXPORT void JNICALL Java_com_ss_android_essay_media_play_NXPlayer__1resume(JNIEnv *env,
        jobject thiz, jlong handle)
{
    (void) env;
    (void) thiz;
    pthread_mutex_lock(&player_lock);
    player *p = nhmm_get(players, handle);
    if (p != NULL && p->status == PLAY_PAUSED)
        set_clock(p, PLAY_PLAYING, position(p));
    pthread_mutex_unlock(&player_lock);
}

JNIEXPORT void JNICALL Java_com_ss_android_essay_media_play_NXPlayer__1pause(JNIEnv *env,
        jobject thiz, jlong handle)
{
    (void) env;
    (void) thiz;
    pthread_mutex_lock(&player_lock);
    player *p = nhmm_get(players, handle);
    if (p != NULL && p->status == PLAY_PLAYING)
        set_clock(p, PLAY_PAUSED, position(p));
    pthread_mutex_unlock(&player_lock);
}

JNIEXPORT void JNICALL Java_com_ss_android_essay_media_play_NXPlayer__1stop(JNIEnv *env,
        jobject thiz, jlong handle)
{
    (void) env;
    (void) thiz;
    pthread_mutex_lock(&player_lock);
    player *p = nhmm_get(players, handle);
    if (p != NULL)
        set_clock(p, PLAY_STOPPED, 0);
    pthread_mutex_unlock(&player_lock);
}

/* Stands at the media file's cover time. Whether play loops afterwards is NXPlayer's to decide. */
JNIEXPORT void JNICALL Java_com_ss_android_essay_media_play_NXPlayer__1show_1cover(JNIEnv *env,
        jobject thiz, jlong handle, jint loop)
{
    (void) env;
    (void) thiz;
    (void) loop;
    pthread_mutex_lock(&player_lock);
    player *p = nhmm_get(players, handle);
    if (p != NULL) {
        int64_t cover = p->cover_time < play_limit(p) ? p->cover_time : play_limit(p);
        set_clock(p, PLAY_PAUSED, cover > 0 ? cover : 0);
    }
    pthread_mutex_unlock(&player_lock);
}

/* Play ends at endPos ms; 0 or less means at the end of the file. */
JNIEXPORT void JNICALL Java_com_ss_android_essay_media_play_NXPlayer__1setEndPosition(
        JNIEnv *env, jobject thiz, jlong handle, jint endPos)
{
    (void) env;
    (void) thiz;
    pthread_mutex_lock(&player_lock);
    player *p = nhmm_get(players, handle);
    if (p != NULL) {
        p->end_pos = endPos;
        pthread_cond_signal(&p->wake);
    }
    pthread_mutex_unlock(&player_lock);
}

/* Sizes the frame buffer that stands for the texture to the file's frames. */
JNIEXPORT jint JNICALL Java_com_ss_android_essay_media_play_NXPlayer__1initGl(JNIEnv *env,
        jobject thiz, jlong handle, jint screenWidth, jint screenHeight, jint fileWidth,
        jint fileHeight)
{
    (void) thiz;
    (void) screenWidth;
    (void) screenHeight;
    int res = -1;
    pthread_mutex_lock(&player_lock);
    player *p = nhmm_get(players, handle);
    if (p != NULL) {
        int w = fileWidth > 0 ? fileWidth : p->width;
        int h = fileHeight > 0 ? fileHeight : p->height;
        if (p->texture == NULL || w != p->tex_w || h != p->tex_h) {
            free(p->texture);
            p->texture = malloc(sizeof(jint) * w * h);
            p->tex_w = w;
            p->tex_h = h;
            if (p->canvas != NULL)
                (*env)->DeleteGlobalRef(env, p->canvas);
            if (p->pixels != NULL)
                (*env)->DeleteGlobalRef(env, p->pixels);
            p->canvas = NULL;
            p->pixels = NULL;
        }
        res = 0;
    }
    pthread_mutex_unlock(&player_lock);
    return res;
}

/* Has the muxer draw the stickers of frame index onto the texture, through a Bitmap. */
static void draw_stickers(JNIEnv *env, player *p, jobject muxer, int64_t index)
{
    int n = p->tex_w * p->tex_h;
    if (p->canvas == NULL) {
        jclass bcls = (*env)->FindClass(env, "android/graphics/Bitmap");
        jclass ccls = (*env)->FindClass(env, "android/graphics/Bitmap$Config");
        if (bcls == NULL || ccls == NULL)
            return;
        jfieldID argb_id = (*env)->GetStaticFieldID(env, ccls, "ARGB_8888", "Landroid/graphics/Bitmap$Config;");
        jmethodID create = (*env)->GetStaticMethodID(env, bcls, "createBitmap",
                "(IILandroid/graphics/Bitmap$Config;)Landroid/graphics/Bitmap;");
        if (argb_id == NULL || create == NULL)
            return;
        jobject argb = (*env)->GetStaticObjectField(env, ccls, argb_id);
        jobject bmp = (*env)->CallStaticObjectMethod(env, bcls, create, p->tex_w, p->tex_h, argb);
        if ((*env)->ExceptionCheck(env) || bmp == NULL)
            return;
        jintArray pixels = (*env)->NewIntArray(env, n);
        if (pixels == NULL)
            return;
        p->canvas = (*env)->NewGlobalRef(env, bmp);
        p->pixels = (*env)->NewGlobalRef(env, pixels);
    }
    jmethodID set_pixels = method(env, p->canvas, "setPixels", "([IIIIIII)V");
    jmethodID get_pixels = method(env, p->canvas, "getPixels", "([IIIIIII)V");
    jmethodID muxe = method(env, muxer, "getMuxeFrame", "(ILandroid/graphics/Bitmap;)V");
    if (set_pixels == NULL || get_pixels == NULL || muxe == NULL)
        return;
    (*env)->SetIntArrayRegion(env, p->pixels, 0, n, p->texture);
    (*env)->CallVoidMethod(env, p->canvas, set_pixels, p->pixels, 0, p->tex_w, 0, 0, p->tex_w, p->tex_h);
    if ((*env)->ExceptionCheck(env))
        return;
    (*env)->CallVoidMethod(env, muxer, muxe, (jint) index, p->canvas);
    if ((*env)->ExceptionCheck(env))
        return;
    (*env)->CallVoidMethod(env, p->canvas, get_pixels, p->pixels, 0, p->tex_w, 0, 0, p->tex_w, p->tex_h);
    if (!(*env)->ExceptionCheck(env))
        (*env)->GetIntArrayRegion(env, p->pixels, 0, n, p->texture);
}

/* Puts the frame of the current position, stickers drawn in, into the texture. */
JNIEXPORT void JNICALL Java_com_ss_android_essay_media_play_NXPlayer__1drawGraphics(JNIEnv *env,
        jobject thiz, jlong handle, jobject videoMuxer)
{
    (void) thiz;
    pthread_mutex_lock(&player_lock);
    player *p = nhmm_get(players, handle);
    if (p != NULL && p->texture != NULL) {
        int64_t index = frame_at(p, position(p));
        if (fseeko(p->video, (off_t) index * p->frame_size, SEEK_SET) == 0
                && fread(p->frame, 1, p->frame_size, p->video) == (size_t) p->frame_size) {
            nhmm_to_argb(p->fmt, p->frame, p->width, p->height, 0, 0, p->width, p->height,
                    p->texture, p->tex_w, p->tex_h, p->tex_w);
            jobject muxer = videoMuxer != NULL ? videoMuxer : p->muxer;
            if (muxer != NULL) {
                draw_stickers(env, p, muxer, index);
                failed(env);
            }
        }
    }
    pthread_mutex_unlock(&player_lock);
}

/* Frees the texture. */
JNIEXPORT void JNICALL Java_com_ss_android_essay_media_play_NXPlayer__1close_1gl(JNIEnv *env,
        jobject thiz, jlong handle)
{
    (void) thiz;
    pthread_mutex_lock(&player_lock);
    player *p = nhmm_get(players, handle);
    if (p != NULL) {
        free(p->texture);
        p->texture = NULL;
        if (p->canvas != NULL)
            (*env)->DeleteGlobalRef(env, p->canvas);
        if (p->pixels != NULL)
            (*env)->DeleteGlobalRef(env, p->pixels);
        p->canvas = NULL;
        p->pixels = NULL;
    }
    pthread_mutex_unlock(&player_lock);
}

/* Keeps the three ints per edit frame (state, first frame, last frame); deleted ones are skipped. */
JNIEXPORT void JNICALL Java_com_ss_android_essay_media_play_NXPlayer__1setFramesInfo(JNIEnv *env,
        jobject thiz, jlong handle, jintArray frameTime, jint size)
{
    (void) thiz;
    int count = 0;
    int *info = NULL;
    if (frameTime != NULL && size > 0) {
        int len = (*env)->GetArrayLength(env, frameTime);
        count = size * 3 <= len ? size : len / 3;
        info = malloc(sizeof(int) * 3 * (count > 0 ? count : 1));
        (*env)->GetIntArrayRegion(env, frameTime, 0, count * 3, (jint *) info);
    }
    pthread_mutex_lock(&player_lock);
    player *p = nhmm_get(players, handle);
    if (p != NULL) {
        free(p->frames_info);
        p->frames_info = info;
        p->frames_info_count = count;
        info = NULL;
    }
    pthread_mutex_unlock(&player_lock);
    free(info);
}

/* Takes the dub track: 0 when its file can be read, else -1. */
JNIEXPORT jint JNICALL Java_com_ss_android_essay_media_play_NXPlayer__1set_1sub_1source(
        JNIEnv *env, jobject thiz, jlong handle, jobject file)
{
    (void) thiz;
    char *path = file != NULL ? call_path(env, file) : NULL;
    if (path == NULL || access(path, R_OK) != 0) {
        free(path);
        return -1;
    }
    int res = -1;
    pthread_mutex_lock(&player_lock);
    player *p = nhmm_get(players, handle);
    if (p != NULL) {
        free(p->dub_path);
        p->dub_path = path;
        path = NULL;
        res = 0;
    }
    pthread_mutex_unlock(&player_lock);
    free(path);
    return res;
}

/* Volume of stream idx: 0 the original sound, 1 the dub track; -1 for another idx. */
JNIEXPORT jfloat JNICALL Java_com_ss_android_essay_media_play_NXPlayer__1getVolume(JNIEnv *env,
        jobject thiz, jlong handle, jint idx)
{
    (void) env;
    (void) thiz;
    float volume = -1;
    pthread_mutex_lock(&player_lock);
    player *p = nhmm_get(players, handle);
    if (p != NULL && (idx == 0 || idx == 1))
        volume = p->volume[idx];
    pthread_mutex_unlock(&player_lock);
    return volume;
}

JNIEXPORT jint JNICALL Java_com_ss_android_essay_media_play_NXPlayer__1setVolume(JNIEnv *env,
        jobject thiz, jlong handle, jint idx, jfloat volume)
{
    (void) env;
    (void) thiz;
    int res = -1;
    pthread_mutex_lock(&player_lock);
    player *p = nhmm_get(players, handle);
    if (p != NULL && (idx == 0 || idx == 1)) {
        p->volume[idx] = volume;
        res = 0;
    }
    pthread_mutex_unlock(&player_lock);
    return res;
}

/* Position in ms */
JNIEXPORT jint JNICALL Java_com_ss_android_essay_media_play_NXPlayer__1getPosition(JNIEnv *env,
        jobject thiz, jlong handle)
{
    (void) env;
    (void) thiz;
    int pos = 0;
    pthread_mutex_lock(&player_lock);
    player *p = nhmm_get(players, handle);
    if (p != NULL)
        pos = (int) position(p);
    pthread_mutex_unlock(&player_lock);
    return pos;
}

/* 0 stopped, 1 paused, 2 playing, 3 ended (NXPlayer.IsPlayEnd) */
JNIEXPORT jint JNICALL Java_com_ss_android_essay_media_play_NXPlayer__1getStatues(JNIEnv *env,
        jobject thiz, jlong handle)
{
    (void) env;
    (void) thiz;
    pthread_mutex_lock(&player_lock);
    player *p = nhmm_get(players, handle);
    int status = p != NULL ? p->status : PLAY_ENDED;
    pthread_mutex_unlock(&player_lock);
    return status;
}

JNIEXPORT jint JNICALL Java_com_ss_android_essay_media_play_NXPlayer__1isPlaying(JNIEnv *env,
        jobject thiz, jlong handle)
{
    (void) env;
    (void) thiz;
    pthread_mutex_lock(&player_lock);
    player *p = nhmm_get(players, handle);
    int playing = p != NULL && p->status == PLAY_PLAYING;
    pthread_mutex_unlock(&player_lock);
    return playing;
}

/* The muxer that draws stickers when a draw names none. */
JNIEXPORT void JNICALL Java_com_ss_android_essay_media_play_NXPlayer__1setVideoMuxer(JNIEnv *env,
        jobject thiz, jlong handle, jobject videoMuxer)
{
    (void) thiz;
    pthread_mutex_lock(&player_lock);
    player *p = nhmm_get(players, handle);
    if (p != NULL) {
        if (p->muxer != NULL)
            (*env)->DeleteGlobalRef(env, p->muxer);
        p->muxer = videoMuxer != NULL ? (*env)->NewGlobalRef(env, videoMuxer) : NULL;
    }
    pthread_mutex_unlock(&player_lock);
}
