/*
 * Runs a flow for connected game controllers in two fragments: a prompt that lists external input
 * devices and a handle screen. Actions from the close button, the back key and the prompt fragment
 * all arrive through onActionSelected as CorrecteListener codes, which choose between Bluetooth
 * settings, the handle screen and a close confirmation. Once the handle fragment exists, touch,
 * generic motion and key events are offered to it before the default handling.
 */
package com.tencent.mobileqq.sb.handlecorrecte;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.tencent.mobileqq.sb.BaseActivity;
import com.tencent.mobileqq.sb.R;
import com.tencent.mobileqq.sb.czkeymap.DialogFactoryLib;

import np.u58f;

public class CorrecteActivity extends BaseActivity implements CorrecteListener{
    private Fragment promptFragment;
    private CorrecteHandleFragment handleFragment;

    private DialogFactoryLib.LaunchAppPromptDialog dialog = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        u58f.ؠ(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_correcte);
        setupStatusBar();
        // The close button takes the same path as back, so both ask for confirmation instead of
        // finishing directly.
        findViewById(R.id.close).setOnClickListener(v -> onActionSelected(ACTION_CLOSE));
        showPrompt();
    }

    @Override
    public void onActionSelected(int selected) {
        // Codes other than the three actions fall to the default branch and do nothing.
        switch (selected){
            case ACTION_CLOSE:
                showCloseDialog();
                break;
            case ACTION_BLUETOOTH_SETTINGS:
                openBluetoothSettings();
                break;
            case ACTION_START_HANDLE:
                showHandle();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        onActionSelected(ACTION_CLOSE);
    }

    private void showPrompt(){
        // Fragments are created lazily and kept, so switching back to a screen reuses the same
        // instance.
        if(promptFragment == null){
            promptFragment = new CorrectePromptFragment();
        }
        switchFragment(promptFragment);
    }

    private void showHandle(){
        if(handleFragment == null){
            handleFragment = new CorrecteHandleFragment();
        }
        switchFragment(handleFragment);
    }

    private void switchFragment(Fragment fragment){
        // replace removes whatever is in R.id.container, so only one of the two fragments is
        // attached at a time.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        getSupportFragmentManager().beginTransaction().show(fragment);
    }

    private void setupStatusBar(){
        // From Lollipop the status bar is drawn transparent with content laid out beneath it;
        // KitKat only offers the translucent-status flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    private void openBluetoothSettings(){
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
        // The settings screen may have no handler on some devices; the failure is logged and the
        // user stays on the prompt.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showCloseDialog(){
        // A non-null dialog means one is already built, so repeated close requests do not stack
        // dialogs; each button clears the field again.
        if (dialog != null) {
            return;
        }
        dialog = DialogFactoryLib.createPromptDialog(this);
        dialog.setMessage(R.string.handle_correcte_close_prompt);
        dialog.setPositiveButton(R.string.handle_correcte_continue, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CorrecteActivity.this.dialog.dismiss();
                CorrecteActivity.this.dialog = null;
            }
        });
        dialog.setNegativeButton(R.string.handle_correcte_close, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CorrecteActivity.this.dialog.dismiss();
                CorrecteActivity.this.dialog = null;
                // Only the close button ends the activity; continue just clears the dialog so a
                // later close request builds a fresh one.
                CorrecteActivity.this.finish();
            }
        });
    }

    // Input events go to the handle fragment first once it exists
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // handleFragment is never cleared, so after the handle screen has been shown once it keeps
        // receiving events even if the prompt replaces it.
        boolean handled = false;
        if(handleFragment != null){
            handled = handleFragment.handleMotionEvent(event);
        }
        return handled || super.onTouchEvent(event);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        boolean handled = false;
        if(handleFragment != null){
            handled = handleFragment.handleMotionEvent(event);
        }
        return handled || super.onGenericMotionEvent(event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Intercepting at dispatch rather than in onKeyDown lets the fragment see keys before any
        // focused view does.
        boolean handled = false;
        if(handleFragment != null){
            handled = handleFragment.handleKeyEvent(event);
        }
        return handled || super.dispatchKeyEvent(event);
    }
}
