package org.sytavik.wbpalmstar.engine;

import android.app.Activity;

/**
 * Stand-in for the hybrid engine's page activity (the engine is not in the tree), which the IM
 * screens return to when the IM part is not ready. It shows no page.
 */
public class EBrowserActivity extends Activity {
}
