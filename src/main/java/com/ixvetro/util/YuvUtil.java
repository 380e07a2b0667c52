/*
 * Java bindings to a native frame-conversion routine. The native library loads when the class is
 * first used; init takes source and codec sizes, and compressYUV writes a scaled, rotated and
 * optionally mirrored frame into dst.
 */
package com.ixvetro.util;

public class YuvUtil {

    public static boolean initialized=false;

    static {
        System.loadLibrary("yuvutil");
    }
    public static native void init(int width, int height, int codecWidth, int codecHeight);
    public static native void compressYUV(byte[] src, int width, int height, byte[] dst, int dstWidth, int dstHeight,int decodedWidth,int rotation,boolean mirror);
    public static native void OnUnload();
}
