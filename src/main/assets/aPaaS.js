// aPaaS.js: window.aPaaS, the platform calls of an H5 module page (token, server time, photo,
// queued submit, init params, log), each handed to the native handler of the same name as given.
// initWebLog, run by the app once the scripts are in, gives the page aPaaS.webLog (flylog.umd.js),
// whose records, and the page's uncaught errors, go to the app's sendLog.
(function () {
    if (window.aPaaS || !window.xtBridge) return;
    window.aPaaS = xtBridge.methods({
        initWebLog: function () {
            if (aPaaS.webLog || !window.flylog) return;
            aPaaS.webLog = flylog.create(function (record) { aPaaS.sendLog(record, function () {}); });
            window.addEventListener("error", function (e) {
                aPaaS.webLog.error(e.message, {source: e.filename, line: e.lineno});
            });
        }
    }, ["getToken", "getServerTime", "getPhoto", "submitQueueData", "getWebInitParams", "sendLog"]);
})();
