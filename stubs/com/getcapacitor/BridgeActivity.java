/* Stand-in for Capacitor's BridgeActivity. */
package com.getcapacitor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.activity.result.ActivityResult;

import com.getcapacitor.annotation.CapacitorPlugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * This extends plain Activity and starts no WebView, unlike Capacitor's BridgeActivity, which
 * extends AppCompatActivity and hosts the web app. Here plugins are reached only through
 * callPlugin.
 */
public class BridgeActivity extends Activity {
    private final List<Class<? extends Plugin>> pluginClasses = new ArrayList<>();
    private final Map<String, Plugin> plugins = new HashMap<>();
    private final Map<Integer, Consumer<ActivityResult>> pendingResults = new HashMap<>();
    private int lastRequestCode;

    public void registerPlugin(Class<? extends Plugin> pluginClass) {
        pluginClasses.add(pluginClass);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        for (Class<? extends Plugin> pluginClass : pluginClasses) {
            try {
                Plugin plugin = pluginClass.getDeclaredConstructor().newInstance();
                plugin.activity = this;
                plugins.put(pluginClass.getAnnotation(CapacitorPlugin.class).name(), plugin);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The web app's side: calls a @PluginMethod by name. */
    public PluginCall callPlugin(String pluginName, String methodName, JSObject options)
        throws ReflectiveOperationException {
        Plugin plugin = plugins.get(pluginName);
        Method method = plugin.getClass().getMethod(methodName, PluginCall.class);
        if (!method.isAnnotationPresent(PluginMethod.class)) throw new NoSuchMethodException(methodName);
        PluginCall call = new PluginCall(options);
        method.invoke(plugin, call);
        return call;
    }

    void startForResult(Intent intent, Consumer<ActivityResult> callback) {
        // Kept once started, so an intent that nothing handles leaves nothing pending.
        startActivityForResult(intent, ++lastRequestCode);
        pendingResults.put(lastRequestCode, callback);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Consumer<ActivityResult> callback = pendingResults.remove(requestCode);
        if (callback != null) callback.accept(new ActivityResult(resultCode, data));
    }
}
