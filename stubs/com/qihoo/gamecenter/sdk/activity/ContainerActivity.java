package com.qihoo.gamecenter.sdk.activity;

import android.app.Activity;

/**
 * Stand-in for the 360 game SDK's screen activity, named in the intents the code builds; the
 * Matrix stand-in answers those intents without showing it.
 */
public class ContainerActivity extends Activity {
}
