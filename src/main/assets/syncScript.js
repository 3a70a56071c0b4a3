// syncScript.js: the synchronous calls of an H5 module page, injected after native.js, aPaaS.js and
// module.js. Each returns at once the string that the native sync handler of that name answers
// (SyncBridgeInjector.nativeRequestSync): aPaaS.functionCheck and Module.checkPermission ("1" or
// "0"), aPaaS.getInfoSync, Native.getDeviceInfoSync (a JSON string). The argument goes as the JSON
// string {"params": <argument>} that the handlers read.
(function () {
    if (!window.SyncBridgeInjector || !window.aPaaS || !window.Native || !window.Module) return;
    function sync(target, name) {
        target[name] = function (data) {
            return SyncBridgeInjector.nativeRequestSync(JSON.stringify({handlerName: name, data: JSON.stringify({params: data})}));
        };
    }
    sync(aPaaS, "functionCheck");
    sync(aPaaS, "getInfoSync");
    sync(Native, "getDeviceInfoSync");
    sync(Module, "checkPermission");
})();
