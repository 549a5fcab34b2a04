/*
 * Stand-in for the Cocos2d-x engine's activity, which loads the native game and its GL view.
 * The engine and its renderer are not rebuilt here: this is a plain Activity that RiverIQ extends.
 */
package org.cocos2dx.lib;

import android.app.Activity;

/**
 * With an empty body, RiverIQ's lifecycle calls in these tests go straight to
 * android.app.Activity.
 */
public class Cocos2dxActivity extends Activity {
}
