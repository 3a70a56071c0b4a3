// module.js: window.Module, the module calls of an H5 module page (operation, page event, link to
// module, page or mini program, share, text to speech, open file, showing a web page). The native
// handlers read a JSON string: {"params": <the page's argument>}, operation's own {name, params}
// as given; openFile takes its argument as it is.
(function () {
    if (window.Module || !window.xtBridge) return;
    window.Module = xtBridge.methods({}, ["operation", "callPageEvent", "linkToModule", "linkToPage",
        "linkToMiniProgram", "shareWXMessage", "setTextToSpeach", "stopTextToSpeach", "openFile",
        "showingWebviewPage"], function (name, data) {
        if (name == "openFile") return data;
        return JSON.stringify(name == "operation" ? data : {params: data});
    });
})();
