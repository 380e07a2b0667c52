/* Stand-in for the project's native AMR-NB codec library (libamr-codec), handing
 * the work to Debian's libopencore-amrnb. JNI for io.kvh.media.amr.AmrEncoder/AmrDecoder. */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <opencore-amrnb/interf_enc.h>
#include <opencore-amrnb/interf_dec.h>

/* The capture thread encodes while the call's teardown may exit: the lock keeps them apart. */
static void *enc;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

JNIEXPORT void JNICALL Java_io_kvh_media_amr_AmrEncoder_exit(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&lock);
    if (enc) Encoder_Interface_exit(enc);
    enc = NULL;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_io_kvh_media_amr_AmrEncoder_init(JNIEnv *env, jclass cls, jint dtx) {
    Java_io_kvh_media_amr_AmrEncoder_exit(env, cls);
    pthread_mutex_lock(&lock);
    enc = Encoder_Interface_init(dtx);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jint JNICALL Java_io_kvh_media_amr_AmrEncoder_encode(JNIEnv *env, jclass cls, jint mode, jshortArray pcm, jbyteArray out) {
    short in[160];
    unsigned char buf[64];
    if (mode < MR475 || mode > MR122 || (*env)->GetArrayLength(env, pcm) < 160) return -1;
    (*env)->GetShortArrayRegion(env, pcm, 0, 160, in);
    pthread_mutex_lock(&lock);
    int n = enc ? Encoder_Interface_Encode(enc, (enum Mode)mode, in, buf, 0) : -1;
    pthread_mutex_unlock(&lock);
    if (n < 0 || n > (*env)->GetArrayLength(env, out)) return -1;
    (*env)->SetByteArrayRegion(env, out, 0, n, (const jbyte *)buf);
    return n;
}

JNIEXPORT jlong JNICALL Java_io_kvh_media_amr_AmrDecoder_init(JNIEnv *env, jclass cls) {
    return (jlong)(intptr_t)Decoder_Interface_init();
}

JNIEXPORT void JNICALL Java_io_kvh_media_amr_AmrDecoder_decode(JNIEnv *env, jclass cls, jlong h, jbyteArray frame, jshortArray pcm) {
    jsize n = (*env)->GetArrayLength(env, frame);
    unsigned char in[64] = {0};
    short outBuf[160];
    if (!h || (*env)->GetArrayLength(env, pcm) < 160) return;
    (*env)->GetByteArrayRegion(env, frame, 0, n < 64 ? n : 64, (jbyte *)in);
    Decoder_Interface_Decode((void *)(intptr_t)h, in, outBuf, 0);
    (*env)->SetShortArrayRegion(env, pcm, 0, 160, outBuf);
}

JNIEXPORT void JNICALL Java_io_kvh_media_amr_AmrDecoder_exit(JNIEnv *env, jclass cls, jlong h) {
    if (h) Decoder_Interface_exit((void *)(intptr_t)h);
}
