package app.video.call;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;

public class AudioPlayer {
    public static AudioPlayer instance;
    public MediaPlayer player = null;
    public AudioPlayer(Handler handler) {

    }
    //开始播放
    public void play(Context context, int rid, boolean looping) {
        // The existing player is reused; a new one is created only after the completion handler
        // has released the old one.
        if (player == null) {
            player = MediaPlayer.create(context, rid);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                // 播放完毕,自动调用此方法
                public void onCompletion(MediaPlayer arg0) {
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
