// Stand-in for the Enhance SDK (an ad and monetisation service, not served here and not rebuilt): it
// follows the activity's life and claims no intent or broadcast.
package com.fgl.enhance;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public final class Enhance {
    private Enhance() {
    }

    public static void onActivityCreate(Activity activity, Bundle savedInstanceState) {
    }

    public static void onActivityStart(Activity activity) {
    }

    public static void onActivityStop(Activity activity) {
    }

    public static void onActivityPause(Activity activity) {
    }

    public static void onActivityResume(Activity activity) {
    }

    public static void onActivityDestroy(Activity activity) {
    }

    public static void onActivityBackPressed(Activity activity) {
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public static void emulateBroadcastReceive(Context context, Intent intent) {
    }

    public static boolean interceptIntent(Activity activity, Intent intent) {
        return false;
    }
}
