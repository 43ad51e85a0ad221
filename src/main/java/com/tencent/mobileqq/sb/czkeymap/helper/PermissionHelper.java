package com.tencent.mobileqq.sb.czkeymap.helper;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import com.tencent.mobileqq.sb.czkeymap.R;
import com.tencent.mobileqq.sb.czkeymap.view.PromptDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionHelper {
    public static final List<String> PERMISSIONS = new ArrayList<>(Arrays.asList(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    ));
    public static final int REQUEST_CODE = 10;

    /**
     * 申请必须的权限
     */
    public static boolean requestStoragePermissions(Activity activity){
        // Returns true only when a request was sent and the answer will arrive through
        // onRequestPermissionsResult. Returns false when all permissions are already granted, or
        // below M, where runtime grants do not apply.
        List<String> notGrantedPs = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : PERMISSIONS) {
                if (ActivityCompat.checkSelfPermission(activity,
                        permission) != PackageManager.PERMISSION_GRANTED) {
                    notGrantedPs.add(permission);
                }
            }
            if (notGrantedPs.size() > 0) {
                String[] permissions = notGrantedPs.toArray(new String[notGrantedPs.size()]);
                ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE);
                return true;
            }
        }
        return false;
    }

    /**
     * Handles only REQUEST_CODE; other codes return false. Any denial shows a prompt in which both
     * buttons finish the activity, and the positive button opens the app's settings first.
     */
    public static boolean onRequestPermissionsResult(final Activity activity, int requestCode, String[] permissions, int[] grantResults){
        switch (requestCode){
            case REQUEST_CODE:
                // An empty grantResults leaves this true, so the method returns true.
                boolean isAllGranted = true;
                for (int grantResult :
                        grantResults) {
                    isAllGranted = (grantResult == PackageManager.PERMISSION_GRANTED);
                    if (!isAllGranted) {
                        break;
                    }
                }
                if (!isAllGranted) {
                    PromptDialog promptDialog = new PromptDialog(activity,false);
                    promptDialog.setOnButtonClickListener((dialog, which) -> {
                        if (which == DialogInterface.BUTTON_POSITIVE)
                            AppSettingsLauncher.launch(activity, activity.getPackageName());
                        activity.finish();
                        dialog.dismiss();
                    });
                    promptDialog.setTitle(R.string.permission_need);
                    promptDialog.setMessage(activity.getString(R.string.permission_request));
                    promptDialog.setNegativeButton(R.string.dialog_cancel);
                    promptDialog.setPositiveButton(activity.getString(R.string.permission_grant));
                    promptDialog.show();
                 return false;
                }
                return true;
        }
        return false;
    }

    public static boolean hasPermission(Activity activity, String permission){
        // Below M, permissions are granted at install, so this always returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED)
                return true;
        }else {
            return true;
        }
        return false;
    }

    public static void requestPermission(Activity activity, String permissionName){
        String[] permissions = new String[]{
                permissionName
        };
        // Shares REQUEST_CODE, so this result goes through the same denial prompt.
        ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE);
    }
}
