// Stand-in for the Cocos Creator engine (a whole engine, not rebuilt): plain; it logs what the game would receive.
package com.cocos.lib;

import android.app.Activity;

public class CocosActivity extends Activity {
}
