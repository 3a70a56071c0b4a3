/*
 * Turns a script, a title and a tag into a CodeInfo: a file name, a function name and the script
 * wrapped as a JavaScript function that takes IN and returns OUT. The Builder collects the three
 * strings through chained setters, and build(type) picks one of five wrapping styles. Names are
 * derived from MD5 digests, so the same inputs always give the same file and function names.
 */
package com.ixrenix.apaas.engine.uiflycode

import com.ixrenix.apaas.utils.md5

/**
 * Holds the generated file name, function name and function source; it has no behaviour of its
 * own.
 */
class CodeInfo(val fileName: String, val funcName: String, val funcShell: String) {

    class Builder {
        enum class Type {
            UIFLYCODE, FLYCODE, LE, LECF, UIFLYCODELE
        }

        private var title: String = ""
        private var tag: String = ""
        private var script: String = ""

        fun setTitle(title: String): Builder {
            this.title = title
            return this
        }

        fun setTag(tag: String): Builder {
            this.tag = tag
            return this
        }

        fun setScript(script: String): Builder {
            this.script = script
            return this
        }

        /* 按类型生成文件名、函数名，并将脚本包装为函数 */
        fun build(type: Type): CodeInfo {
            // An empty title is replaced by "UnknowTitle". UIFLYCODE, LE and UIFLYCODELE put the
            // title in the file name; FLYCODE and LECF do not.
            val insertInfo = if (title.length > 0) title else "UnknowTitle"
            // The script's digest makes the file name change whenever the script text changes.
            val scriptFp = script.md5()
            var fileInfo: String
            var funcInfo: String
            var scriptFinal: String

            when (type) {
                Type.UIFLYCODE -> {
                    fileInfo = "表单-$insertInfo-$tag-$scriptFp"
                    // The function name is "f" followed by the digest of the whole file name, so
                    // it varies with the type prefix, title, tag and script.
                    funcInfo = "f" + fileInfo.md5()
                    // The script runs as statements and must assign OUT itself; OUT starts as
                    // null.
                    scriptFinal = "function $funcInfo( IN ) { \n var OUT = null; \n $script \n return OUT; }";
                }
                Type.FLYCODE -> {
                    fileInfo = "离线脚本-$tag-$scriptFp"
                    funcInfo = "f" + fileInfo.md5()
                    // OUT starts as an empty object, and the __FLYTL helpers are defined inside
                    // the function before the script runs.
                    scriptFinal =
                        "function $funcInfo( IN ) { \n var OUT = {}; \n $flyTL \n $script \n return OUT; };"
                }
                Type.LECF -> {
                    fileInfo = "表达式-$tag-$scriptFp"
                    funcInfo = "f" + fileInfo.md5()
                    // The script is treated as an expression assigned to OUT, so the script "1 +
                    // 2" yields "var OUT = 1 + 2". The title is not part of the file name here.
                    scriptFinal = "function $funcInfo( IN ) { \n var OUT = $script \n return OUT; }";
                }
                Type.LE -> {
                    fileInfo = "表达式-$insertInfo-$tag-$scriptFp"
                    funcInfo = "f" + fileInfo.md5()
                    // Same wrapper as LECF, but the title is included in the file name.
                    scriptFinal = "function $funcInfo( IN ) { \n var OUT = $script \n return OUT; }";
                }
                Type.UIFLYCODELE -> {
                    // For the same inputs this gives the same file and function name as LE; only
                    // the wrapper differs, running the script as statements with OUT starting as
                    // null.
                    fileInfo = "表达式-$insertInfo-$tag-$scriptFp"
                    funcInfo = "f" + fileInfo.md5()
                    scriptFinal =
                        "function $funcInfo( IN ) { \n var OUT = null; \n $script \n return OUT; }";
                }
            }

            return CodeInfo(fileInfo, funcInfo, scriptFinal);
        }

        companion object {
            /**
             * JavaScript helper for FLYCODE. parseExpif keeps the body of each {#if
             * cond}body{#endif} block whose cond evaluates true and drops the others; cond cannot
             * contain "}" and body cannot contain "{#", so blocks do not nest. When isPaging is
             * undefined or true and IN.__paging exists, it appends a limit/offset clause: a
             * pagesize of 20 and a pageindex of 2 append " limit 20 offset 40".
             */
            private var flyTL =  "\n" +
                        "var __FLYTL = function () { };\n" +
                        "__FLYTL.parseExpif = function (flyQL, isPaging) {\n" +
                        "    var regexIf = /{#if (((?!}).)+)}(((?!{#).)+){#endif}/g;\n" +
                        "    var cursor = 0;\n" +
                        "    var ret = '';\n" +
                        "    var match;\n" +
                        "\n" +
                        "    while (match = regexIf.exec(flyQL)) {\n" +
                        "        ret += flyQL.substring(cursor, match.index);\n" +
                        "        cursor = match.index + match[0].length;\n" +
                        "        if (eval(match[1])) {    // if条件为true，加入内部语句\n" +
                        "            ret += match[3];\n" +
                        "        }\n" +
                        "    }\n" +
                        "\n" +
                        "    ret += flyQL.substring(cursor, flyQL.length);\n" +
                        "\n" +
                        "    // 分页处理\n" +
                        "    // 加入分页语句\n" +
                        "\n" +
                        "    if(isPaging == undefined || isPaging == true) {\n" +
                        "\n" +
                        "        if (IN.__paging != undefined) {\n" +
                        "            var __pagingsql = ' limit ' + IN.__paging.__pagesize + ' offset ' + IN.__paging.__pagesize * IN.__paging.__pageindex;\n" +
                        "            ret += __pagingsql;\n" +
                        "        }\n" +
                        "    }\n" +
                        "\n" +
                        "    return ret;\n" +
                        "};\n"
        }
    }
}
