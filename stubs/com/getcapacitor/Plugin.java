/* Stand-in for Capacitor's Plugin. */
package com.getcapacitor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.activity.result.ActivityResult;

import com.getcapacitor.annotation.ActivityCallback;

import java.lang.reflect.Method;

public class Plugin {
    BridgeActivity activity;

    /**
     * This returns a plain Activity, whereas Capacitor's Plugin.getActivity returns an
     * AppCompatActivity.
     */
    public Activity getActivity() {
        return activity;
    }

    public Context getContext() {
        return activity;
    }

    protected void startActivityForResult(PluginCall call, Intent intent, String callbackName) {
        activity.startForResult(intent, result -> {
            try {
                Method callback = getClass().getDeclaredMethod(callbackName, PluginCall.class, ActivityResult.class);
                if (!callback.isAnnotationPresent(ActivityCallback.class)) throw new NoSuchMethodException(callbackName);
                callback.setAccessible(true);
                callback.invoke(this, call, result);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        });
    }
}
