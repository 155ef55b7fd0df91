/*
 * Stand-in for Fresco 0.9.0's native "memchunk" library on the host JVM: the native methods of
 * com.facebook.imagepipeline.memory.NativeMemoryChunk, which keeps downloaded image bytes in
 * memory outside the Java heap. Plain malloc'd blocks addressed by their pointer.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define PTR(p) ((uint8_t *) (intptr_t) (p))

static jlong JNICALL nativeAllocate(JNIEnv *env, jclass cls, jint size) {
    void *p = malloc(size > 0 ? (size_t) size : 1);
    if (p == NULL) {
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/OutOfMemoryError"), "memchunk");
        return 0;
    }
    return (jlong) (intptr_t) p;
}

static void JNICALL nativeFree(JNIEnv *env, jclass cls, jlong address) {
    free(PTR(address));
}

static void JNICALL nativeCopyToByteArray(JNIEnv *env, jclass cls, jlong address, jbyteArray array,
                                          jint offset, jint count) {
    (*env)->SetByteArrayRegion(env, array, offset, count, (const jbyte *) PTR(address));
}

static void JNICALL nativeCopyFromByteArray(JNIEnv *env, jclass cls, jlong address, jbyteArray array,
                                            jint offset, jint count) {
    (*env)->GetByteArrayRegion(env, array, offset, count, (jbyte *) PTR(address));
}

static void JNICALL nativeMemcpy(JNIEnv *env, jclass cls, jlong dst, jlong src, jint count) {
    memmove(PTR(dst), PTR(src), (size_t) count);
}

static jbyte JNICALL nativeReadByte(JNIEnv *env, jclass cls, jlong address) {
    return (jbyte) *PTR(address);
}

static const JNINativeMethod methods[] = {
    {"nativeAllocate", "(I)J", (void *) nativeAllocate},
    {"nativeFree", "(J)V", (void *) nativeFree},
    {"nativeCopyToByteArray", "(J[BII)V", (void *) nativeCopyToByteArray},
    {"nativeCopyFromByteArray", "(J[BII)V", (void *) nativeCopyFromByteArray},
    {"nativeMemcpy", "(JJI)V", (void *) nativeMemcpy},
    {"nativeReadByte", "(J)B", (void *) nativeReadByte},
};

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    JNIEnv *env;
    if ((*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6) != JNI_OK) {
        return -1;
    }
    jclass cls = (*env)->FindClass(env, "com/facebook/imagepipeline/memory/NativeMemoryChunk");
    if (cls == NULL
        || (*env)->RegisterNatives(env, cls, methods, sizeof(methods) / sizeof(methods[0])) != 0) {
        return -1;
    }
    return JNI_VERSION_1_6;
}
