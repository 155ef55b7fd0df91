/*
 * Stand-in for the native media engine (libnhmm_*.so) that the video maker loads: the natives of
 * AudioRecorder. There is no microphone on the host, so while recording a thread writes silent
 * 16-bit PCM to the output file at the real rate (rate * channels * 2 bytes a second), and the
 * position is the length of the PCM in the file, earlier takes included.
 */
#define _FILE_OFFSET_BITS 64
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#include "nhmm.h"

enum { REC_IDLE = 0, REC_RECORDING = 1, REC_PAUSED = 2 };

/* How often the thread tops up the file, in ms */
#define REC_TICK 20

typedef struct {
    int rate, channels, state, quit;
    FILE *file;
    int64_t bytes;          /* PCM in the file, earlier takes included */
    int64_t take_bytes;     /* written in this take */
    int64_t active_ms;      /* recorded time of this take before the last resume */
    int64_t resumed_at;
    pthread_t thread;
    int thread_on;
    pthread_cond_t wake;
} recorder;

static pthread_mutex_t rec_lock = PTHREAD_MUTEX_INITIALIZER;
static void *recorders[NHMM_MAX_HANDLES];

static int frame_bytes(recorder *r)
{
    return r->channels * 2;
}

/* Writes the silence recorded since the last top-up. Caller holds rec_lock. */
static void catch_up(recorder *r)
{
    static const char zeros[4096];
    if (r->state != REC_RECORDING || r->file == NULL)
        return;
    int64_t ms = r->active_ms + nhmm_now_ms() - r->resumed_at;
    int64_t due = ms * r->rate / 1000 * frame_bytes(r);
    while (r->take_bytes < due) {
        size_t n = due - r->take_bytes > (int64_t) sizeof(zeros) ? sizeof(zeros) : (size_t) (due - r->take_bytes);
        if (fwrite(zeros, 1, n, r->file) != n)
            break;
        r->take_bytes += n;
        r->bytes += n;
    }
    fflush(r->file);
}

static void *record_loop(void *arg)
{
    recorder *r = arg;
    pthread_mutex_lock(&rec_lock);
    while (!r->quit) {
        if (r->state != REC_RECORDING) {
            pthread_cond_wait(&r->wake, &rec_lock);
            continue;
        }
        catch_up(r);
        struct timespec until;
        clock_gettime(CLOCK_REALTIME, &until);
        until.tv_nsec += REC_TICK * 1000000L;
        if (until.tv_nsec >= 1000000000L) {
            until.tv_sec++;
            until.tv_nsec -= 1000000000L;
        }
        pthread_cond_timedwait(&r->wake, &rec_lock, &until);
    }
    pthread_mutex_unlock(&rec_lock);
    return NULL;
}

/* Ends the take: the silence up to now is written and the file closed. Caller holds rec_lock. */
static void end_take(recorder *r)
{
    catch_up(r);
    if (r->file != NULL) {
        fclose(r->file);
        r->file = NULL;
    }
    r->state = REC_IDLE;
}

JNIEXPORT jlong JNICALL Java_com_ss_android_essay_media_record_AudioRecorder__1open(JNIEnv *env,
        jobject thiz, jint samplingRate, jint channelLayout)
{
    (void) env;
    (void) thiz;
    if (samplingRate <= 0 || channelLayout <= 0)
        return 0;
    recorder *r = calloc(1, sizeof(recorder));
    r->rate = samplingRate;
    r->channels = channelLayout;
    pthread_cond_init(&r->wake, NULL);
    pthread_mutex_lock(&rec_lock);
    jlong handle = nhmm_put(recorders, r);
    pthread_mutex_unlock(&rec_lock);
    if (handle == 0) {
        pthread_cond_destroy(&r->wake);
        free(r);
    }
    return handle;
}

JNIEXPORT jint JNICALL Java_com_ss_android_essay_media_record_AudioRecorder__1getPosition(
        JNIEnv *env, jobject thiz, jlong handle)
{
    (void) env;
    (void) thiz;
    int pos = 0;
    pthread_mutex_lock(&rec_lock);
    recorder *r = nhmm_get(recorders, handle);
    if (r != NULL) {
        catch_up(r);
        pos = (int) (r->bytes / frame_bytes(r) * 1000 / r->rate);
    }
    pthread_mutex_unlock(&rec_lock);
    return pos;
}

