/*
 * Static helpers for byte handling and Android display geometry. readAll drains a Netty buffer
 * into an array. consumeFrame cuts one audio frame out of an AudioPacket's byte array using the
 * marker byte and spacing from AppConfig.voiceCoding, and replaces that array with the remaining
 * bytes. readCString, readInt32, readInt64 and concat decode big-endian integers or a
 * zero-terminated string and join arrays. The camera and screen helpers read the display rotation
 * and size from a Context.
 */
package app.util.codec;

import android.content.Context;
import android.hardware.Camera;
import android.view.Surface;

import app.video.call.AppConfig;
import app.protocol.media.AudioPacket;

import io.netty.buffer.ByteBuf;

public final class CodecUtil {

    /**
     * Advances the reader index past every readable byte, so the buffer has nothing left to read
     * afterwards; it does not release the buffer.
     */
    public static byte[] readAll(final ByteBuf buf) {
        final byte[] data = new byte[buf.readableBytes()];
        buf.readBytes(data);
        return data;
    }

    /**
     * A frame starts at a marker byte whose byte voiceCoding.length further on is also a marker;
     * on success frame is filled and packet.audioData is shortened past it, on failure only bytes
     * before a possible marker are dropped.
     */
    public static boolean consumeFrame(final AudioPacket packet, final byte[] frame) {
        byte[] audioData = packet.audioData;
        if (audioData.length < frame.length) {
            return false;
        }

        int idx = 0;
        // At least frame.length + 1 bytes are needed, so a buffer exactly one frame long returns
        // false and is kept unchanged.
        if (!(audioData.length > frame.length + idx)) {
            return false;
        }
        // Example with marker T, spacing 3 and a 3-byte frame: data {T,a,b,T,c,d} copies {T,a,b}
        // into frame and leaves {T,c,d}.
        if ((audioData[idx] == AppConfig.voiceCoding.type
                && packet.audioData[idx + AppConfig.voiceCoding.length] == AppConfig.voiceCoding.type)) {
            System.arraycopy(packet.audioData, idx, frame, 0, frame.length);
            byte[] newData = new byte[packet.audioData.length - frame.length - idx];
            System.arraycopy(packet.audioData, idx + frame.length, newData, 0, newData.length);
            packet.audioData = newData;
            return true;
        }
        // A marker at index 0 without a matching marker after it is stepped over by one byte so
        // the scan below looks further on.
        if (packet.audioData[idx] == AppConfig.voiceCoding.type
                && packet.audioData[idx + AppConfig.voiceCoding.length] != AppConfig.voiceCoding.type) {
            idx++;
        }

        boolean found = false;

        // Scans forward one byte at a time; reaching the end empties the buffer and returns false,
        // and a marker too close to the end keeps the tail from that marker and returns false.
        do {
            if (audioData[idx] != AppConfig.voiceCoding.type) {
                idx++;

                if (idx >= packet.audioData.length) {
                    packet.audioData = new byte[0];
                    return false;
                }

                if (audioData[idx] != AppConfig.voiceCoding.type) {
                    continue;
                }

                if (packet.audioData.length <= frame.length + idx) {
                    byte[] newData = new byte[packet.audioData.length - idx];
                    System.arraycopy(packet.audioData, idx, newData, 0, newData.length);
                    packet.audioData = newData;
                    return false;
                }

                if (packet.audioData[idx] != AppConfig.voiceCoding.type) {
                    continue;
                }

                if (packet.audioData[idx + AppConfig.voiceCoding.length] == AppConfig.voiceCoding.type) {
                    System.arraycopy(packet.audioData, idx, frame, 0, frame.length);
                    found = true;
                    break;
                }

            } else {
                // Reached when idx already sits on a marker that did not pass the check; found
                // stays false and the trim below keeps the data from idx on.
                break;
            }
        } while (true);

        if (packet.audioData.length == frame.length) {
            packet.audioData = new byte[0];
        } else {
            // Without a frame only the bytes before the marker at idx go; the next call looks at it.
            int taken = found ? frame.length : 0;
            byte[] newData = new byte[packet.audioData.length - taken - idx];
            System.arraycopy(packet.audioData, idx + taken, newData, 0, newData.length);
            packet.audioData = newData;
        }
        return found;
    }

    /**
     * Stops at the first zero byte or at the end, and decodes with the platform default charset.
     */
    public static String readCString(final byte[] data) {
        int i = 0;
        while (i < data.length && data[i] != 0) {
            i++;
        }
        return new String(data, 0, i);
    }

    /**
     * Big-endian over at most the first four bytes, e.g. {0x01,0x02} gives 258 and an empty array
     * gives 0.
     */
    public static int readInt32(final byte[] data) {
        int ret = 0;
        for (int i = 0, len = Math.min(data.length, 4); i < len; ++i) {
            final byte b = data[i];
            ret = (ret << 8) + (b & 0xFF);
        }
        return ret;
    }

    /**
     * Needs at least eight bytes; unlike readInt32, a shorter array throws
     * ArrayIndexOutOfBoundsException.
     */
    public static long readInt64(final byte[] data) {
        long ret = 0;
        for (int i = 0; i < Long.SIZE / Byte.SIZE; ++i) {
            final byte b = data[i];
            ret = (ret << 8) | (b & 0xFF);
        }
        return ret;
    }

    public static byte[] concat(final byte[] a, final byte[] b) {
        final byte[] ret = new byte[a.length + b.length];
        System.arraycopy(a, 0, ret, 0, a.length);
        System.arraycopy(b, 0, ret, a.length, b.length);
        return ret;
    }

    /**
     * Combines the display rotation with the camera sensor's mounting angle; front cameras add the
     * angles, back cameras subtract, e.g. a back sensor at 90 with the display at 90 gives 0, and
     * a front sensor at 270 with the display at 90 gives 0.
     */
    public static int getCameraOrientation(Context context, int cameraId) {
        int rotation = ((android.view.WindowManager) context.getSystemService(
                Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
        android.hardware.Camera.getCameraInfo(cameraId, info);
        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
        } else {  // back-facing
            // Adding 360 before the modulo keeps the result in the range 0 to 359 when degrees
            // exceeds the sensor angle.
            result = (info.orientation - degrees + 360) % 360;
        }
        return result;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

}
