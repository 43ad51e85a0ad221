/*
 * Records the screen, with microphone audio, to an MP4 in the public Movies directory using
 * MediaProjection and MediaRecorder, then closes itself. onCreate measures the display, registers
 * a receiver for the "extra_stop" broadcast and, once RECORD_AUDIO is granted, prepares the
 * recorder and starts. The first start asks the user for screen capture consent; onActivityResult
 * then mirrors the screen into the recorder's surface, starts it and moves the task back. The stop
 * broadcast, the projection ending and onDestroy all reach stopRecording, which releases
 * everything, and each state change is broadcast.
 */
package com.tencent.mobileqq.sb.czkeymap.helper;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.SparseIntArray;
import android.view.Surface;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.melsavio.common.utils.ToastUtils;
import com.tencent.mobileqq.sb.convert.log.Logger;
import com.tencent.mobileqq.sb.czkeymap.R;
import com.tencent.mobileqq.sb.czkeymap.utils.KeyDisplayUtils;
import com.tencent.mobileqq.sb.czkeymap.view.PromptDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import np.ActivityGuard;

public class RecordEmptyActivity extends AppCompatActivity {
    public static final String TAG = "RecordEmptyActivity";

    /**
     * Set only after MediaRecorder.start succeeds. stopRecording calls stop only while this is
     * true.
     */
    boolean isRecording = false;
    private int densityDpi;
    private MediaRecorder mediaRecorder;
    private VirtualDisplay virtualDisplay;
    private MediaProjectionManager projectionManager;
    private MediaProjection mediaProjection;
    private ProjectionCallback projectionCallback;

    /**
     * Static defaults that initScreenSize overwrites before prepareRecorder reads them. Because
     * they are static, the last measured size is shared with later instances.
     */
    private static int videoWidth = 1280;
    private static int videoHeight = 720;
    /**
     * Request code for the screen capture consent screen, matched in onActivityResult.
     */
    private static int requestCode = 100;
    private String outputPath;
    private int rotation;
    private StopRecordReceiver stopReceiver;

    /**
     * Every rotation maps to 0, so the orientation hint given to the recorder is 0 whatever the
     * rotation is.
     */
    private static final SparseIntArray orientationMap = new SparseIntArray();

