/*
 * Keeps one shared manager that remembers the game's brightness and, through a main-looper
 * Handler, dims the window to 0 after a delay. startSleepTask restores the remembered level and
 * restarts that timer. init must run before any other method, because the handler and activity it
 * sets are used everywhere.
 */
package com.game.xg.lib;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.game.xg.lib.core.XGAppActivityBase;

/**
 * 窗口亮度管理
 */
public class XGBrightnessManager {
    private static XGBrightnessManager instance;
    Handler handler;
    /**
     * Delay in milliseconds given to postDelayed; 5000 dims the window 5 seconds after the last
     * startSleepTask.
     */
    int delayTime = 5000;
    // 延时后将屏幕亮度降为0
    Runnable sleepWindowTask = new Runnable() {
        @Override
        public void run() {
            context.runOnUiThread(new BrightnessRunnable(context, 0f));
        }
    };
    int gameBrightness;
    private XGAppActivityBase context;

    public static XGBrightnessManager getInstance() {
        if (instance == null) {
            instance = new XGBrightnessManager();
        }
        return instance;
    }

    public static void setBrightness(int brightness) {
        getInstance().setLight(brightness);
    }

    /**
     * 设置休眠时间
     */
    public static void setSleepTime(int time) {
        getInstance()._setSleepTime(time);
    }

    /**
     * 恢复亮度并重新开始休眠计时
     */
    public static void startSleepTask() {
        getInstance()._startSleepTask();
    }

    public void _setSleepTime(int time) {
        delayTime = time;
    }

    public void _startSleepTask() {
        this.setLight(gameBrightness);
        handler.removeCallbacks(sleepWindowTask);
        handler.postDelayed(sleepWindowTask, delayTime);
        Log.i("cocos", ("_startSleepTask delayTime=" + delayTime));
    }

    int getLightness(XGAppActivityBase activity) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // screenBrightness runs from 0 to 1, so 0.5 gives 127. The window default of -1 gives
        // -255, which setLight turns back into -1f.
        return (int) (255 * params.screenBrightness);
    }

    public void init(XGAppActivityBase activity) {
        context = activity;
        handler = new Handler(Looper.getMainLooper());
        gameBrightness = getLightness(activity);
    }

    /**
     * Records value as the level to restore, then applies value/255 on the UI thread; for example,
     * 255 becomes 1.0f.
     */
    void setLight(int value) {
        gameBrightness = value;
        context.runOnUiThread(new BrightnessRunnable(context, value / 255f));
    }

    void stopSleepTask() {
        handler.removeCallbacks(sleepWindowTask);
    }
}
