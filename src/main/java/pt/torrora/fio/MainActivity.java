/*
 * Registers FioDevicePlugin before super.onCreate builds the bridge, so the web app can call it.
 */
package pt.torrora.fio;

import android.os.Bundle;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        registerPlugin(FioDevicePlugin.class);
        super.onCreate(savedInstanceState);
    }
}
