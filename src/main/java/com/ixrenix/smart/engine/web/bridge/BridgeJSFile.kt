package com.ixrenix.smart.engine.web.bridge

/**
 * 给web注入的js代码
 * 此处为默认js代码
 */
val defaultInjectJs = ";(function() {\n" +
        "    if (window.WXJavaScriptBridge) {\n" +
        "        return;\n" +
        "    }\n" +
        "\n" +
        "    if (!window.onerror) {\n" +
        "        window.onerror = function(msg, url, line) {\n" +
        "            console.log(\"WXJavaScriptBridge: ERROR:\" + msg + \"@\" + url + \":\" + line);\n" +
        "        }\n" +
        "    }\n" +
        "    \n" +
        "    /// 记录JS调用Native时的回调，key为唯一标示，value为callback的函数\n" +
        "    var nativeResponsesMap = {};\n" +
        "    /// js注册的方法，可以在Native层被调用， key为方法名，value为js的function\n" +
        "    var jsHandlers = {};\n" +
        "    var uniqueId = 1;\n" +
        "    \n" +
        "    window.WXJavaScriptBridge = {\n" +
        "        callNative: _callNative,\n" +
        "        responseFromNative: _responseFromNative,\n" +
        "        registerJSHandler: _registerJSHandler,\n" +
        "        callFromNative: _callFromNative,\n" +
        "    };\n" +
        "    \n" +
        "    /// 调用Native注册的方法，\n" +
        "    /// handlerName为注册的方法名\n" +
        "    /// data 为方法的传参，data可以为任意类型，此处采用透传操作，不对数据做限制\n" +
        "    /// responseCallback 执行方法之后的回调，根据方法不同，可能存在native回传数据给js\n" +
        "    function _callNative(handlerName, data, responseCallback){\n" +
        "        if (arguments.length == 2 && typeof data == 'function') {\n" +
        "            responseCallback = data;\n" +
        "            data = null;\n" +
        "        }\n" +
        "        var message = {\"handlerName\":handlerName, \"data\":data};\n" +
        "        if(responseCallback){\n" +
        "            var identifier = _createIdentifier();\n" +
        "            nativeResponsesMap[identifier] = responseCallback;\n" +
        "            message[\"jsResponseID\"] = identifier;\n" +
        "        }\n" +
        "        _postToNative(message);\n" +
        "    };\n" +
        "    \n" +
        "    /// JS层调用该方法将数据传递到native层，所有的传递都会被封装成一个message对象\n" +
        "    function _postToNative(message){\n" +
        "        BridgeInjector.postMessage(JSON.stringify(message));\n" +
        "    };\n" +
        "    \n" +
        "    /// 响应native层的回调，从native层传递到JS，传递也是封装成一个message\n" +
        "    function _responseFromNative(messageJson){\n" +
        "        if(!messageJson) return;\n" +
        "        var message = messageJson;\n" +
        "        if(typeof(messageJson) == 'string'){\n" +
        "            message = JSON.parse(messageJson);\n" +
        "        }\n" +
        "        console.log(\"WXJavaScriptBridge: Info:\" + message);\n" +
        "        var responseCallback = nativeResponsesMap[message.jsResponseID];\n" +
        "        if(responseCallback){\n" +
        "            if(message.handlerName == \"scan\"){\n" +
        "                /// scan 扫码为可持续回调语义（连续扫码 continuous 下 native 每次采集\n" +
        "                /// 都以同一 jsResponseID 回传）；data 带 __scan_end 为扫码页关闭的\n" +
        "                /// 终止标志，仅删除回调映射结束持续回调，不再回调 H5\n" +
        "                if(message.data && message.data.__scan_end){\n" +
        "                    delete nativeResponsesMap[message.jsResponseID];\n" +
        "                }else{\n" +
        "                    responseCallback(message.data);\n" +
        "                }\n" +
        "            }else{\n" +
        "                responseCallback(message.data);\n" +
        "                delete nativeResponsesMap[message.jsResponseID];\n" +
        "            }\n" +
        "        }\n" +
        "    }\n" +
        "    \n" +
        "    /// 注册js层方法\n" +
        "    function _registerJSHandler(handlerName, callback){\n" +
        "        if(typeof(callback) !=  'function') return;\n" +
        "        jsHandlers[handlerName] = callback;\n" +
        "    }\n" +
        "    \n" +
        "    /// native调用js层注册的方法\n" +
        "    function _callFromNative(messageJson){\n" +
        "        if(!messageJson) return;\n" +
        "        var message = messageJson;\n" +
        "        if(typeof(messageJson) == 'string'){\n" +
        "            message = JSON.parse(messageJson);\n" +
        "        }\n" +
        "        console.log(\"WXJavaScriptBridge: Info:\" + message);\n" +
        "        var jsHandler = jsHandlers[message.handlerName];\n" +
        "        if(!jsHandler){\n" +
        "            console.log(\"WXJavaScriptBridge: WARNING: no jsHandler for message from Native:\", message);\n" +
        "            return;\n" +
        "        }\n" +
        "        \n" +
        "        // 存在回调\n" +
        "        if(message.nativeResponseID){\n" +
        "            jsHandler(message.data, function(params){\n" +
        "                message.data = params;\n" +
        "                _postToNative(message);\n" +
        "            });\n" +
        "            return;\n" +
        "        }\n" +
        "        jsHandler(message.data);\n" +
        "    }\n" +
        "    \n" +
        "    function _createIdentifier(){\n" +
        "        return 'identifier_' + (uniqueId++) + '_' + new Date().getTime();\n" +
        "    };\n" +
        "\n" +
        "    function _callTempCallbacks() {\n" +
        "        var callbacks = window.WXTempCallbacks;\n" +
        "        delete window.WXTempCallbacks;\n" +
        "        if (!callbacks) return;\n" +
        "        for (var i = 0; i < callbacks.length; i++) {\n" +
        "            if (typeof(callbacks[i]) != 'function') continue;\n" +
        "            callbacks[i](WXJavaScriptBridge);\n" +
        "        }\n" +
        "    };\n" +
        "    setTimeout(_callTempCallbacks, 0);\n" +
        "})();"
