/* Stand-in for the project's native YUV helper library (libyuvutil), handing the
 * work to Debian's libyuv. JNI for com.ixvetro.util.YuvUtil. */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <libyuv.h>

#define FN(name) Java_com_ixvetro_util_YuvUtil_##name

static int srcW, srcH, dstW, dstH;
static uint8_t *rotBuf, *mirBuf; /* two I420 frames of srcW x srcH */

JNIEXPORT void JNICALL FN(OnUnload)(JNIEnv *env, jclass cls) {
    free(rotBuf); free(mirBuf); rotBuf = mirBuf = NULL;
}

JNIEXPORT void JNICALL FN(init)(JNIEnv *env, jclass cls, jint sw, jint sh, jint dw, jint dh) {
    FN(OnUnload)(env, cls);
    srcW = sw; srcH = sh; dstW = dw; dstH = dh;
    rotBuf = malloc((size_t)sw * sh * 3 / 2 + 4);
    mirBuf = malloc((size_t)sw * sh * 3 / 2 + 4);
}

JNIEXPORT void JNICALL FN(compressYUV)(JNIEnv *env, jclass cls, jbyteArray src, jint w, jint h, jbyteArray dst,
                                       jint dw, jint dh, jint unused, jint rotation, jboolean mirror) {
    if (!rotBuf || !mirBuf || w * h > srcW * srcH || (*env)->GetArrayLength(env, dst) < dw * dh * 3 / 2) return;
    int rw = (rotation == 90 || rotation == 270) ? h : w, rh = rw == w ? h : w;
    int cw = (rw + 1) / 2, ch = (rh + 1) / 2, dcw = (dw + 1) / 2, dch = (dh + 1) / 2;
    uint8_t *y = rotBuf, *u = y + rw * rh, *v = u + cw * ch;
    jbyte *s = (*env)->GetByteArrayElements(env, src, NULL);
    int r = ConvertToI420((const uint8_t *)s, (size_t)w * h * 3 / 2, y, rw, u, cw, v, cw, 0, 0, w, h, w, h,
                          (enum RotationMode)rotation, FOURCC_NV21);
    (*env)->ReleaseByteArrayElements(env, src, s, JNI_ABORT);
    if (r != 0) return;
    if (mirror) {
        uint8_t *my = mirBuf, *mu = my + rw * rh, *mv = mu + cw * ch;
        I420Mirror(y, rw, u, cw, v, cw, my, rw, mu, cw, mv, cw, rw, rh);
        y = my; u = mu; v = mv;
    }
    jbyte *d = (*env)->GetByteArrayElements(env, dst, NULL);
    uint8_t *oy = (uint8_t *)d, *ou = oy + dw * dh, *ov = ou + dcw * dch;
    I420Scale(y, rw, u, cw, v, cw, rw, rh, oy, dw, ou, dcw, ov, dcw, dw, dh, kFilterBox);
    (*env)->ReleaseByteArrayElements(env, dst, d, 0);
}
