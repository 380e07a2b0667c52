/*
 * Text view that animates trailing dots. setTextWithAnim stores the full text and starts a loop on
 * the main-thread handler. Every 300 ms the loop shows the text with 3, 2, 1 and then 0 trailing
 * characters removed, and repeats. Any outside setText, or detaching from the window, cancels the
 * pending step.
 */
package com.welmelin.video.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.AppCompatTextView;

public class MoonTextView extends AppCompatTextView {

    public String text = "";

    /**
     * Number of trailing characters hidden on the next step; it cycles 3, 2, 1, 0 and then back to
     * 3.
     */
    public int dotCount = 3;

    public Handler handler = new Handler(Looper.getMainLooper());

    public MoonTextView(@NonNull Context context) {
        super(context);
    }

    public MoonTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MoonTextView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        super.setText(text, type);
        // The superclass constructor can call setText before this class's field initializers run,
        // so the handler may still be null here.
        if (handler != null) {
            handler.removeCallbacks(dotsRunnable);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A view taken off its window, or closed with its activity, stops its dots.
        handler.removeCallbacks(dotsRunnable);
    }

    public void setTextWithAnim(@StringRes int id) {
        setTextWithAnim(getResources().getString(id));
    }

    public void setTextWithAnim(String text) {
        this.text = text;
        updateDots();
    }

    public Runnable dotsRunnable = new Runnable() {
        @Override
        public void run() {
            updateDots();
        }
    };

    public void updateDots() {
        // The text is shortened only when it is longer than 3 characters, yet the loop keeps
        // reposting either way.
        if (text.length() > 3){
            setText(text.substring(0, text.length() - dotCount));
        }
        // This runs after setText has removed pending callbacks, so the loop's own text updates do
        // not stop it.
        if (--dotCount < 0) {
            dotCount = 3;
        }
        if (handler != null) {
            handler.postDelayed(dotsRunnable, 300);
        }
    }

}
