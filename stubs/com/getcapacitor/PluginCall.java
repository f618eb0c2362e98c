// Stand-in for Capacitor's PluginCall: the options a web page sent, and what the plug-in resolved
// or the message it rejected with, kept so the host side can hand it back.
package com.getcapacitor;

public class PluginCall {
    private final JSObject data;
    private JSObject result;
    private String errorMessage;

    public PluginCall(JSObject data) {
        this.data = data;
    }

    public String getString(String name) {
        return data.optString(name, null);
    }

    public Boolean getBoolean(String name, Boolean defaultValue) {
        Object value = data.opt(name);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    public void resolve(JSObject value) {
        result = value;
    }

    public void reject(String message) {
        errorMessage = message;
    }

    public void reject(String message, Exception error) {
        reject(message);
    }

    public JSObject getResult() {
        return result;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
