package com.selvovia.su;

import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * Runtime permission requests (Android 6.0 and above) by request code. Code 7 asks for
 * WRITE_EXTERNAL_STORAGE, which the image cache needs.
 */
public class PermissionUtils {
    public static final int CODE_WRITE_EXTERNAL_STORAGE = 7;

    /**
     * Told when the permission behind requestCode is granted.
     */
    public interface PermissionGrant {
        void onPermissionGranted(int requestCode);
    }

    /**
     * Calls grant at once when the permission is already held; otherwise asks the user, and the
     * answer comes back through the activity's onRequestPermissionsResult.
     */
    public static void requestPermission(Activity activity, int requestCode, PermissionGrant grant) {
        String permission = getPermission(requestCode);
        if (permission == null) {
            return;
        }
        if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            grant.onPermissionGranted(requestCode);
        } else {
            activity.requestPermissions(new String[]{permission}, requestCode);
        }
    }

    /**
     * Forwarded from onRequestPermissionsResult: calls grant if the user allowed it.
     */
    public static void requestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                                int[] grantResults, PermissionGrant grant) {
        if (getPermission(requestCode) == null) {
            return;
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            grant.onPermissionGranted(requestCode);
        }
    }

    private static String getPermission(int requestCode) {
        switch (requestCode) {
            case CODE_WRITE_EXTERNAL_STORAGE:
                // Fully qualified: com.selvovia.su.Manifest has the same simple name.
                return android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
            default:
                return null;
        }
    }
}
