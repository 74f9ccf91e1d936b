/*
 * Pairs one action with the permissions it needs and the request code used to ask for them.
 * request either runs the action directly or starts the system prompt. The helper never sees the
 * answer: the system delivers it, with requestCode, to the activity's onRequestPermissionsResult.
 */
package a;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

/**
 * Runs an action that needs permissions, asking for them first when they are missing.
 */
public class PermissionHelper {
    private final String[] permissions;
    private final Runnable action;
    private final int requestCode;

    public PermissionHelper(String[] permissions, Runnable action, int requestCode) {
        this.permissions = permissions;
        this.action = action;
        this.requestCode = requestCode;
    }

    /** Runs the action at once when every permission is granted, else asks for them. */
    public void request(Activity activity) {
        for (String permission : permissions) {
            // One missing permission is enough to request the whole array, so the answer covers
            // every permission.
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, permissions, requestCode);
                return;
            }
        }
        // Reached only when every permission is granted; an empty array runs the action at once.
        action.run();
    }

    /** Tells the user why the permission is needed. */
    public void onDenied(Activity activity) {
        Toast.makeText(activity, "The app needs access to your storage to list and keep your videos.", Toast.LENGTH_LONG).show();
    }
}
