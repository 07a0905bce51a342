/*
 * Requests runtime permissions for an activity and closes that activity when any requested
 * permission is refused. The varargs constructor stores the list and, on Android 6.0 and later,
 * immediately asks for those not yet granted using requestCode. The activity must forward its
 * permission result callback to requestPermissionsResult, which acts only on results carrying the
 * same code.
 */
package com.dalrivel.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils extends ContextWrapper {

    private String[] permissions;

    private Activity activity;

    /**
     * Already 1 when the varargs constructor sends its request, since field initializers run
     * before the constructor body. Changing it afterwards makes requestPermissionsResult ignore
     * that request's result.
     */
    public int requestCode = 1;

    public PermissionUtils(Context base, Activity activity) {
        super(base);
        this.activity = activity;
    }

    public PermissionUtils(Context base, Activity activity, String... _permissions) {
        super(base);
        this.activity = activity;
        setPermissions(_permissions);
    }

    public void requestPermission() {
        // A null or empty list does nothing, and when every permission is already granted no
        // request is sent.
        if (permissions != null && permissions.length > 0) {
            List<String> pers = new ArrayList<>();
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(getApplicationContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                    //如果这个权限没有授予
                    pers.add(permission);
                }
            }

            if (!pers.isEmpty()) {
                //如果不为空
                String[] ps = new String[pers.size()];
                ActivityCompat.requestPermissions(activity, pers.toArray(ps), requestCode);
            }
        }

    }

    public void requestPermissionsResult(int _requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        // An empty grantResults array is ignored. The first denied entry shows the toast and
        // finishes the activity, and the break keeps this from happening more than once.
        if (_requestCode == requestCode && grantResults != null && grantResults.length > 0) {
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    //如果拒绝授予权限
                    Toast.makeText(getApplicationContext(), "拒绝权限将无法使用程序！", Toast.LENGTH_SHORT).show();
                    activity.finish();
                    break;
                }
            }
        }
    }

    public void setPermissions(String... _permissions) {
        this.permissions = _permissions;
        // Below API 23 the list is only stored; requestPermission itself checks no SDK level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            requestPermission();
    }

}
