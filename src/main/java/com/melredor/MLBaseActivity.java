package com.melredor;

import android.app.Activity;

/**
 * Base of the SDK's own activities (the splash); they run before MLSDK.init, so nothing is passed on.
 */
public class MLBaseActivity extends Activity {
}
