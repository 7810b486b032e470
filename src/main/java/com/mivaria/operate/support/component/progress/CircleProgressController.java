package com.mivaria.operate.support.component.progress;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * Shows an image as a spinner turning about its centre.
 */
public class CircleProgressController {

    /**
     * @param repeatCount turns after the first; Animation.INFINITE (-1) spins until stop
     * @param secondsPerTurn how long one turn takes
     */
    public static void apply(ImageView view, int repeatCount, int secondsPerTurn) {
        RotateAnimation rotate = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(secondsPerTurn * 1000L);
        rotate.setRepeatCount(repeatCount);
        rotate.setInterpolator(new LinearInterpolator());
        view.setVisibility(View.VISIBLE);
        view.startAnimation(rotate);
    }

    public static void stop(ImageView view) {
        view.clearAnimation();
        view.setVisibility(View.GONE);
    }
}
