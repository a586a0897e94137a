/*
 * Stand-in for the native library behind com.mp4.sdk.MP4Encoder. No served package muxes MP4 from
 * JNI here, so it does not write an MP4 container: it creates the file, appends the video data it
 * is given, in order, and closes it. Audio data is taken while a file is open and not written.
 * Each call answers 0, or a negative number when the file cannot be written or none is open.
 */
#include <jni.h>
#include <stdio.h>

static FILE *mp4_file = NULL;

JNIEXPORT jint JNICALL Java_com_mp4_sdk_MP4Encoder_createMP4File(JNIEnv *env, jclass cls, jstring fileName)
{
    const char *path;
    if (mp4_file != NULL) {
        fclose(mp4_file);
        mp4_file = NULL;
    }
    if (fileName == NULL) {
        return -1;
    }
    path = (*env)->GetStringUTFChars(env, fileName, NULL);
    mp4_file = fopen(path, "wb");
    (*env)->ReleaseStringUTFChars(env, fileName, path);
    return mp4_file == NULL ? -1 : 0;
}

JNIEXPORT jint JNICALL Java_com_mp4_sdk_MP4Encoder_writeVideoData(JNIEnv *env, jclass cls, jbyteArray data,
        jint videoType, jint size, jint duration)
{
    jbyte *bytes;
    size_t written;
    if (mp4_file == NULL || data == NULL || size < 0 || size > (*env)->GetArrayLength(env, data)) {
        return -1;
    }
    bytes = (*env)->GetByteArrayElements(env, data, NULL);
    written = fwrite(bytes, 1, (size_t) size, mp4_file);
    (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
    return written == (size_t) size ? 0 : -2;
}

JNIEXPORT jint JNICALL Java_com_mp4_sdk_MP4Encoder_writeAudioData(JNIEnv *env, jclass cls, jbyteArray data,
        jint size, jint duration)
{
    return mp4_file == NULL ? -1 : 0;
}

JNIEXPORT jint JNICALL Java_com_mp4_sdk_MP4Encoder_closeMP4File(JNIEnv *env, jclass cls)
{
    int result;
    if (mp4_file == NULL) {
        return -1;
    }
    result = fclose(mp4_file);
    mp4_file = NULL;
    return result == 0 ? 0 : -2;
}
