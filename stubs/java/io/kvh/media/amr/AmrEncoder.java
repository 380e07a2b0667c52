package io.kvh.media.amr;

/** AMR-NB encoder (one per process) backed by the native library libamr-codec. */
public class AmrEncoder {
    static { System.loadLibrary("amr-codec"); }

    public static native void init(int dtx);

    public static native int encode(int mode, short[] pcm, byte[] out);

    public static native void exit();
}
