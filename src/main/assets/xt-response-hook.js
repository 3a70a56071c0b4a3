// xt-response-hook.js: hands the text of the H5 module page's XHR and fetch responses that carry an
// error_type to the app's xtResponseHook handler, which signs the user out when it is "401" (the
// account signed in on another device).
(function () {
    if (window.xtResponseHooked || !window.xtBridge) return;
    window.xtResponseHooked = true;
    function report(text) {
        if (typeof text == "string" && text.indexOf("error_type") != -1) xtBridge.call("xtResponseHook", text);
    }
    var send = XMLHttpRequest.prototype.send;
    XMLHttpRequest.prototype.send = function () {
        this.addEventListener("load", function () {
            if (!this.responseType || this.responseType == "text") report(this.responseText);
        });
        return send.apply(this, arguments);
    };
    if (!window.fetch) return;
    var fetch = window.fetch;
    window.fetch = function () {
        return fetch.apply(window, arguments).then(function (response) {
            response.clone().text().then(report, function () {});
            return response;
        });
    };
})();
