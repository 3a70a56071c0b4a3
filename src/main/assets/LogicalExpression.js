// FlyCode's logic-expression script (loaded as 0-LEcode): evalLogicalExpression for le: expressions, whose functions
// JsBridge answers as expression literals, and the permission functions that login registers and pages check.
var __lePermissions = {};

function __leUnquote(s) {
    s = String(s);
    return s.length > 1 && s.charAt(0) == "'" && s.charAt(s.length - 1) == "'" ? s.substring(1, s.length - 1) : s;
}

function permissionRegist(type, ids) {
    __lePermissions[__leUnquote(type)] = ids.map(__leUnquote);
}

function permissioncheck(type, id) {
    return (__lePermissions[__leUnquote(type)] || []).indexOf(__leUnquote(id)) >= 0;
}

function evalLogicalExpression(expression) {
    var call = /\b(getvar|strlen|uniqueid|datetime|date|day|user)\(([^()]*)\)/, m;
    while ((m = call.exec(expression)) != null) {
        var args = m[2].trim() == '' ? null : m[2].split(',').map(function (a) { return a.trim(); });
        if (m[1] == 'getvar') args[0] = __leUnquote(args[0]);
        var value = JsBridge.runJavaFunctionWithParams(m[1], args);
        if (m[1] == 'getvar') value = "'" + String(value).replace(/'/g, "\\'") + "'";
        expression = expression.substring(0, m.index) + value + expression.substring(m.index + m[0].length);
    }
    return String(eval(expression));
}
