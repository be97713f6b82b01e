/*
 * Runs PagerCalendar.requestPermission only once both camera and external-storage write
 * permissions are held. When they are missing, requestPermissionWithCheck asks the system for them
 * with request code 0. The activity must forward the answer to onRequestPermissionsResult, which
 * calls requestPermission, multiDenied or multiNeverAsk.
 */
package org.belriren.calendar;

import android.os.Build;
import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

/**
 * 处理 PagerCalendar 的相机和存储权限请求
 */
final class PagerCalendarPermissionsDispatcher {

    private static final int REQUEST_REQUESTPERMISSION = 0;

    private static final String[] PERMISSION_REQUESTPERMISSION = new String[] {"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"};

    /**
     * The private constructor means only the static entry points are used.
     */
    private PagerCalendarPermissionsDispatcher() {
    }

    static void requestPermissionWithCheck(PagerCalendar target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_REQUESTPERMISSION)) {
            target.requestPermission();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_REQUESTPERMISSION, REQUEST_REQUESTPERMISSION);
        }
    }

    static void onRequestPermissionsResult(PagerCalendar target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_REQUESTPERMISSION:
                // Below target SDK 23, grantResults cannot be relied on, so the real permission
                // state is checked instead.
                if (PermissionUtils.getTargetSdkVersion(target) < Build.VERSION_CODES.M && !PermissionUtils.hasSelfPermissions(target, PERMISSION_REQUESTPERMISSION)) {
                    // targetSdk 低于 23 且权限未授予时按拒绝处理
                    target.multiDenied();
                    return;
                }
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.requestPermission();
                } else {
                    // No rationale after a denial means the user chose never to be asked again.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_REQUESTPERMISSION)) {
                        target.multiNeverAsk();
                    } else {
                        target.multiDenied();
                    }
                }
                break;
            // Other request codes are ignored.
            default:
                break;
        }
    }
}