/* 0 idle, 1 recording, 2 paused; -1 for no such recorder */
JNIEXPORT jint JNICALL Java_com_ss_android_essay_media_record_AudioRecorder__1getStatue(
        JNIEnv *env, jobject thiz, jlong handle)
{
    (void) env;
    (void) thiz;
    pthread_mutex_lock(&rec_lock);
    recorder *r = nhmm_get(recorders, handle);
    int state = r != NULL ? r->state : -1;
    pthread_mutex_unlock(&rec_lock);
    return state;
}

/* Starts a take into output: format 1 appends to the PCM already there, 0 starts it anew. */
JNIEXPORT jint JNICALL Java_com_ss_android_essay_media_record_AudioRecorder__1start(JNIEnv *env,
        jobject thiz, jlong handle, jstring output, jint format)
{
    (void) thiz;
    if (output == NULL)
        return -1;
    const char *p = (*env)->GetStringUTFChars(env, output, NULL);
    int res = -1;
    pthread_mutex_lock(&rec_lock);
    recorder *r = nhmm_get(recorders, handle);
    if (r != NULL) {
        end_take(r);
        r->file = fopen(p, format == 1 ? "ab" : "wb");
        if (r->file != NULL) {
            fseeko(r->file, 0, SEEK_END);
            r->bytes = ftello(r->file);
            r->take_bytes = 0;
            r->active_ms = 0;
            r->resumed_at = nhmm_now_ms();
            r->state = REC_RECORDING;
            if (!r->thread_on)
                r->thread_on = pthread_create(&r->thread, NULL, record_loop, r) == 0;
            pthread_cond_signal(&r->wake);
            res = 0;
        }
    }
    pthread_mutex_unlock(&rec_lock);
    (*env)->ReleaseStringUTFChars(env, output, p);
    return res;
}

JNIEXPORT void JNICALL Java_com_ss_android_essay_media_record_AudioRecorder__1stop(JNIEnv *env,
        jobject thiz, jlong handle)
{
    (void) env;
    (void) thiz;
    pthread_mutex_lock(&rec_lock);
    recorder *r = nhmm_get(recorders, handle);
    if (r != NULL)
        end_take(r);
    pthread_mutex_unlock(&rec_lock);
}

JNIEXPORT jint JNICALL Java_com_ss_android_essay_media_record_AudioRecorder__1pause(JNIEnv *env,
        jobject thiz, jlong handle)
{
    (void) env;
    (void) thiz;
    int res = -1;
    pthread_mutex_lock(&rec_lock);
    recorder *r = nhmm_get(recorders, handle);
    if (r != NULL && r->state == REC_RECORDING) {
        catch_up(r);
        r->active_ms += nhmm_now_ms() - r->resumed_at;
        r->state = REC_PAUSED;
        res = 0;
    }
    pthread_mutex_unlock(&rec_lock);
    return res;
}

JNIEXPORT jint JNICALL Java_com_ss_android_essay_media_record_AudioRecorder__1resume(JNIEnv *env,
        jobject thiz, jlong handle)
{
    (void) env;
    (void) thiz;
    int res = -1;
    pthread_mutex_lock(&rec_lock);
    recorder *r = nhmm_get(recorders, handle);
    if (r != NULL && r->state == REC_PAUSED) {
        r->resumed_at = nhmm_now_ms();
        r->state = REC_RECORDING;
        pthread_cond_signal(&r->wake);
        res = 0;
    }
    pthread_mutex_unlock(&rec_lock);
    return res;
}

JNIEXPORT void JNICALL Java_com_ss_android_essay_media_record_AudioRecorder__1close(JNIEnv *env,
        jobject thiz, jlong handle)
{
    (void) env;
    (void) thiz;
    pthread_mutex_lock(&rec_lock);
    recorder *r = nhmm_take(recorders, handle);
    if (r != NULL) {
        end_take(r);
        r->quit = 1;
        pthread_cond_signal(&r->wake);
    }
    pthread_mutex_unlock(&rec_lock);
    if (r != NULL) {
        if (r->thread_on)
            pthread_join(r->thread, NULL);
        pthread_cond_destroy(&r->wake);
        free(r);
    }
}
