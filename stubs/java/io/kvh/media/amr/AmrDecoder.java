package io.kvh.media.amr;

/** AMR-NB decoder backed by the native library libamr-codec. */
public class AmrDecoder {
    static { System.loadLibrary("amr-codec"); }

    public static native long init();

    public static native void decode(long handle, byte[] frame, short[] pcm);

    public static native void exit(long handle);
}