    static {
        orientationMap.append(Surface.ROTATION_0, 0);
        orientationMap.append(Surface.ROTATION_90, 0);
        orientationMap.append(Surface.ROTATION_180, 0);
        orientationMap.append(Surface.ROTATION_270, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityGuard.check(this);
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_record_empty);
        // Must run before prepareRecorder, which reads the video size and rotation set here.
        initScreenSize();

        stopReceiver = new StopRecordReceiver();
        IntentFilter intentFilter = new IntentFilter("extra_stop");
        // Registered before recording starts so that a stop broadcast is not missed. onDestroy
        // unregisters it.
        registerReceiver(stopReceiver, intentFilter);

        if (PermissionHelper.hasPermission(this, Manifest.permission.RECORD_AUDIO)) {
            prepareRecorder();
            toggleRecording();
        } else {
            PermissionHelper.requestPermission(this, Manifest.permission.RECORD_AUDIO);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull final String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == PermissionHelper.REQUEST_CODE) {
            // Each granted entry prepares the recorder and starts. A denied entry shows a dialog
            // whose positive button asks again and whose other button closes the activity.
            for (int i : grantResults) {
                if (i == PackageManager.PERMISSION_GRANTED) {
                    prepareRecorder();
                    toggleRecording();
                } else {
                    PromptDialog promptDialog = new PromptDialog(this, false);
                    promptDialog.setOnButtonClickListener((dialog, which) -> {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            PermissionHelper.requestPermission(RecordEmptyActivity.this, Manifest.permission.RECORD_AUDIO);
                        } else {
                            finish();
                        }
                        dialog.dismiss();
                    });
                    promptDialog.setTitle(R.string.permission_need);
                    promptDialog.setMessage(getString(R.string.audio_permission_request));
                    promptDialog.setNegativeButton(R.string.dialog_cancel);
                    promptDialog.setPositiveButton(getString(R.string.permission_grant));
                    promptDialog.show();
                }
            }
        }
    }

    /**
     * The first call starts recording. A call while recording stops and finishes. Nothing starts
     * once a failed prepareRecorder has finished the activity.
     */
    private void toggleRecording() {
        if (isFinishing()) {
            return;
        }
        if (!isRecording) {
            startRecording();
        } else {
            stopAndFinish();
        }
    }

    private void prepareRecorder() {
        try {
            // MediaRecorder needs its setters in this order: sources, then output format, then
            // encoders, size, rate and file, then prepare. Calling them out of order throws
            // IllegalStateException, which the catch below turns into a toast and finish.
            mediaRecorder = new MediaRecorder();
            // projectionManager is set here and used later by startRecording and onActivityResult.
            projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setVideoSize(videoWidth, videoHeight);
            mediaRecorder.setVideoFrameRate(24);

            File directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
            if (!directory.exists()) {
                directory.mkdirs();
            }

            Date nowTime = new Date(System.currentTimeMillis());
            // The quoted text is a literal prefix, so names are the prefix followed by
            // _yyyyMMdd_HHmmss.mp4. Two recordings started within the same second get the same
            // name.
            SimpleDateFormat format = new SimpleDateFormat("'Virtual 10'_yyyyMMdd_HHmmss");
            String videoName = format.format(nowTime) + ".mp4";

            outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES) + File.separator + videoName;

            mediaRecorder.setOutputFile(outputPath);
            // 5 * 1024 * 1024 = 5,242,880 bits per second.
            mediaRecorder.setVideoEncodingBitRate(5 * 1024 * 1024);
            int orientation = orientationMap.get(rotation);
            Logger.e("12345", orientation + "旋转 = " + rotation);

            mediaRecorder.setOrientationHint(orientation);
            mediaRecorder.prepare();

        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.show(getApplicationContext(), R.string.record_fail);
            finish();
        }
    }

    private void startRecording() {
        // Without a projection, recording waits for the user's consent, and onActivityResult
        // starts it.
        if (mediaProjection == null) {
            startActivityForResult(projectionManager.createScreenCaptureIntent(), requestCode);
            return;
        }
        virtualDisplay = createVirtualDisplay();
        mediaRecorder.start();
        isRecording = true;
        sendRecordState();
    }

    private void stopAndFinish() {
        stopRecording();
        finish();
        // Tells the media scanner about the new file so that galleries can list it.
        MediaScannerConnection.scanFile(getApplicationContext(), new String[]{outputPath}, null, null);
    }

    private VirtualDisplay createVirtualDisplay() {
        // AUTO_MIRROR mirrors the default display into the recorder's input surface at the
        // measured size and density. That surface exists only after prepare.
        return mediaProjection.createVirtualDisplay("ScreenRecorder", videoWidth, videoHeight, densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mediaRecorder.getSurface(), null, null);
    }

    private void sendRecordState() {
        Intent intent = new Intent("extra_record_state");
        // The action and the extra key are the same string. The extra holds the current
        // isRecording.
        intent.putExtra("extra_record_state", isRecording);
        Logger.e(TAG, "录制状态改变 × " + isRecording);
        sendBroadcast(intent);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RecordEmptyActivity.requestCode) {
            if (resultCode != Activity.RESULT_OK) {
                // On denial the recording is ended, and the output file is deleted if one was
                // created.
                isRecording = false;
                sendRecordState();
                stopAndFinish();

                if (new File(outputPath).exists()) {
                    new File(outputPath).delete();
                }

                return;
            }
            try {
                projectionCallback = new ProjectionCallback();
                mediaProjection = projectionManager.getMediaProjection(resultCode, data);
                // Lets the recording end through stopAndFinish when the projection is stopped from
                // outside this activity.
                mediaProjection.registerCallback(projectionCallback, null);
                virtualDisplay = createVirtualDisplay();
                mediaRecorder.start();
                isRecording = true;
                sendRecordState();
                // Sends the activity to the background so the capture shows what was behind it.
                moveTaskToBack(true);
            } catch (IllegalStateException e) {
                Toast.makeText(this, R.string.media_recorder_fail, Toast.LENGTH_LONG).show();
                stopAndFinish();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A second call after stopAndFinish finds nothing left to release, but it still broadcasts
        // a false state.
        stopRecording();
        unregisterReceiver(stopReceiver);
        Logger.e("12345", " 录视频--ondestroy");
        // No path is set when the recorder was never prepared.
        if (outputPath != null) {
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{outputPath}, null, null);
        }
    }

    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
        // Ignores the requested animations and passes 0, 0, so opening and closing show no
        // transition.
        super.overridePendingTransition(0, 0);
    }

    /**
     * stop() throws when no valid data was recorded. The exception is logged, so the recorder,
     * the projection and the display below are still released, as is a recorder that never
     * started.
     */
    private void stopRecording() {
        try {
            if (isRecording) {
                mediaRecorder.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
        if (mediaProjection != null) {
            // Unregistering before stop keeps the projection's onStop from calling stopAndFinish
            // again from inside this method.
            if (projectionCallback != null) {
                mediaProjection.unregisterCallback(projectionCallback);
            }
            mediaProjection.stop();
            mediaProjection = null;
        }
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        isRecording = false;
        sendRecordState();
    }

    private boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    private void initScreenSize() {
        rotation = getWindowManager().getDefaultDisplay().getRotation();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        KeyDisplayUtils.fillRealMetrics(this, displayMetrics);
        densityDpi = displayMetrics.densityDpi;
        final int w = displayMetrics.widthPixels;
        final int h = displayMetrics.heightPixels;
        // Defaults to landscape, with the longer side as the width; in portrait at rotation 0 or
        // 180 the sides swap. For example, 1080 by 2340 metrics give 2340x1080 in landscape and
        // 1080x2340 in portrait.
        videoWidth = Math.max(w, h);
        videoHeight = Math.min(w, h);

        if (!isLandscape() && (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180)) {
            videoWidth = Math.min(w, h);
            videoHeight = Math.max(w, h);
        }

    }

    /**
     * Back presses are ignored, so recording ends only through the stop paths.
     */
    @Override
    public void onBackPressed() {

    }

    private class ProjectionCallback extends MediaProjection.Callback {
        @Override
        public void onStop() {
            stopAndFinish();
        }
    }

    class StopRecordReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the "extra_stop" action ends the recording.
            if (intent.getAction().equals("extra_stop")) {
                stopAndFinish();
            }
        }
    }
}
