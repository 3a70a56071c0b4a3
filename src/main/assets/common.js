// common.js: the base of the H5 module page scripts, injected first. It asks the app for the
// WXJavaScriptBridge (BridgeInjector.injectJavascript) and holds calls made before the bridge is in
// through window.WXTempCallbacks, which the bridge runs once it is injected. xtBridge.call hands a
// call to the native handler of that name; xtBridge.methods gives an object one such method a name.
(function () {
    if (window.xtBridge) return;
    function withBridge(fn) {
        if (window.WXJavaScriptBridge) return fn(window.WXJavaScriptBridge);
        var waiting = window.WXTempCallbacks;
        window.WXTempCallbacks = (waiting || []).concat([fn]);
        if (!waiting) BridgeInjector.injectJavascript();
    }
    window.xtBridge = {
        call: function (name, data, callback) {
            withBridge(function (bridge) { bridge.callNative(name, data, callback); });
        },
        // fn answers the native side's callJSHandler(name)
        onNative: function (name, fn) {
            withBridge(function (bridge) { bridge.registerJSHandler(name, fn); });
        },
        // convert(name, data), if given, turns the page's argument into what that handler reads
        methods: function (target, names, convert) {
            function method(name) {
                return function (data, callback) {
                    if (typeof data == 'function') { callback = data; data = null; }
                    xtBridge.call(name, convert ? convert(name, data) : data, callback);
                };
            }
            for (var i = 0; i < names.length; i++) target[names[i]] = method(names[i]);
            return target;
        }
    };
    withBridge(function () {});
})();
