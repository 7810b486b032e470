/*
 * Shows a two-second fade-in splash from the ml_splash layout, then starts the game activity and
 * closes itself. onCreate sets the layout and begins the animation, whose end listener calls
 * launchGame. The game activity class is looked up by name at runtime.
 */
package com.melredor.sdk;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.melredor.MLBaseActivity;

public class SplashActivity extends MLBaseActivity{
  
    public static void launchGame(SplashActivity act) {
      
      act.startGameActivity();
    }

    public final void startGameActivity() {

      try {
        // If the class cannot be loaded, the exception is only printed and the splash stays on
        // screen.
        Class<?> cls = Class.forName("com.game.xg.sanguo.XGAppActivity");
        Intent intent = new Intent(this, cls);
        startActivity(intent);
        this.finish();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    @Override
    public void onCreate(Bundle bundle) {

      super.onCreate(bundle);

      setContentView(getResources().getIdentifier("ml_splash", "layout", getPackageName()));
      playSplashAnimation();
    }

    public final void playSplashAnimation() {

      final AlphaAnimation animation = new AlphaAnimation(0, 1);
      animation.setRepeatMode(AlphaAnimation.REVERSE);
      // A repeat count of 0 plays the fade once, so the REVERSE repeat mode never comes into play.
      animation.setRepeatCount(0);
      animation.setDuration(2000);
      View img = findViewById(getResources().getIdentifier("ml_splash_img", "id", getPackageName()));
      if (img == null) {
        // fall back to the first child of the splash layout shown
        int layoutId = getResources().getIdentifier("ml_splash_layout", "id", getPackageName());
        RelativeLayout layout = findViewById(layoutId);
        img = layout.getChildAt(0);
      }

      // The animation is attached rather than started and runs when the view is next drawn, which
      // is why a listener attached afterwards still gets its end callback.
      img.setAnimation(animation);

      animation.setAnimationListener(new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {}

        @Override
        public void onAnimationEnd(Animation animation) {

          launchGame(SplashActivity.this);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {}
      });
    }
}
