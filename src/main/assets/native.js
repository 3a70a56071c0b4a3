// native.js: window.Native, the app's container calls of an H5 module page (title, buttons, exit,
// location, scan, server time, save image, map navigation, cheat info, device and network).
// saveImage and navigationToMap read their argument as a JSON string {"params": ...}; the other
// calls take it as given. The three set* calls keep the page's action and run it when the app
// calls it back (back key, page shown again, right button tapped).
(function () {
    if (window.Native || !window.xtBridge) return;
    function action(name, jsHandler) {
        return function (data, fn) {
            if (typeof data == 'function') { fn = data; data = null; }
            xtBridge.onNative(jsHandler, fn);
            xtBridge.call(name, data, fn && function () {});
        };
    }
    window.Native = xtBridge.methods({
        setNavigationBarReturnButton: action("setNavigationBarReturnButton", "controlNativeReturnAction"),
        setViewAppearAction: action("setViewAppearAction", "controlViewAppearAction"),
        setNavigationBarRightButton: action("setNavigationBarRightButton", "controlNativeRightBtnAction")
    }, ["exitPage", "setNavigationBarTitle", "returnToPageCount", "getCacheLocation", "getLocation",
        "scanCode", "getServerTime", "saveImage", "navigationToMap", "getCheatInfo", "getDeviceInfo",
        "getNetworkStatus", "closeWindow", "getPageCache", "setPageCache"], function (name, data) {
        return name == "saveImage" || name == "navigationToMap" ? JSON.stringify({params: data}) : data;
    });
})();
