// lanling.js: run in the OA audit page once it has loaded: the native bridge, and the lanling object whose getSubmitData hands the page's form values to the app
BridgeInjector.injectJavascript();
window.lanling = { getSubmitData: function (formValues) { WXJavaScriptBridge.callNative('getSubmitData', formValues); } };
