/*
 * Holds one native H264 decoder handle with its frame size and pixel buffer; open and close are
 * idempotent through opened, and width and height must be set before open.
 */
package app.decoder;

import com.welmelin.video.AVPlayerLoad;

public class DecodeContext {
    public int[] pixelBuffer;
    public int width;
    public int height;

    /* native decoder handle */
    public long nativeHandle;
    public boolean opened;


    public void open(){
        if (opened)
            return;
        // The handle stays 0 when the native library is not loaded, and close skips the native
        // call for a 0 handle.
        nativeHandle = AVPlayerLoad.loaded?AVPlayerLoad.H264decoderOpen(width, height):0;
        opened  = true;
    }

    public void close(){
        if (!opened)
            return;
        if (nativeHandle !=0 )
            if(AVPlayerLoad.loaded)
            AVPlayerLoad.H264decoderClose(nativeHandle);
        opened = false;
    }
}
