package com.melredor.sdk;

import android.app.Application;

/**
 * The application base the SDK asks games to extend; the channels here need nothing at start.
 */
public class MLApplication extends Application {
}
