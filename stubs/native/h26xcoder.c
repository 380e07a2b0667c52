/* Stand-in for the project's native H.264 codec library (libh26xcoder),
 * handing the work to Debian's libavcodec (encoding, decoding) and libyuv
 * (scaling, colour conversion). JNI for com.welmelin.video.AVPlayerLoad. */
#include <jni.h>
#include <stdint.h>
#include <string.h>
#include <libavcodec/avcodec.h>
#include <libavutil/imgutils.h>
#include <libavutil/opt.h>
#include <libyuv.h>

#define FN(name) Java_com_welmelin_video_AVPlayerLoad_##name

typedef struct { AVCodecContext *c; AVFrame *f; AVPacket *p; int64_t pts; uint8_t *tmp; int tmplen; } Coder;

static jlong coder_close(Coder *k) {
    if (k) { avcodec_free_context(&k->c); av_frame_free(&k->f); av_packet_free(&k->p); av_free(k->tmp); av_free(k); }
    return 0;
}

static Coder *coder_new(const AVCodec *codec) {
    Coder *k = codec ? av_mallocz(sizeof(Coder)) : NULL;
    if (!k) return NULL;
    k->c = avcodec_alloc_context3(codec); k->f = av_frame_alloc(); k->p = av_packet_alloc();
    if (!k->c || !k->f || !k->p) { coder_close(k); return NULL; }
    return k;
}

JNIEXPORT jlong JNICALL FN(H264encoderOpen)(JNIEnv *env, jclass cls, jint w, jint h, jint bitrate) {
    const AVCodec *codec = avcodec_find_encoder_by_name("libx264");
    if (!codec) codec = avcodec_find_encoder(AV_CODEC_ID_H264);
    Coder *k = coder_new(codec);
    if (!k) return 0;
    AVCodecContext *c = k->c;
    c->width = w; c->height = h; c->pix_fmt = AV_PIX_FMT_YUV420P;
    c->time_base = (AVRational){1, 10}; c->framerate = (AVRational){10, 1};
    c->gop_size = 10; c->max_b_frames = 0; c->bit_rate = bitrate;
    if (c->priv_data && !strcmp(codec->name, "libx264")) {
        av_opt_set(c->priv_data, "preset", "ultrafast", 0);
        av_opt_set(c->priv_data, "tune", "zerolatency", 0);
    }
    k->f->format = c->pix_fmt; k->f->width = w; k->f->height = h;
    if (avcodec_open2(c, codec, NULL) < 0 || av_frame_get_buffer(k->f, 0) < 0) return coder_close(k);
    return (jlong)(intptr_t)k;
}

JNIEXPORT jint JNICALL FN(H264encoderYuvdata)(JNIEnv *env, jclass cls, jlong ctx, jbyteArray yuv, jint yuvLen, jbyteArray out, jint outLen) {
    Coder *k = (Coder *)(intptr_t)ctx;
    if (!k) return -1;
    int w = k->c->width, h = k->c->height, n = 0;
    if (yuvLen < w * h * 3 / 2 || av_frame_make_writable(k->f) < 0) return -1;
    jbyte *src = (*env)->GetByteArrayElements(env, yuv, NULL);
    const uint8_t *y = (const uint8_t *)src, *u = y + w * h, *v = u + (w / 2) * (h / 2);
    I420Copy(y, w, u, w / 2, v, w / 2, k->f->data[0], k->f->linesize[0], k->f->data[1], k->f->linesize[1],
             k->f->data[2], k->f->linesize[2], w, h);
    (*env)->ReleaseByteArrayElements(env, yuv, src, JNI_ABORT);
    k->f->pts = k->pts++;
    if (avcodec_send_frame(k->c, k->f) < 0) return -1;
    int r = avcodec_receive_packet(k->c, k->p);
    if (r == AVERROR(EAGAIN)) return 0;
    if (r < 0) return -1;
    if (k->p->size > outLen) n = -1;
    else { (*env)->SetByteArrayRegion(env, out, 0, k->p->size, (const jbyte *)k->p->data); n = k->p->size; }
    av_packet_unref(k->p);
    return n;
}

JNIEXPORT jint JNICALL FN(H264encoderrClose)(JNIEnv *env, jclass cls, jlong ctx) {
    return coder_close((Coder *)(intptr_t)ctx);
}

JNIEXPORT jlong JNICALL FN(H264decoderOpen)(JNIEnv *env, jclass cls, jint w, jint h) {
    const AVCodec *codec = avcodec_find_decoder(AV_CODEC_ID_H264);
    Coder *k = coder_new(codec);
    if (!k) return 0;
    if (avcodec_open2(k->c, codec, NULL) < 0) return coder_close(k);
    return (jlong)(intptr_t)k;
}

JNIEXPORT jint JNICALL FN(H264decoderFrameRGB565)(JNIEnv *env, jclass cls, jlong ctx, jbyteArray data, jint off, jint len,
                                                  jint w, jint h, jintArray argb) {
    Coder *k = (Coder *)(intptr_t)ctx;
    if (!k || len < 0) return -1;
    if (av_new_packet(k->p, len) < 0) return -1;
    (*env)->GetByteArrayRegion(env, data, off, len, (jbyte *)k->p->data);
    int r = (*env)->ExceptionCheck(env) ? -1 : avcodec_send_packet(k->c, k->p);
    av_packet_unref(k->p);
    if (r < 0) return -1;
    r = avcodec_receive_frame(k->c, k->f);
    if (r == AVERROR(EAGAIN)) return 1;
    if (r < 0) return -1;
    AVFrame *f = k->f;
    const uint8_t *y = f->data[0], *u = f->data[1], *v = f->data[2];
    int sy = f->linesize[0], su = f->linesize[1], sv = f->linesize[2], cw = (w + 1) / 2, need = w * h + 2 * cw * ((h + 1) / 2);
    if ((f->format != AV_PIX_FMT_YUV420P && f->format != AV_PIX_FMT_YUVJ420P) || (*env)->GetArrayLength(env, argb) < w * h) r = -1;
    else if (f->width != w || f->height != h) {
        if (k->tmplen < need) { av_free(k->tmp); k->tmp = av_malloc(need); k->tmplen = k->tmp ? need : 0; }
        if (!k->tmp) r = -1;
        else {
            uint8_t *ty = k->tmp, *tu = ty + w * h, *tv = tu + cw * ((h + 1) / 2);
            I420Scale(y, sy, u, su, v, sv, f->width, f->height, ty, w, tu, cw, tv, cw, w, h, kFilterBilinear);
            y = ty; u = tu; v = tv; sy = w; su = sv = cw;
        }
    }
    if (r == 0) { /* libyuv ARGB is B,G,R,A in memory = 0xAARRGGBB as a little-endian int (as on Android) */
        jint *px = (*env)->GetIntArrayElements(env, argb, NULL);
        I420ToARGB(y, sy, u, su, v, sv, (uint8_t *)px, w * 4, w, h);
        (*env)->ReleaseIntArrayElements(env, argb, px, 0);
    }
    av_frame_unref(f);
    return r;
}

JNIEXPORT jint JNICALL FN(H264decoderClose)(JNIEnv *env, jclass cls, jlong ctx) {
    return coder_close((Coder *)(intptr_t)ctx);
}
