// flylog.umd.js: the web log of H5 module pages. flylog.create(send) gives a logger whose debug,
// info, warn and error(message, extra) hand send one record: level, message, page url, time and
// the fields of extra. aPaaS.initWebLog makes the page's logger, sending through the app's sendLog.
(function (root) {
    if (root.flylog) return;
    root.flylog = {
        create: function (send) {
            function log(level) {
                return function (message, extra) {
                    var record = {level: level, message: String(message), url: root.location ? root.location.href : "", time: new Date().getTime()};
                    for (var key in extra || {}) record[key] = extra[key];
                    send(record);
                };
            }
            return {debug: log("debug"), info: log("info"), warn: log("warn"), error: log("error")};
        }
    };
})(this);
