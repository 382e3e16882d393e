/* Stand-in for Capacitor's PluginCall. */
package com.getcapacitor;

public class PluginCall {
    private final JSObject options;
    private JSObject resolved;
    private String rejected;

    public PluginCall(JSObject options) {
        this.options = options;
    }

    public String getString(String name) {
        return getString(name, null);
    }

    public String getString(String name, String defaultValue) {
        Object value = options.opt(name);
        return value instanceof String ? (String) value : defaultValue;
    }

    public void resolve() {
        resolve(new JSObject());
    }

    /**
     * This only stores the data for getResolved, whereas Capacitor's PluginCall sends it back to
     * the web side.
     */
    public void resolve(JSObject data) {
        resolved = data;
    }

    public void reject(String message) {
        rejected = message;
    }

    public JSObject getResolved() {
        return resolved;
    }

    public String getRejected() {
        return rejected;
    }
}
