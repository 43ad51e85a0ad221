/*
 * Holds one pending jump target taken from a notification's extras and opens it. readTarget stores
 * either a url or a class name, with url winning when both are present; launch then opens the url
 * in WebViewActivity or starts the named activity of this package, and clears the state
 * afterwards. The two calls are meant to run in that order on the shared instance.
 */
package com.tencent.mobileqq.sb.fcm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.mobileqq.sb.WebViewActivity;

public class JumpRouter {
    private static final String KEY_URL = "url";
    private static final String KEY_CLASS = "class";
    private static final String TAG = "JumpRouter";
    private static volatile JumpRouter sharedInstance;
    private String kind;
    private String target;

    private JumpRouter(){
        kind = "";
        target = "";
    }

    public static JumpRouter getInstance(){
        if(sharedInstance == null){
            synchronized (JumpRouter.class) {
                if(sharedInstance == null){
                    sharedInstance = new JumpRouter();
                }
            }
        }
        return sharedInstance;
    }

    /**
     * A null bundle, or one with neither key, leaves the previous kind and target unchanged.
     */
    public void readTarget(Bundle bundle){
        if(bundle == null){
            return;
        }
        String url = bundle.getString(KEY_URL);
        String cls = bundle.getString(KEY_CLASS);
        if(url != null){
            kind = "url";
            target = url;
        } else if(cls != null){
            kind = "class";
            target = cls;
        }
    }

    public void launch(Context context){
        if(context == null){
            return;
        }
        if(TextUtils.equals(kind, "url")){
            WebViewActivity.start(context, target);
        } else if(TextUtils.equals(kind, "class")){
            try {
                // The class name is resolved inside this app's package; a missing activity makes
                // startActivity throw, and the exception is swallowed so the tap does nothing.
                ComponentName name = new ComponentName(context, target);
                Intent intent = new Intent();
                intent.setComponent(name);
                // A non-activity context, such as the receiver's, can only start an activity with
                // NEW_TASK.
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            } catch (Exception ignore){

            }
        }
        // Reset after every attempt so a later launch without a fresh readTarget does nothing.
        target = "";
        kind = "";
    }
}
