package app.video.animation;

import android.animation.ValueAnimator;

import com.welmelin.video.ui.widget.TouchMoveVideoSurfaceView;

public class TouchMoveAnimListener implements ValueAnimator.AnimatorUpdateListener {
    public final TouchMoveVideoSurfaceView view;

    /**
     * Keeps the view whose size is driven by the animator.
     */
    public TouchMoveAnimListener(TouchMoveVideoSurfaceView touchMoveVideoSurfaceView) {
        view = touchMoveVideoSurfaceView;
    }
    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        // Interpolates each dimension linearly between the device size (v = 0) and the pre size (v
        // = 100). For example, deviceWidth 1080, preWidth 360 and v 50 give 720*50/100+360 = 720.
        // The result is truncated to int.
        float v = (Float) valueAnimator.getAnimatedValue();
        view.setLayoutSize(
                (int) ((view.deviceWidth - view.preWidth) * (100 - v) / 100 + view.preWidth),
                (int) ((view.deviceHeight - view.preHeight) * (100 - v) / 100 + view.preHeight)
        );
    }
}
