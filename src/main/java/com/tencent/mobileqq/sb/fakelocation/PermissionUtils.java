package com.tencent.mobileqq.sb.fakelocation;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.tencent.mobileqq.sb.R;
import com.tencent.mobileqq.sb.XApp;

/**
 * Permission helper.
 */
 public abstract class PermissionUtils {
  /**
   * Requests the given permission.
   * If a rationale with an additional explanation should be shown to the user,
   * displays a dialog that triggers the request.
   */
  public static void requestLocationPermission(AppCompatActivity activity, int requestId, String requestPermission, boolean finishActivity) {

    //使用该方法，查看一次请求，用户是否选择了不再提示。
    boolean shouldShowRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(
            activity,
            requestPermission);
    // True when the user denied the permission before without choosing "don't ask again". The
    // dialog explains the request first, and its OK button then makes the request.
    if (shouldShowRequestPermissionRationale) {
      RationaleDialog.newInstance(requestId, finishActivity).show(
              activity.getSupportFragmentManager(),
              "dialog");
    } else {
      //如果返回 false，则是用户选择了不再提示，或者 Permission 不要求提示问题。
      ActivityCompat.requestPermissions(
              activity,
              new String[] { requestPermission },
              requestId);
    }
  }

  /**
   * Checks if the {@code grantResults} contain the permission specified by {@code permission}.
   */
  public static boolean isPermissionGranted(String[] requestedPermissions, int[] grantResults,
                                            String permission) {
    // The two arrays are parallel, so the result is looked up by permission name. A permission
    // that is absent from the request, or empty arrays, give false.
    for (int i = 0; i < requestedPermissions.length; i++) {
      if (permission.equals(requestedPermissions[i])) {
        return grantResults[i] == PackageManager.PERMISSION_GRANTED;
      }
    }
    return false;
  }

  /**
   * A dialog displaying additional explanation for the permission request. Triggers the request
   * upon confirmation.
   */
  public static class RationaleDialog extends DialogFragment {

    private static final String REQUEST_CODE_KEY = "requestCode";
    private static final String FINISH_KEY = "finish";

    /**
     * Creates a new instance of this dialog and returns the instance.
     *
     * @param finishActivity 当弹出框消失时，是否结束这个 activity
     * @return the DialogFragment.
     */
    public static RationaleDialog newInstance(int requestCode, boolean finishActivity) {
      // requestCode and the finish flag are kept in the arguments so they survive recreation of
      // the fragment. Constructor fields would not.
      Bundle args = new Bundle();
      args.putInt(REQUEST_CODE_KEY, requestCode);
      args.putBoolean(FINISH_KEY, finishActivity);
      RationaleDialog rationaleDialog = new RationaleDialog();
      rationaleDialog.setArguments(args);
      return rationaleDialog;
    }

    private boolean finishOnDismiss = false;

    /**
     * 继承DialogFragment，实现onCreateDialog方法创建Dialog。
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
      final Bundle arguments = getArguments();
      final int requestCode = arguments.getInt(REQUEST_CODE_KEY);
      // The finish flag is read again each time the dialog is built, for example after recreation.
      finishOnDismiss = arguments.getBoolean(FINISH_KEY);
      return new AlertDialog.Builder(getActivity())
              .setMessage(R.string.permission_rationale_location)
              .setPositiveButton(
                      android.R.string.ok,
                      new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                          // This always requests ACCESS_FINE_LOCATION, whatever permission the
                          // caller passed to requestLocationPermission.
                          ActivityCompat.requestPermissions(
                                  getActivity(),
                                  new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
                                  requestCode);
                          // Cleared so that dismissing the dialog after OK leaves the activity
                          // open. Cancel and back keep the flag set, so those close the activity.
                          finishOnDismiss = false;
                        }
                      })
              .setNegativeButton(android.R.string.cancel, null /* listener */)
              .create();
    }

    /**
     * 当弹出框消失时，是否结束这个 activity
     */
    @Override
    public void onDismiss(DialogInterface dialogInterface) {
      super.onDismiss(dialogInterface);
      // Runs on every dismissal path, including the OK button.
      if (finishOnDismiss) {
        Toast.makeText(XApp.getInstance(), R.string.permission_required_toast, Toast.LENGTH_SHORT).show();
        getActivity().finish();
      }
    }
  }

  /**
   * A dialog that displays a "permission denied" alert to the user. Dismissing the
   * dialog closes the Activity if that was requested.
   */
  public static class PermissionDeniedDialog extends DialogFragment {
    private static final String FINISH_KEY = "finish";

    /**
     * Creates a new instance of this dialog and returns the instance.
     *
     * @param finishActivity If true, close the Activity when the user dismisses the dialog
     * @return the DialogFragment.
     */
    public static PermissionDeniedDialog newInstance(boolean finishActivity) {
      Bundle arguments = new Bundle();
      arguments.putBoolean(FINISH_KEY, finishActivity);
      PermissionDeniedDialog dialog = new PermissionDeniedDialog();
      dialog.setArguments(arguments);
      return dialog;
    }

    private boolean finishOnDismiss = false;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
      // Same as RationaleDialog: the flag comes from the arguments so it survives recreation.
      finishOnDismiss = getArguments().getBoolean(FINISH_KEY);
      return new AlertDialog.Builder(getActivity())
              .setMessage(R.string.location_permission_denied)
              .setPositiveButton(android.R.string.ok, null /* onClickListener */)
              .create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
      super.onDismiss(dialog);
      if (finishOnDismiss) {
        Toast.makeText(XApp.getInstance(), R.string.permission_required_toast, Toast.LENGTH_SHORT).show();
        // getActivity can be null once the fragment is detached.
        if (getActivity() != null) {
          getActivity().finish();
        }
      }
    }
  }
}
