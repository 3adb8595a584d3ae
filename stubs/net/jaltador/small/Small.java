/*
 * Stand-in for the plug-in framework (net.jaltador.small) that hosts this app: the app runs here
 * without it, so its set-up calls do nothing.
 */
package net.jaltador.small;

import android.app.Application;

public class Small {
    public static void preSetUp(Application context) {
    }

    public static void setLoadFromAssets(boolean flag) {
    }
}
