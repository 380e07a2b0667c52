package app.video.call;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;

public class AudioPlayer {
    public static AudioPlayer instance;
    public MediaPlayer player = null;
    public int resId;
    public AudioPlayer(Handler handler) {

    }
    //开始播放
    public void play(Context context, int resId, boolean looping) {
        // The existing player is reused for the same sound; another sound replaces it. A new one is
        // also created after the completion handler has released the old one.
        if (player != null && this.resId != resId) {
            player.stop();
            player.release();
            player = null;
        }
        if (player == null) {
            this.resId = resId;
            player = MediaPlayer.create(context, resId);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                // 播放完毕,自动调用此方法
                public void onCompletion(MediaPlayer mp) {
                    // Releasing on completion makes the next play call create a fresh player. A
                    // looping player never completes, so it is kept.
                    if (player != null) {
                        player.stop();
                        player.release();
                        player = null;
                    }
                }
            });
        }
        try {
            player.setLooping(looping);
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
