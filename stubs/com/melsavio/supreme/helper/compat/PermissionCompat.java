package com.melsavio.supreme.helper.compat;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.melsavio.supreme.client.core.CoreManager;
import com.melsavio.supreme.client.stub.StubConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the virtual-app engine's runtime-permission helper. Apps in the space run with
 * the host's permissions (ext = the 64-bit addon's), so a permission is missing when that package
 * lacks it; requests go through a headless fragment on the given Activity.
 */
public class PermissionCompat {

    public interface CallBack {
        boolean onResult(int requestCode, String[] permissions, int[] grantResults);
    }

    private static final int REQUEST_CODE = 0x5e1f;

    public static boolean needsRuntimePermission(int targetSdkVersion) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && targetSdkVersion >= Build.VERSION_CODES.M;
    }

    public static String[] findDangerousPermissions(PackageInfo info, boolean ext) {
        if (info == null || info.requestedPermissions == null) {
            return null;
        }
        PackageManager pm = CoreManager.get().getContext().getPackageManager();
        List<String> list = new ArrayList<>();
        for (String permission : info.requestedPermissions) {
            try {
                PermissionInfo pi = pm.getPermissionInfo(permission, 0);
                if ((pi.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_DANGEROUS) {
                    list.add(permission);
                }
            } catch (PackageManager.NameNotFoundException e) {
                // not a platform permission
            }
        }
        return list.toArray(new String[0]);
    }

    public static String[] findMissingPermissions(PackageInfo info, boolean ext) {
        return findMissingPermissions(findDangerousPermissions(info, ext), ext);
    }

    public static String[] findMissingPermissions(String[] permissions, boolean ext) {
        if (permissions == null) {
            return null;
        }
        Context context = CoreManager.get().getContext();
        String owner = ext ? StubConfig.ADDON_PACKAGE_NAME : context.getPackageName();
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (context.getPackageManager().checkPermission(permission, owner) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing.toArray(new String[0]);
    }

    public static boolean isAllGranted(int[] grantResults) {
        if (grantResults == null) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean isRequestGranted(int[] grantResults) {
        return isAllGranted(grantResults);
    }

    /** The callback runs once the user answered, on the main thread. */
    public static void requestPermissions(final Activity activity, boolean ext, final String[] permissions,
                                          final CallBack callBack) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (activity == null || activity.isFinishing() || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    int[] results = new int[permissions.length];
                    // Below M every permission is granted at install; without an Activity none can be asked.
                    java.util.Arrays.fill(results, activity == null || activity.isFinishing()
                            ? PackageManager.PERMISSION_DENIED : PackageManager.PERMISSION_GRANTED);
                    callBack.onResult(REQUEST_CODE, permissions, results);
                    return;
                }
                RequestFragment fragment = new RequestFragment();
                fragment.permissions = permissions;
                fragment.callBack = callBack;
                activity.getFragmentManager().beginTransaction().add(fragment, "supreme_permission").commitAllowingStateLoss();
            }
        });
    }

    public static class RequestFragment extends Fragment {
        String[] permissions;
        CallBack callBack;

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (permissions == null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            requestPermissions(permissions, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] result, int[] grantResults) {
            if (requestCode != REQUEST_CODE || callBack == null) {
                return;
            }
            callBack.onResult(requestCode, result, grantResults);
            callBack = null;
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
