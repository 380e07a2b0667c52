/*
 * Java bindings to a native encoder and decoder. Each open call returns a long context handle that
 * must be passed to the frame calls and finally to the matching close.
 */
package com.welmelin.video;

public class AVPlayerLoad
{
  public static boolean loaded=false;

  /**
   * This method is synchronized and guarded by the loaded flag, so repeat or concurrent calls load
   * the library only once. It must run before any native method here, or those calls fail with
   * UnsatisfiedLinkError.
   */
  public static synchronized void loadNativeLibrary()
  {
    if(loaded)
    {
      return;
    }
    System.loadLibrary("h26xcoder");
    loaded=true;

  }

  public static native long H264encoderOpen(
          int split,
          int width,
          int height);

  public static native int H264encoderYuvdata(
          long ctx,
          byte[] yuvdata,
          int yuvlen,
          byte[] videodata,
          int framelen);

  public static native int H264encoderrClose(long ctx);


  public static native long H264decoderOpen(
    int width,
    int height);

  public static native int H264decoderFrameRGB565(
    long ctx,
    byte[] videodata,
    int inputLen,
    int width,
    int height,
    int solution,
    int[] buffer);

  public static native int H264decoderClose(long ctx);

}
