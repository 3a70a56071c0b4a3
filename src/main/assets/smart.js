// Page-side helper of smart pages, injected after the bridge script: window.smart calls the native
// handlers of the same names through WXJavaScriptBridge, and onTransferData listeners get the
// deltas that native pushes through transferDataFromNative.
(function () {
    if (window.smart || !window.WXJavaScriptBridge) return;
    var bridge = window.WXJavaScriptBridge;
    var listeners = [];
    function call(name) {
        return function (data, callback) { bridge.callNative(name, data, callback); };
    }
    window.smart = {
        getDeviceInfo: call("getDeviceInfo"),
        getNetworkStatus: call("getNetworkStatus"),
        getInitConfig: call("getInitConfig"),
        executeTrigger: function (name, params, callback) {
            var data = params || {};
            data.__triggerName = name;
            bridge.callNative("executeTrigger", data, callback);
        },
        onTransferData: function (listener) {
            listeners.push(listener);
            if (listeners.length == 1) bridge.callNative("registerTransferData", null);
        }
    };
    bridge.registerJSHandler("transferDataFromNative", function (data) {
        for (var i = 0; i < listeners.length; i++) listeners[i](data);
    });
})();
