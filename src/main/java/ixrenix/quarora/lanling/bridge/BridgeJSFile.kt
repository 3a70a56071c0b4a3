package ixrenix.quarora.lanling.bridge

/**
 * 需要注入的Js代码文件
 */
val defaultInjectJs: String = """
;(function() {
    if (window.WXJavaScriptBridge) {
        return;
    }

    if (!window.onerror) {
        window.onerror = function(msg, url, line) {
            console.log("WXJavaScriptBridge: ERROR:" + msg + "@" + url + ":" + line);
        }
    }
    
    /// 记录JS调用Native时的回调，key为唯一标示，value为callback的函数
    var nativeResponsesMap = {};
    /// js注册的方法，可以在Native层被调用， key为方法名，value为js的function
    var jsHandlers = {};
    var uniqueId = 1;
    
    window.WXJavaScriptBridge = {
        callNative: _callNative,
        responseFromNative: _responseFromNative,
        registerJSHandler: _registerJSHandler,
        callFromNative: _callFromNative,
    };
    
    /// 调用Native注册的方法，
    /// handlerName为注册的方法名
    /// data 为方法的传参，data可以为任意类型，此处采用透传操作，不对数据做限制
    /// responseCallback 执行方法之后的回调，根据方法不同，可能存在native回传数据给js
    function _callNative(handlerName, data, responseCallback){
        if (arguments.length == 2 && typeof data == 'function') {
            responseCallback = data;
            data = null;
        }
        var message = {"handlerName":handlerName, "data":data};
        if(responseCallback){
            var identifier = _createIdentifier();
            nativeResponsesMap[identifier] = responseCallback;
            message["jsResponseID"] = identifier;
        }
        _postToNative(message);
    };
    
    /// JS层调用该方法将数据传递到native层，所有的传递都会被封装成一个message对象
    function _postToNative(message){
        BridgeInjector.postMessage(JSON.stringify(message));
    };
    
    /// 响应native层的回调，从native层传递到JS，传递也是封装成一个message
    function _responseFromNative(messageJson){
        if(!messageJson) return;
        var message = messageJson;
        if(typeof(messageJson) == 'string'){
            message = JSON.parse(messageJson);
        }
        console.log("WXJavaScriptBridge: Info:" + message);
        var responseCallback = nativeResponsesMap[message.jsResponseID];
        if(responseCallback){
            responseCallback(message.data);
            delete nativeResponsesMap[message.jsResponseID];
        }
    }
    
    /// 注册js层方法
    function _registerJSHandler(handlerName, callback){
        if(typeof(callback) !=  'function') return;
        jsHandlers[handlerName] = callback;
    }
    
    /// native调用js层注册的方法
    function _callFromNative(messageJson){
        if(!messageJson) return;
        var message = messageJson;
        if(typeof(messageJson) == 'string'){
            message = JSON.parse(messageJson);
        }
        console.log("WXJavaScriptBridge: Info:" + message);
        var jsHandler = jsHandlers[message.handlerName];
        if(!jsHandler){
            console.log("WXJavaScriptBridge: WARNING: no jsHandler for message from Native:", message);
            return;
        }
        
        // 存在回调
        if(message.nativeResponseID){
            jsHandler(message.data, function(params){
                message.data = params;
                _postToNative(message);
            });
            return;
        }
        jsHandler(message.data);
    }
    
    function _createIdentifier(){
        return 'identifier_' + (uniqueId++) + '_' + new Date().getTime();
    };

    function _callTempCallbacks() {
        var callbacks = window.WXTempCallbacks;
        delete window.WXTempCallbacks;
        if (!callbacks) return;
        for (var i = 0; i < callbacks.length; i++) {
            if (typeof(callbacks[i]) != 'function') continue;
            callbacks[i](WXJavaScriptBridge);
        }
    };
    setTimeout(_callTempCallbacks, 0);
})();
""".trimIndent()
