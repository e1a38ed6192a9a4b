/*
 * Wraps runtime permission requests for EmpireActivity. askForMPermissions returns true without
 * asking when isMarshmallow is false. Otherwise it starts an asynchronous request and returns
 * false, and the outcome arrives in the activity's permission callback. hasPermission reports
 * whether every given permission is already granted.
 */
package com.jalnotor.empire.legends.android.tools;

import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.jalnotor.empire.legends.android.activities.EmpireActivity;

public final class PermissionsCompat {

    public static boolean askForMPermissions(EmpireActivity activity, int requestCode, int rationaleRes, String... permissions) {
        if (EmpireActivity.isMarshmallow()) {
            // Only the first permission decides whether the rationale toast shows, so permissions
            // must hold at least one entry.
            if (activity.shouldShowRequestPermissionRationale(permissions[0])) {
                UIHelper.toast(activity, activity.getString(rationaleRes));
            }
            // Can be Write On Storage, etc
            ActivityCompat.requestPermissions(activity,
                    permissions,
                    requestCode);

            return false;
        }

        return true;
    }

    public static boolean hasPermission(EmpireActivity activity, String... permissions) {

        boolean hasPermissions = true;

        for (String permission : permissions) {
            // &= does not short-circuit, so every permission is checked. With no permissions the
            // result stays true.
            hasPermissions &= (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED);
        }

        return hasPermissions;
    }

}
